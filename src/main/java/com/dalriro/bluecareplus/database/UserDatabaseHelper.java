/*
 * Creates and migrates the app's SQLite schema: a profile table, a log table whose wide set of
 * text columns covers weight, glucose, blood pressure, memo and food entries, and a food table.
 * onCreate builds all three, and onUpgrade steps forward from the stored version, adding columns
 * or rebuilding the food table. Every column is text defaulting to an empty string, and each
 * unique index defines which rows count as duplicates.
 */
package com.dalriro.bluecareplus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalriro.bluecareplus.health.Preferences;

public class UserDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept from the constructor as the schema version this helper opens with.
     */
    public int version;
    private Context context;

    public UserDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.version = version;
        this.context = context;
    }

    /**
     * Any exception here is swallowed, so a failed statement leaves the table or its index missing
     * with no error reported.
     */
    private void createProfileTable(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS user_profile (idx integer primary key autoincrement, profile_user_key text default '', profile_type text default '', profile_name text default '', profile_birthday text default '', profile_gender text default '', profile_height text default '', profile_height_unit text default '', profile_target_weight text default '', profile_target_weight_unit text default '', profile_image_uri text default '', profile_input_date text default '');");
            // The unique index allows one row per profile_user_key. Without IF NOT EXISTS this
            // statement throws when the index already exists, and the empty catch absorbs that.
            sqLiteDatabase.execSQL("CREATE UNIQUE INDEX PROFILE_UNIQUE ON user_profile (profile_user_key);");
        } catch (Exception e) {
        }
    }

    private void createLogTable(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS user_log (log_id integer primary key autoincrement, user_id text default '', device_id text default '', input_date text default '', category text default '', visible_state text default '', input_type text default '', weight_value text default '', body_fat_value text default '', visceral_fat_value text default '', body_water_value text default '', muscle_value text default '', bone_value text default '', bmr_value text default '', body_age text default '', glucose_event text default '', glucose_value text default '', bt_seq_num text default '', bp_sys_value text default '', bp_dia_value text default '', memo text default '', memo_url text default '', food_name text default '', " +
                    "food_input_kcal text default '', food_input_sum_kcal text default '', food_today_kcal text default '', food_space_kcal text default '', food_activity_type text default '');");
            // Rows equal in user, date, category and every listed value column collide; columns
            // such as device_id, bmr_value and the food kcal columns are not part of the key.
            sqLiteDatabase.execSQL("CREATE UNIQUE INDEX LOG_UNIQUE ON user_log (user_id,input_date,category,weight_value,body_fat_value,visceral_fat_value,body_water_value,muscle_value,bone_value,glucose_event,glucose_value,bt_seq_num,bp_sys_value,bp_dia_value,memo,memo_url,food_name);");
        } catch (Exception e) {
        }
    }

    private void createFoodTable(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS user_food (idx integer primary key autoincrement, food_type text default '', food_name text default '', food_input_kcal text default '', food_gram text default '', food_unit text default '', food_input_date text default '');");
            // food_input_date is not in the key, so the same food with the same amounts entered on
            // another date collides with the first row.
            sqLiteDatabase.execSQL("CREATE UNIQUE INDEX FOOD_UNIQUE ON user_food (food_type,food_name,food_input_kcal,food_gram,food_unit);");
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createProfileTable(sqLiteDatabase);
        createLogTable(sqLiteDatabase);
        createFoodTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Picks the steps by oldVersion: 1 runs the memo and food steps, 2 only the food step, 3
        // rebuilds the food table, and anything else does nothing; newVersion is not consulted.
        switch (oldVersion) {
            case 1:
                try {
                    // Each step runs in its own transaction. Only IllegalStateException is caught,
                    // so an SQL error such as a duplicate column escapes onUpgrade after
                    // endTransaction rolls the step back.
                    sqLiteDatabase.beginTransaction();
                    sqLiteDatabase.execSQL("ALTER TABLE user_log ADD COLUMN memo text default ''");
                    sqLiteDatabase.execSQL("ALTER TABLE user_log ADD COLUMN memo_url text default ''");
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (IllegalStateException e) {
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                // falls through: version 1 also needs the food columns
            case 2:
                try {
                    sqLiteDatabase.beginTransaction();
                    sqLiteDatabase.execSQL("ALTER TABLE user_log ADD COLUMN food_name text default ''");
                    sqLiteDatabase.execSQL("ALTER TABLE user_log ADD COLUMN food_input_kcal text default ''");
                    sqLiteDatabase.execSQL("ALTER TABLE user_log ADD COLUMN food_input_sum_kcal text default ''");
                    sqLiteDatabase.execSQL("ALTER TABLE user_log ADD COLUMN food_today_kcal text default ''");
                    sqLiteDatabase.execSQL("ALTER TABLE user_log ADD COLUMN food_space_kcal text default ''");
                    sqLiteDatabase.execSQL("ALTER TABLE user_log ADD COLUMN food_activity_type text default ''");
                    // createFoodTable uses IF NOT EXISTS, so for versions 1 and 2 this creates the
                    // food table without the drop done for version 3.
                    createFoodTable(sqLiteDatabase);
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (IllegalStateException e) {
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case 3:
                try {
                    sqLiteDatabase.beginTransaction();
                    // Dropping and recreating erases every stored food entry.
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS user_food");
                    createFoodTable(sqLiteDatabase);
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (IllegalStateException e) {
                } finally {
                    sqLiteDatabase.endTransaction();
                    // Written in finally, so the flag is cleared even when the rebuild fails and
                    // is rolled back.
                    new Preferences(this.context, "PREF_NAME_AGREEMENT").putBoolean("IS_INIT_DATABASE", false);
                }
                break;
            default:
                break;
        }
    }
}
