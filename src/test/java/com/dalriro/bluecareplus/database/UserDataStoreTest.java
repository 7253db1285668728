/*
 * Exercises UserDataStore and UserDatabaseHelper against the test app's SQLite database. Logs
 * inserted through record() are read back by category, user and date, and foods are stored and
 * counted. onUpgrade is run by hand on small databases built at older versions. Preference files
 * share state with the store: they set the Bluetooth input user for getLastBtSeqNum and hold the
 * initialisation flag that the version 3 upgrade reads and clears.
 */
package com.dalriro.bluecareplus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.model.FoodItem;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UserDataStore store = new UserDataStore(context);

    /**
     * Builds a log with only user, category and date set; other fields keep HealthRecord's
     * defaults.
     */
    static HealthRecord record(String user, String category, String date) {
        HealthRecord r = new HealthRecord();
        r.userId = user;
        r.category = category;
        r.inputDate = date;
        return r;
    }

    @Test
    public void logsAreQueriedByCategoryAndDeleted() {
        HealthRecord weight = record("1", "weight", "20260102080000");
        weight.weightValue = "2BC";
        store.insertLog(weight);
        // A repeated insert of the same record adds no second row, so user "1" ends with two
        // weight logs.
        store.insertLog(weight);   // the same reading again is not stored twice
        store.insertLog(record("1", "weight", "20260103080000"));
        HealthRecord glucose = record("1", "glucose", "20260101080000");
        glucose.glucoseValue = "110";
        store.insertLog(glucose);
        store.insertLog(record("2", "weight", "20260105080000"));

        assertEquals(2, store.getLogs("weight", "1").size());
        List<HealthRecord> all = store.getLogs("all", "1");
        assertEquals(3, all.size());
        // "all" returns every category of the user, oldest first: glucose dated 20260101 leads the
        // two weight logs.
        assertEquals("glucose", all.get(0).category);
        assertEquals("visible", all.get(0).visibleState);
        assertEquals("20260103080000", store.getLatestLog("weight", "1").inputDate);
        // No pressure log exists, yet a record still comes back, with an empty date.
        assertEquals("", store.getLatestLog("pressure", "1").inputDate);

        // Deletes the oldest weight log, 20260102, leaving 20260103.
        assertTrue(store.deleteLog(store.getLogs("weight", "1").get(0)));
        assertEquals(1, store.getLogs("weight", "1").size());
        assertEquals("20260103080000", store.getLogs("weight", "1").get(0).inputDate);

        assertTrue(store.deleteLogsForUser("1"));
        assertTrue(store.getLogs("all", "1").isEmpty());
        // Deleting by user leaves user "2"'s log in place.
        assertEquals(1, store.getLogs("all", "2").size());
    }

    @Test
    public void foodLogsCoverTheWholeDayOnly() {
        store.insertLog(record("1", "food", "20260105000000"));
        store.insertLog(record("1", "food", "20260105235959"));
        store.insertLog(record("1", "food", "20260106000000"));
        store.insertLog(record("1", "food", "20260104235959"));
        store.insertLog(record("1", "weight", "20260105120000"));

        // Any time within the day selects it: the query spans 000000 to 235959 inclusive, excludes
        // the neighbouring days, leaves out the weight log, and returns oldest first.
        List<HealthRecord> day = store.getFoodLogsForDate("20260105134500", "1");
        assertEquals(2, day.size());
        assertEquals("20260105000000", day.get(0).inputDate);
        assertEquals("20260105235959", day.get(1).inputDate);
    }

    @Test
    public void lastBluetoothSequenceNumberIsTheNewestOfTheInputUser() {
        // The input user chosen here, 3, decides whose Bluetooth logs are searched.
        new Preferences(context, "PREF_NAME_BLUETOOTH_USER").putInt("IS_SELECT_INPUT_USER", 3);
        // With no such logs, the result is 0.
        assertEquals(0, store.getLastBtSeqNum());
        for (String seq : new String[]{"7", "12", "9"}) {
            // Dates are built by appending the sequence text, so seq 12 gives "202601012", which
            // sorts before "20260109".
            HealthRecord r = record("3", "glucose", "2026010" + seq);
            r.inputType = "bluetooth";
            r.btSeqNum = seq;
            store.insertLog(r);
        }
        HealthRecord manual = record("3", "glucose", "20260109");
        manual.inputType = "manual";
        store.insertLog(manual);
        // The answer is 9, not the largest number 12: it comes from the newest bluetooth log by
        // date, and the manual log of the same date does not count.
        assertEquals(9, store.getLastBtSeqNum());
    }

    @Test
    public void foodsAreStoredOnceAndCounted() {
        FoodItem rice = new FoodItem();
        rice.type = "default";
        rice.name = "Rice";
        rice.inputKcal = "300";
        rice.gram = "210";
        rice.unit = "bowl";
        assertTrue(store.insertFood(rice));
        // The second insert still reports success but adds no row.
        assertTrue(store.insertFood(rice));
        assertEquals(1, store.countFood(rice));

        FoodItem egg = new FoodItem();
        egg.name = "Egg";
        assertTrue(store.insertFoods(new java.util.ArrayList<>(java.util.Arrays.asList(egg))));
        List<FoodItem> foods = store.getAllFoods();
        assertEquals(2, foods.size());
        assertEquals("Rice", foods.get(0).name);
        assertEquals("Egg", foods.get(1).name);
        // A food with no fields set matches no stored row.
        assertEquals(0, store.countFood(new FoodItem()));
    }

    private static SQLiteDatabase databaseAtVersion(Context context, int version) {
        // Builds only two tables, each with one column beyond the key, plus one food row, and
        // stamps the requested version.
        SQLiteDatabase db = context.openOrCreateDatabase("old.db", 0, null);
        db.execSQL("CREATE TABLE user_log (log_id integer primary key autoincrement, user_id text default '')");
        db.execSQL("CREATE TABLE user_food (idx integer primary key autoincrement, food_name text default '')");
        db.execSQL("INSERT INTO user_food (food_name) VALUES ('old')");
        db.setVersion(version);
        return db;
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        // LIMIT 0 returns no rows, only the column names.
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            return c.getColumnIndex(column) >= 0;
        }
    }

    private static int rows(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT * FROM " + table, null)) {
            return c.getCount();
        }
    }

    @Test
    public void upgradeAddsTheColumnsEachOldVersionLacks() {
        // Here the helper is used only for its onUpgrade, called directly on each hand-made
        // database.
        UserDatabaseHelper helper = new UserDatabaseHelper(context, "old.db", null, 4);

        SQLiteDatabase v1 = databaseAtVersion(context, 1);
        helper.onUpgrade(v1, 1, 4);
        assertTrue(hasColumn(v1, "user_log", "memo_url"));
        assertTrue(hasColumn(v1, "user_log", "food_activity_type"));
        v1.close();
        // Removing the file makes the next databaseAtVersion start from an empty database.
        context.deleteDatabase("old.db");

        SQLiteDatabase v2 = databaseAtVersion(context, 2);
        helper.onUpgrade(v2, 2, 4);
        assertTrue(!hasColumn(v2, "user_log", "memo"));
        assertTrue(hasColumn(v2, "user_log", "food_name"));
        // From version 2, the existing food row survives.
        assertEquals(1, rows(v2, "user_food"));
        v2.close();
        context.deleteDatabase("old.db");

        // With this flag set, the version 3 upgrade empties user_food and clears the flag.
        Preferences agreement = new Preferences(context, "PREF_NAME_AGREEMENT");
        agreement.putBoolean("IS_INIT_DATABASE", true);
        SQLiteDatabase v3 = databaseAtVersion(context, 3);
        helper.onUpgrade(v3, 3, 4);
        assertEquals(0, rows(v3, "user_food"));
        assertTrue(hasColumn(v3, "user_food", "food_unit"));
        assertTrue(!hasColumn(v3, "user_log", "food_name"));
        assertTrue(!agreement.getBoolean("IS_INIT_DATABASE"));
        v3.close();
    }
}
