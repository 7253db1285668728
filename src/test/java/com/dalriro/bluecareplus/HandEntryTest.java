/*
 * Checks how a profile row on the main screen leads to glucose and blood pressure entry, by meter
 * or by hand, and what the entry pages store and display. mainWithProfile seeds one consented
 * profile with key 7 and reaches the main screen. chooseFromRow opens the row's menu dialog as a
 * separate activity, picks an entry and hands its result back to the main screen. The main pager's
 * current page tells which entry page is showing, and UserDataStore reads back what a confirm
 * saved. Wheel indexes are one less than the values they show, so every expected value is the
 * index plus one.
 */
package com.dalriro.bluecareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriro.bluecareplus.bluetooth.glucose.GlucoseProgressActivity;
import com.dalriro.bluecareplus.custom.widget.WheelView;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.model.HealthRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HandEntryTest {
    /** Seeds one profile, launches the app to the main screen and returns it. */
    static Activity mainWithProfile() {
        // Key 7 is the one that the later record lookups and the stored input user are checked
        // against, so these must match.
        AppFlow.consentedProfile("7");
        Activity main = AppFlow.launch();
        // A short idle lets the list bind its rows before row 0's view holder is looked up.
        AppFlow.idle(100);
        return main;
    }

    /** Clicks the row's button, picks the entry in the CustomDialog it opens, returns the result. */
    static void chooseFromRow(Activity main, int buttonId, int entry) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_profile_list);
        // Only the first row is used, so the seeded profile must be first in the list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(buttonId).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        Activity dialog = AppFlow.start(menu);
        ListView entries = (ListView) dialog.findViewById(R.id.lv_custom_dialog);
        shadowOf(entries).performItemClick(entry);
        // The dialog's result code and data are replayed into the main screen as the answer to the
        // menu intent. This is how the main screen learns which entry was chosen.
        shadowOf(main).receiveResult(menu, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        AppFlow.idle(100);
    }

    static int page(Activity main) {
        return ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem();
    }

    static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void glucoseFromTheMeterStoresTheInputUserAndOpensTheMeterScreen() {
        Activity main = mainWithProfile();
        chooseFromRow(main, R.id.ll_hand_write_data, 0);
        // Choosing the meter stores the row's user key under the bluetooth preferences before the
        // meter screen opens.
        assertEquals(7, new Preferences(main, "PREF_NAME_BLUETOOTH_USER").getInt("IS_SELECT_INPUT_USER"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GlucoseProgressActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void glucoseByHandIsSavedAndShownAsTheLatest() {
        Activity main = mainWithProfile();
        chooseFromRow(main, R.id.ll_hand_write_data, 1);
        // Entry 1 moves the pager to the glucose entry page, 3; entry 2 in the other tests opens
        // the blood pressure page, 4.
        assertEquals(3, page(main));

        main.findViewById(R.id.btn_add_glucose_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from zero, so month 2 is shown and stored as 03.
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        assertEquals("2024-03-05", text(main, R.id.btn_add_glucose_date));
        main.findViewById(R.id.btn_add_glucose_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        assertEquals("08:07", text(main, R.id.btn_add_glucose_time));

        ((WheelView) main.findViewById(R.id.wv_glucose)).setCurrentItem("129");
        // Wheel index 129 saves as value 130, and ticking the after-meal box stores event 1.
        main.findViewById(R.id.cb_after_glucose).performClick();
        main.findViewById(R.id.btn_add_glucose_confirm).performClick();
        AppFlow.idle(100);

        // Confirm saves and returns the pager to page 1, where the new value shows as the latest.
        assertEquals(1, page(main));
        HealthRecord saved = new UserDataStore(main).getLatestLog("glucose", "7");
        assertEquals("130", saved.glucoseValue);
        assertEquals("1", saved.glucoseEvent);
        // The stored date packs the picked date and time as yyyyMMddHHmm.
        assertEquals("202403050807", saved.inputDate);
        assertEquals("manual", saved.inputType);
        assertEquals("130", text(main, R.id.tv_glucose_value));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_glucose_data_group).getVisibility());
    }

    @Test
    public void bloodPressureByHandIsSavedAndShownAsTheLatest() {
        Activity main = mainWithProfile();
        chooseFromRow(main, R.id.ll_hand_write_data, 2);
        assertEquals(4, page(main));
        ((WheelView) main.findViewById(R.id.wv_sys)).setCurrentItem("134");
        ((WheelView) main.findViewById(R.id.wv_dia)).setCurrentItem("84");
        // Indexes 134 and 84 become 135 and 85 on save.
        main.findViewById(R.id.btn_add_blood_pressure_confirm).performClick();
        AppFlow.idle(100);

        assertEquals(1, page(main));
        HealthRecord saved = new UserDataStore(main).getLatestLog("blood_pressure", "7");
        assertEquals("135", saved.bpSysValue);
        assertEquals("85", saved.bpDiaValue);
        // No date or time was picked, so only the twelve-digit yyyyMMddHHmm shape is checked.
        assertEquals(12, saved.inputDate.length());
        assertEquals("manual", saved.inputType);
        assertEquals("135", text(main, R.id.tv_blood_pressure_sys_value));
        assertEquals("85", text(main, R.id.tv_blood_pressure_dia_value));
    }

    /** Wheel index (value - 1), then the expected label; the meal boxes pick the range. */
    @Test
    public void glucoseRangeTextFollowsTheMealChoiceAndItsBounds() {
        Activity main = mainWithProfile();
        chooseFromRow(main, R.id.ll_hand_write_data, 1);
        WheelView wheel = (WheelView) main.findViewById(R.id.wv_glucose);
        View before = main.findViewById(R.id.cb_before_glucose);
        View after = main.findViewById(R.id.cb_after_glucose);
        assertTrue(text(main, R.id.tv_add_glucose_state).startsWith("Normal"));
        // With no meal box ticked, the normal glucose range is 80 to 180. Indexes 78 and 180, that
        // is values 79 and 181, must give a warning.
        expectRange(main, wheel, R.id.tv_add_glucose_state, 78, 79, 179, 180);
        before.performClick();
        assertTrue(text(main, R.id.tv_add_glucose_state).contains("Before a meal"));
        // Before a meal the range narrows to 70 to 100.
        expectRange(main, wheel, R.id.tv_add_glucose_state, 68, 69, 99, 100);
        after.performClick();
        assertTrue(text(main, R.id.tv_add_glucose_state).contains("After a meal"));
        // After a meal the range is 90 to 140.
        expectRange(main, wheel, R.id.tv_add_glucose_state, 88, 89, 139, 140);
        after.performClick();
        // A second click on the after box turns the meal choice off, and the general wording comes
        // back.
        assertTrue(text(main, R.id.tv_add_glucose_state).startsWith("Normal This value"));
    }

    @Test
    public void bloodPressureRangeTextFollowsBothBounds() {
        Activity main = mainWithProfile();
        chooseFromRow(main, R.id.ll_hand_write_data, 2);
        assertTrue(text(main, R.id.tv_add_blood_pressure_state).startsWith("Normal"));
        ((WheelView) main.findViewById(R.id.wv_dia)).setCurrentItem("69");
        // With diastolic held at 70, systolic is normal from 90 to 120.
        expectRange(main, (WheelView) main.findViewById(R.id.wv_sys), R.id.tv_add_blood_pressure_state, 88, 89, 119, 120);
        ((WheelView) main.findViewById(R.id.wv_sys)).setCurrentItem("99");
        // With systolic held at 100, diastolic is normal from 60 to 80.
        expectRange(main, (WheelView) main.findViewById(R.id.wv_dia), R.id.tv_add_blood_pressure_state, 58, 59, 79, 80);
    }

    /** Just below, at the low bound, at the high bound, just above. */
    private static void expectRange(Activity main, WheelView wheel, int stateId, int... indexes) {
        // Only the two middle indexes, the bounds themselves, are expected to read normal.
        String[] labels = {"Warning", "Normal", "Normal", "Warning"};
        for (int i = 0; i < 4; i++) {
            wheel.setCurrentItem(String.valueOf(indexes[i]));
            // The label must be followed by a space, so a match on the bare word is not enough.
            // The failure message shows the wheel value, which is the index plus one, and the
            // current text.
            assertTrue(indexes[i] + 1 + ": " + text(main, stateId), text(main, stateId).startsWith(labels[i] + " "));
        }
    }
}
