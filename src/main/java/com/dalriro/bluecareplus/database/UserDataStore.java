/*
 * Reads and writes a local SQLite database holding user profiles, food entries and health log
 * rows, all through one helper built in the constructor. A method asks the helper for a
 * connection, runs one statement or query, and closes the connection in a finally block. Most
 * failures turn into a default result (0, false, an empty list or an empty record) rather than an
 * exception. Writes run inside a transaction that is marked successful only after the statement
 * completes. Readers map SELECT * rows by column position, so they depend on the table column
 * order matching the insert column lists.
 */
package com.dalriro.bluecareplus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalriro.bluecareplus.model.FoodItem;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;
import com.dalriro.bluecareplus.health.Preferences;

import java.text.NumberFormat;
import java.util.ArrayList;

public class UserDataStore {
    /**
     * Handed to the helper, and used again by getLastBtSeqNum to open the Bluetooth Preferences.
     */
    Context context;
    /**
     * Source of every connection: it is created once per store, so all methods share the same
     * database name and version.
     */
    UserDatabaseHelper helper;
    /**
     * The write methods and countRows keep their connection here instead of in a local, and each
     * call overwrites it. One instance should therefore not run these methods from several threads
     * at once. The read methods use locals instead.
     */
    SQLiteDatabase database;
//================================================================================================//
    public UserDataStore(Context _context) {
        context = _context;
        // Only the helper is created here, with "autocheck.db", the default cursor factory and
        // schema version 4. No connection opens until a method requests one.
        helper = new UserDatabaseHelper(context,
                "autocheck.db",
                null,
                4);
    }

//================================================================================================//
    public int countRows(String sql) {
        // Stays 0 when opening the database or running the query throws, so 0 means either no rows
        // or an error.
        int count=0;
        long t1 = System.nanoTime();

        try{
            // Any SQL text runs as given, with no bound arguments. The result is the cursor's row
            // count, not a counted value: "SELECT COUNT(*) FROM user_food" yields 1 whatever the
            // table holds.
            database = helper.getReadableDatabase();

            try{
                Cursor cursor = database.rawQuery(sql, null);

                int rows = cursor.getCount();

                cursor.close();
                count = rows;
            } catch (Exception e) {

            } finally {
                // Runs whether or not the query threw, so the connection is released before the
                // timing code.
                database.close();
            }

            long t2 = System.nanoTime();
            double dt = (t2 - t1)*10e-10;
            NumberFormat nf = NumberFormat.getNumberInstance();


        } catch (Exception e){
        }

        return count;
    }

//================================================================================================//
    public HealthRecord getLatestLog(String category, String userId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor=null;
        HealthRecord log = new HealthRecord();
        // Takes only the newest row for this category and user. input_date is compared as text, so
        // its format must sort chronologically as a string.
        String query = "SELECT * FROM user_log WHERE category=? and user_id=? ORDER BY input_date DESC LIMIT 1";

        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(category), String.valueOf(userId)});

            // With no matching row, or on any failure, an empty HealthRecord is returned instead of
            // null. Callers cannot tell "none found" from "query failed".
            if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Positions 0 to 27 follow the user_log column order: log_id first, then the
                // columns in the order insertLog lists them. Adding or moving a column shifts
                // every later index here and in the two other record readers.
                log.logId = cursor.getString(0);
                log.userId = cursor.getString(1);
                log.deviceId = cursor.getString(2);
                log.inputDate = cursor.getString(3);
                log.category = cursor.getString(4);
                log.visibleState = cursor.getString(5);
                log.inputType = cursor.getString(6);
                log.weightValue = cursor.getString(7);
                log.bodyFatValue = cursor.getString(8);
                log.visceralFatValue = cursor.getString(9);
                log.bodyWaterValue = cursor.getString(10);
                log.muscleValue = cursor.getString(11);
                log.boneValue  = cursor.getString(12);
                log.bmrValue = cursor.getString(13);
                log.bodyAge = cursor.getString(14);
                log.glucoseEvent = cursor.getString(15);
                log.glucoseValue = cursor.getString(16);
                log.btSeqNum = cursor.getString(17);
                log.bpSysValue = cursor.getString(18);
                log.bpDiaValue = cursor.getString(19);
                log.memo = cursor.getString(20);
                log.memoUrl = cursor.getString(21);
                log.foodName = cursor.getString(22);
                log.foodInputKcal = cursor.getString(23);
                log.foodInputSumKcal = cursor.getString(24);
                log.foodTodayKcal = cursor.getString(25);
                log.foodSpaceKcal = cursor.getString(26);
                log.foodActivityType = cursor.getString(27);
            }

        } catch (Exception e) {

        }  finally {
            if(cursor!=null) {
                cursor.close();
            }

            // The cursor is closed before the database, and both happen even when mapping throws.
            db.close();
        }

        return log;
    }
    
//================================================================================================//
    public ArrayList<UserProfile> getAllProfiles() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<UserProfile> profiles = new ArrayList<UserProfile>();
        // Profiles come back oldest first by profile_input_date.
        String query = "SELECT * FROM user_profile ORDER BY profile_input_date ASC";

        try{
            cursor = db.rawQuery(query, null);

            // An empty table gives an empty list, never null. A failure part way through keeps the
            // profiles already added.
            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    UserProfile profile = new UserProfile();

                    // The twelve positions follow the user_profile order: idx, profile_user_key,
                    // type, name, birthday, gender, height, height unit, target weight, its unit,
                    // image uri and input date.
                    profile.idx = cursor.getString(0);
                    profile.userKey = cursor.getString(1);
                    profile.type = cursor.getString(2);
                    profile.name = cursor.getString(3);
                    profile.birthday = cursor.getString(4);
                    profile.gender = cursor.getString(5);
                    profile.height = cursor.getString(6);
                    profile.heightUnit = cursor.getString(7);
                    profile.targetWeight = cursor.getString(8);
                    profile.targetWeightUnit = cursor.getString(9);
                    profile.imageUri = cursor.getString(10);
                    profile.inputDate = cursor.getString(11);
                    profiles.add(profile);
                }
            }

        } catch (Exception e) {

        } finally {
            if( cursor != null ) {
                cursor.close();
            }
            db.close();
        }

        return profiles;
    }

//================================================================================================//
    public boolean insertFood(FoodItem food) {
        database = helper.getWritableDatabase();
        database.beginTransaction();
        // Starts true, and only a thrown exception turns it false.
        boolean result = true;

        try {
            // With OR IGNORE, a row rejected by a table constraint is skipped without an
            // exception, so the method still returns true.
            String sql =
                    "INSERT OR IGNORE INTO user_food (food_type, food_name, food_input_kcal, food_gram, food_unit, food_input_date) VALUES(?, ?, ?, ?, ?, ?)";

            // String.valueOf turns a null field into the four-letter text "null", which is stored
            // as that text rather than as SQL NULL. Every value, numbers included, is bound as
            // text.
            database.execSQL(sql, new Object[]{
                    String.valueOf(food.type),
                    String.valueOf(food.name),
                    String.valueOf(food.inputKcal),
                    String.valueOf(food.gram),
                    String.valueOf(food.unit),
                    String.valueOf(food.inputDate)});

            // Without this mark, endTransaction rolls the insert back and nothing is kept.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
        } finally {
            // endTransaction must run before close so that the transaction is either committed or
            // rolled back.
            database.endTransaction();
            database.close();
        }

        return result;
    }

//================================================================================================//
    public boolean insertLog(HealthRecord log) {
        database = helper.getWritableDatabase();
        database.beginTransaction();
        boolean result = true;

        try {
            // visible_state is fixed to 'visible' in the SQL, so the argument array skips
            // log.visibleState. log_id is left for the database to assign.
            String sql =
                    "INSERT OR IGNORE INTO user_log (user_id, device_id, input_date, category, visible_state, input_type, weight_value, body_fat_value, visceral_fat_value, body_water_value, muscle_value, bone_value, bmr_value, body_age, glucose_event, glucose_value, bt_seq_num, bp_sys_value, bp_dia_value, memo, memo_url, food_name, food_input_kcal, food_input_sum_kcal, food_today_kcal, food_space_kcal, food_activity_type) VALUES("
                            + "?, ?, ?, ?, 'visible', "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?)";

            // Twenty-six arguments fill the twenty-six placeholders in column order, with the
            // literal 'visible' sitting between category and input_type. Adding a column means
            // changing the column list, the placeholders and this array together.
            database.execSQL(sql, new Object[]{
                    String.valueOf(log.userId),
                    String.valueOf(log.deviceId),
                    String.valueOf(log.inputDate),
                    String.valueOf(log.category),
                    String.valueOf(log.inputType),
                    String.valueOf(log.weightValue),
                    String.valueOf(log.bodyFatValue),
                    String.valueOf(log.visceralFatValue),
                    String.valueOf(log.bodyWaterValue),
                    String.valueOf(log.muscleValue),
                    String.valueOf(log.boneValue),
                    String.valueOf(log.bmrValue),
                    String.valueOf(log.bodyAge),
                    String.valueOf(log.glucoseEvent),
                    String.valueOf(log.glucoseValue),
                    String.valueOf(log.btSeqNum),
                    String.valueOf(log.bpSysValue),
                    String.valueOf(log.bpDiaValue),
                    String.valueOf(log.memo),
                    String.valueOf(log.memoUrl),
                    String.valueOf(log.foodName),
                    String.valueOf(log.foodInputKcal),
                    String.valueOf(log.foodInputSumKcal),
                    String.valueOf(log.foodTodayKcal),
                    String.valueOf(log.foodSpaceKcal),
                    String.valueOf(log.foodActivityType)});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
        } finally {
            database.endTransaction();
            database.close();
        }

        return result;
    }

//================================================================================================//
    public boolean insertProfile(UserProfile profile) {
        database = helper.getWritableDatabase();
        database.beginTransaction();
        boolean result = true;

        try {
            // The height unit and target weight unit columns are not written here, so a new
            // profile gets the table's defaults for them; updateProfile sets them. idx is not
            // supplied either.
            String sql =
                    "INSERT OR IGNORE INTO user_profile (profile_user_key, profile_type, profile_name, profile_birthday, profile_gender, profile_height, profile_target_weight, profile_image_uri, profile_input_date) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";

            database.execSQL(sql, new Object[]{
                    String.valueOf(profile.userKey),
                    String.valueOf(profile.type),
                    String.valueOf(profile.name),
                    String.valueOf(profile.birthday),
                    String.valueOf(profile.gender),
                    String.valueOf(profile.height),
                    String.valueOf(profile.targetWeight),
                    String.valueOf(profile.imageUri),
                    String.valueOf(profile.inputDate)});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
        } finally {
            database.endTransaction();
            database.close();
        }

        return result;
    }

//================================================================================================//
    public boolean insertFoods(ArrayList<FoodItem> foods) {
        database = helper.getWritableDatabase();
        database.beginTransaction();
        // Starts false and turns true only after a row has executed. An empty list therefore
        // returns false, even though its empty transaction is still committed.
        boolean result = false;

        try {
            // All rows share one transaction. If any insert throws, the whole batch rolls back and
            // false is returned: with three foods where the third fails, none of the three remain.
            for( int i = 0; i < foods.size(); i++){
                String sql =
                        "INSERT OR IGNORE INTO user_food (food_type, food_name, food_input_kcal, food_gram, food_unit, food_input_date) VALUES(?, ?, ?, ?, ?, ?)";

                database.execSQL(sql, new Object[]{
                        String.valueOf(foods.get(i).type),
                        String.valueOf(foods.get(i).name),
                        String.valueOf(foods.get(i).inputKcal),
                        String.valueOf(foods.get(i).gram),
                        String.valueOf(foods.get(i).unit),
                        String.valueOf(foods.get(i).inputDate)});
                result = true;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
        } finally {
            database.endTransaction();
            database.close();
        }

        return result;
    }

//================================================================================================//
    // Returns the highest profile idx plus one (1 when there are no profiles)
    public int getNextProfileIndex() {
        // A failed query also leaves 0, which gives 1 just as an empty table does. If the highest
        // stored idx is 7, the result is 8.
        int nextIndex = 0;
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor=null;
            // Sorting idx in descending order and keeping one row reads the maximum; getInt then
            // reads it as an integer.
            String query = "SELECT idx FROM user_profile ORDER BY idx DESC LIMIT 1";

            try {
                cursor = db.rawQuery(query, null);

                if( cursor != null && cursor.getCount() > 0 ) {

                    if( cursor.moveToFirst() ) {
                        nextIndex = cursor.getInt(0);
                    }
                }
            } catch (Exception e) {

            }  finally {
                if(cursor!=null) {
                    cursor.close();
                }
                db.close();
            }

            return (nextIndex + 1);
    }

//================================================================================================//
    public int countFood(FoodItem food) {
        int result = 0;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // Matches on type, name, kcal and gram only. Unit and input date are ignored, so two
            // entries that differ only in unit are counted together.
            String query = "SELECT * FROM user_food WHERE food_type=? and food_name=? and food_input_kcal=? and food_gram=?";
            cursor = db.rawQuery(query, new String[]{
                    String.valueOf(food.type),
                    String.valueOf(food.name),
                    String.valueOf(food.inputKcal),
                    String.valueOf(food.gram)});

            // Counts rows on the cursor. A failure also gives 0, so callers cannot tell an error
            // from no match.
            result = cursor.getCount();
        } catch (Exception e) {
            result = 0;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;
    }

//================================================================================================//
    public ArrayList<HealthRecord> getLogs(String category, String userId) {
        ArrayList<HealthRecord> logs = new ArrayList<HealthRecord>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String query;
        String[] args;
        Cursor cursor = null;
        // category must not be null: equals runs before the try, so a null category throws to the
        // caller. The value "all" drops the category filter and returns every category for the
        // user.
        if(category.equals("all")) {
            query = "SELECT * FROM user_log WHERE user_id=? ORDER BY input_date ASC";
            args = new String[]{String.valueOf(userId)};
        } else {
            query ="SELECT * FROM user_log WHERE category=? and user_id=? ORDER BY input_date ASC";
            args = new String[]{String.valueOf(category), String.valueOf(userId)};
        }

        try{
            // Rows come back oldest first by input_date, compared as text.
            cursor = db.rawQuery(query, args);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HealthRecord log = new HealthRecord();

                    // Uses the same positional mapping as getLatestLog and getFoodLogsForDate.
                    log.logId = cursor.getString(0);
                    log.userId = cursor.getString(1);
                    log.deviceId = cursor.getString(2);
                    log.inputDate = cursor.getString(3);
                    log.category = cursor.getString(4);
                    log.visibleState = cursor.getString(5);
                    log.inputType = cursor.getString(6);
                    log.weightValue = cursor.getString(7);
                    log.bodyFatValue = cursor.getString(8);
                    log.visceralFatValue = cursor.getString(9);
                    log.bodyWaterValue = cursor.getString(10);
                    log.muscleValue = cursor.getString(11);
                    log.boneValue  = cursor.getString(12);
                    log.bmrValue = cursor.getString(13);
                    log.bodyAge = cursor.getString(14);
                    log.glucoseEvent = cursor.getString(15);
                    log.glucoseValue = cursor.getString(16);
                    log.btSeqNum = cursor.getString(17);
                    log.bpSysValue = cursor.getString(18);
                    log.bpDiaValue = cursor.getString(19);
                    log.memo = cursor.getString(20);
                    log.memoUrl = cursor.getString(21);
                    log.foodName = cursor.getString(22);
                    log.foodInputKcal = cursor.getString(23);
                    log.foodInputSumKcal = cursor.getString(24);
                    log.foodTodayKcal = cursor.getString(25);
                    log.foodSpaceKcal = cursor.getString(26);
                    log.foodActivityType = cursor.getString(27);

                    logs.add(log);
                }
            }

        } catch (Exception e) {

        } finally {
            if( cursor != null ) {
                cursor.close();
            }

            db.close();
        }

        return logs;
    }

//================================================================================================//
    public boolean deleteLog(HealthRecord log) {
        database = helper.getWritableDatabase();
        database.beginTransaction();
        boolean result = true;
        try {
            // Only the row with this log_id is removed; the stored values must match it as well.
            String sql = "DELETE FROM user_log WHERE "
                    + "log_id=? and category=? and "
                    + "user_id=? "
                    + " and weight_value=? and body_fat_value=? and visceral_fat_value=? and body_water_value=? and muscle_value=? and bone_value=?"
                    + " and glucose_event=? and glucose_value=?"
                    + " and bt_seq_num=?"
                    + " and bp_sys_value=? and bp_dia_value=?"
                    + " and memo=? and memo_url=?"
                    + " and food_name=? and food_input_kcal=? and food_input_sum_kcal=? and food_today_kcal=? and food_space_kcal=?";
            // Each column is compared with =, so a column holding NULL never matches and that row
            // is kept. Values must equal the stored text exactly, including the text "null" that
            // insertLog writes for null fields. device_id, input_date, visible_state, input_type,
            // bmr_value, body_age and food_activity_type are not part of the condition.
            database.execSQL(sql, new Object[]{
                    String.valueOf(log.logId),
                    String.valueOf(log.category),
                    String.valueOf(log.userId),
                    String.valueOf(log.weightValue),
                    String.valueOf(log.bodyFatValue),
                    String.valueOf(log.visceralFatValue),
                    String.valueOf(log.bodyWaterValue),
                    String.valueOf(log.muscleValue),
                    String.valueOf(log.boneValue),
                    String.valueOf(log.glucoseEvent),
                    String.valueOf(log.glucoseValue),
                    String.valueOf(log.btSeqNum),
                    String.valueOf(log.bpSysValue),
                    String.valueOf(log.bpDiaValue),
                    String.valueOf(log.memo),
                    String.valueOf(log.memoUrl),
                    String.valueOf(log.foodName),
                    String.valueOf(log.foodInputKcal),
                    String.valueOf(log.foodInputSumKcal),
                    String.valueOf(log.foodTodayKcal),
                    String.valueOf(log.foodSpaceKcal)});
            // execSQL reports no affected-row count, so true means the statement ran, not that a
            // row was removed.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
        } finally {
            database.endTransaction();
            database.close();
        }

        return result;
    }

//================================================================================================//
    public boolean updateProfile(UserProfile profile) {
        database = helper.getWritableDatabase();
        database.beginTransaction();
        // Starts false and is set true only after the commit mark, so any exception leaves it
        // false.
        boolean result = false;
        try {
            // The row is chosen by profile_user_key, and every column, idx included, is
            // overwritten. The key is set to the same value it is matched on, so this cannot
            // rename a key. If no row has that key, nothing changes and true is still returned.
            String sql = "UPDATE user_profile SET "
                    + "idx=?, "
                    + "profile_user_key=?, "
                    + "profile_type=?, "
                    + "profile_name=?, "
                    + "profile_birthday=?, "
                    + "profile_gender=?, "
                    + "profile_height=?, "
                    + "profile_height_unit=?, "
                    + "profile_target_weight=?, "
                    + "profile_target_weight_unit=?, "
                    + "profile_image_uri=?, "
                    + "profile_input_date=? WHERE profile_user_key=?" ;
            // Thirteen arguments: twelve for the SET list in order, and a final userKey for the
            // WHERE clause.
            database.execSQL(sql, new Object[]{
                    String.valueOf(profile.idx),
                    String.valueOf(profile.userKey),
                    String.valueOf(profile.type),
                    String.valueOf(profile.name),
                    String.valueOf(profile.birthday),
                    String.valueOf(profile.gender),
                    String.valueOf(profile.height),
                    String.valueOf(profile.heightUnit),
                    String.valueOf(profile.targetWeight),
                    String.valueOf(profile.targetWeightUnit),
                    String.valueOf(profile.imageUri),
                    String.valueOf(profile.inputDate),
                    String.valueOf(profile.userKey)});
            database.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
        } finally {
            database.endTransaction();
            database.close();
        }

        return result;
    }

//================================================================================================//
    public boolean deleteLogsForUser(String userId) {
        database = helper.getWritableDatabase();
        database.beginTransaction();
        boolean result = false;
        try {
            // Removes every log row for this user in all categories and leaves user_profile
            // untouched. It returns true even when no row matched.
            String sql = "DELETE FROM user_log WHERE user_id=?";
            database.execSQL(sql, new Object[]{String.valueOf(userId)});
            database.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
        } finally {
            database.endTransaction();
            database.close();
        }

        return result;
    }

//================================================================================================//
    public ArrayList<FoodItem> getAllFoods() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<FoodItem> foods = new ArrayList<FoodItem>();
        // Foods come back in idx order, ascending.
        String query = "SELECT * FROM user_food ORDER BY idx ASC";

        try{
            cursor = db.rawQuery(query, null);

            if ( cursor != null && cursor.getCount() > 0 ) {
                while (cursor.moveToNext()) {
                    FoodItem food = new FoodItem();

                    // Positions follow the user_food order: idx, food_type, food_name,
                    // food_input_kcal, food_gram, food_unit, food_input_date.
                    food.idx = cursor.getString(0);
                    food.type = cursor.getString(1);
                    food.name = cursor.getString(2);
                    food.inputKcal = cursor.getString(3);
                    food.gram = cursor.getString(4);
                    food.unit = cursor.getString(5);
                    food.inputDate = cursor.getString(6);

                    foods.add(food);
                }
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return foods;
    }

//================================================================================================//
    public ArrayList<HealthRecord> getFoodLogsForDate(String dateTime, String userId) {
        String timeString = dateTime;
        ArrayList<HealthRecord> logs = new ArrayList<HealthRecord>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String zeroTime = "000000";
        String oneTime = "235959";
        // Only rows with category 'food' are read. BETWEEN on text is inclusive at both ends and
        // relies on input_date sorting as a string.
        String query = "SELECT * FROM user_log WHERE category='food' and user_id=? and input_date BETWEEN ? and ? ORDER BY input_date ASC";
        // The first eight characters of dateTime are taken as the day: for a value starting with
        // D, the range runs from D followed by "000000" to D followed by "235959". A value shorter
        // than eight characters throws StringIndexOutOfBoundsException here, outside the try, so
        // it reaches the caller.
        String[] args = new String[]{
                String.valueOf(userId),
                timeString.substring(0, 8) + zeroTime,
                timeString.substring(0, 8) + oneTime};
        Cursor cursor = null;

        try{
            cursor = db.rawQuery(query, args);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HealthRecord log = new HealthRecord();

                    // Uses the same positional mapping as getLatestLog, so the user_log column
                    // order must stay fixed.
                    log.logId = cursor.getString(0);
                    log.userId = cursor.getString(1);
                    log.deviceId = cursor.getString(2);
                    log.inputDate = cursor.getString(3);
                    log.category = cursor.getString(4);
                    log.visibleState = cursor.getString(5);
                    log.inputType = cursor.getString(6);
                    log.weightValue = cursor.getString(7);
                    log.bodyFatValue = cursor.getString(8);
                    log.visceralFatValue = cursor.getString(9);
                    log.bodyWaterValue = cursor.getString(10);
                    log.muscleValue = cursor.getString(11);
                    log.boneValue  = cursor.getString(12);
                    log.bmrValue = cursor.getString(13);
                    log.bodyAge = cursor.getString(14);
                    log.glucoseEvent = cursor.getString(15);
                    log.glucoseValue = cursor.getString(16);
                    log.btSeqNum = cursor.getString(17);
                    log.bpSysValue = cursor.getString(18);
                    log.bpDiaValue = cursor.getString(19);
                    log.memo = cursor.getString(20);
                    log.memoUrl = cursor.getString(21);
                    log.foodName = cursor.getString(22);
                    log.foodInputKcal = cursor.getString(23);
                    log.foodInputSumKcal = cursor.getString(24);
                    log.foodTodayKcal = cursor.getString(25);
                    log.foodSpaceKcal = cursor.getString(26);
                    log.foodActivityType = cursor.getString(27);

                    logs.add(log);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return logs;
    }

//================================================================================================//
    public boolean deleteProfile(UserProfile profile) {
        database = helper.getWritableDatabase();
        database.beginTransaction();
        boolean result = false;
        try {
            // Deletes by profile_user_key only; user_log rows are not touched. It returns true
            // even when no profile had that key.
            String sql = "DELETE FROM user_profile WHERE profile_user_key=?";
            database.execSQL(sql, new Object[]{String.valueOf(profile.userKey)});
            database.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
        } finally {
            database.endTransaction();
            database.close();
        }

        return result;
    }


//================================================================================================//
    public int getLastBtSeqNum() {
        int lastSeqNum = 0;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        // Serves only to hold the value read. If no row is read, btSeqNum keeps the record's
        // initial value.
        HealthRecord log = new HealthRecord();
        // Takes the newest Bluetooth row by log_id, not by input_date.
        String query = "SELECT bt_seq_num FROM user_log WHERE input_type='bluetooth' and user_id=? ORDER BY log_id DESC LIMIT 1";

        try{
            // The user is not passed in: it is the int stored under "IS_SELECT_INPUT_USER", turned
            // into text so it can be compared with user_id.
            Preferences preferences = new Preferences(context, "PREF_NAME_BLUETOOTH_USER");
            String sUserId = String.valueOf(preferences.getInt("IS_SELECT_INPUT_USER"));
            cursor = db.rawQuery(query, new String[]{sUserId});
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    log.btSeqNum = cursor.getString(0);
                }
            }
        } catch (Exception e) {

        } finally {
            if( cursor != null) {
                cursor.close();
            }
            db.close();
        }

        // Parsing happens outside the try, so a non-numeric stored value throws
        // NumberFormatException to the caller. A stored "42" gives 42, and an empty value gives 0.
        if( !log.btSeqNum.isEmpty() ){
            lastSeqNum = Integer.parseInt(log.btSeqNum);
        }
        return lastSeqNum;
    }
}
