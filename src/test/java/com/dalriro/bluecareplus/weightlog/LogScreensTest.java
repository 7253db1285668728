/*
 * Drives the weight-log screens end to end through Robolectric, starting from a seeded database.
 * pageOne stores one profile and any given records, launches the app and opens that profile's log
 * page. pageTwo opens the record list, and lay gives the RecyclerView a size so that row can reach
 * its view holders. Views are read through find, text and visible, whose first argument may be an
 * Activity or a View. The photo tests chain photoEntry, permit and pickSource: storage and then
 * camera permission are granted before the source dialog is used, and the camera's intent names
 * the file the test must write before replying.
 */
package com.dalriro.bluecareplus.weightlog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriro.bluecareplus.AppFlow;
import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.ReportTest;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {
    /** The camera's file goes through FileProvider, whose roots from earlier tests are gone. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        new ReportTest().forgetFileProviderRoots();
    }

    /** Seeds a man of 175 cm, launches, taps his row's log button. */
    public static Activity pageOne(String birthday, HealthRecord... records) {
        // Stored before launching, so the app starts with the agreement already accepted.
        new Preferences(AppFlow.context(), "PREF_NAME_AGREEMENT").putBoolean("IS_AGREEMENT", true);
        UserProfile p = new UserProfile();
        // The key "5" ties the profile to its records: record() sets userId "5", and the tests
        // read logs back with getLogs(category, "5").
        p.userKey = "5";
        p.name = "Lee";
        // Gender "1" is what the first test expects the title to show as "Male".
        p.gender = "1";
        p.birthday = birthday;
        // With 175 cm, the newest weight of 70.0 kg gives a BMI of 70 / 1.75² ≈ 22.9, which the
        // first test expects to read "Normal".
        p.height = "175";
        UserDataStore db = new UserDataStore(AppFlow.context());
        db.insertProfile(p);
        for (HealthRecord r : records) db.insertLog(r);
        Activity main = AppFlow.launch();
        row((RecyclerView) main.findViewById(R.id.rv_profile_list), 0).findViewById(R.id.ll_show_log).performClick();
        AppFlow.idle(100);
        return main;
    }

    /** value and second fill the category's fields. */
    public static HealthRecord record(String category, String date, String value, String second) {
        HealthRecord r = new HealthRecord();
        r.userId = "5";
        r.category = category;
        r.inputDate = date;
        // The category decides which of these fields matter. For example, record("blood_pressure",
        // d, "121", "79") gives systolic 121 and diastolic 79, and the first test reads 79 back as
        // the diastolic value.
        r.glucoseEvent = r.bpSysValue = r.memo = r.foodName = value;
        r.glucoseValue = r.bpDiaValue = r.foodSpaceKcal = r.foodInputSumKcal = second;
        return r;
    }

    /** Hex tenths: fat 1, visceral 28, water 25, muscle 46, bone 2.3; body age 37 years. */
    public static HealthRecord weight(String date, String kg) {
        HealthRecord r = record("weight", date, "", "");
        // kg is in hex tenths as well: "2A8" is 680, or 68.0 kg, and "2BC" is 700, or 70.0 kg,
        // which shows as "70".
        r.weightValue = kg;
        r.bodyFatValue = "A";
        r.visceralFatValue = "118";
        r.bodyWaterValue = "FA";
        r.muscleValue = "1CC";
        r.boneValue = "17";
        r.bodyAge = "37";
        return r;
    }

    static View find(Object in, int id) {
        // Anything that is not an Activity is cast to View, so any other type throws
        // ClassCastException.
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    public static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    public static boolean visible(Object in, int id) {
        return find(in, id).getVisibility() == View.VISIBLE;
    }

    public static RecyclerView pageTwo(Activity main) {
        main.findViewById(R.id.ll_log_group).performClick();
        AppFlow.idle(500);
        return lay((RecyclerView) main.findViewById(R.id.el_weight_log));
    }

    static RecyclerView lay(RecyclerView list) {
        // The list binds no rows until it has been measured and laid out, and
        // findViewHolderForAdapterPosition gives null for any position that is not laid out. A
        // height of 5000 px leaves room for every row these tests add.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // A position outside the laid-out rows yields a null holder, so this line then throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void latestValuesShowTheNewestRecordsWithBadges() {
        // The two weights, 68.0 and 70.0 kg, check that the newer one, from 2 January, is the one
        // shown.
        Activity main = pageOne("19900101", weight("202401010800", "2A8"), weight("202401020800", "2BC"),
                record("glucose", "202401020900", "0", "95"), record("blood_pressure", "202401021000", "121", "79"));
        assertEquals("Lee", text(main, R.id.tv_log_title_name));
        assertEquals(DateImageUtils.calculateAge("19900101"), text(main, R.id.tv_log_title_age));
        assertEquals("Male", text(main, R.id.tv_log_title_gender));
        assertEquals(DateImageUtils.formatDateTime("202401020800"), text(main, R.id.tv_log_weight_date));
        assertEquals("70", text(main, R.id.tv_weight_value));
        assertEquals("Normal", text(main, R.id.tv_main_state_weight));   // BMI 22.9
        // Visceral fat "118" is 0x118 = 280 tenths, or 28, which shows as "Very high".
        assertEquals("Very high", text(main, R.id.tv_main_state_visceral_fat));
        // Glucose event code "0" shows as "Before meal"; code "1" in the next test shows as
        // "Glucose after meal".
        assertEquals("Before meal", text(main, R.id.tv_glucose_event));
        assertEquals("79", text(main, R.id.tv_blood_pressure_dia_value));
    }

    /** A date header shows only where the day changes. */
    @Test
    public void logListShowsRecordsByDayAndDeletesOnLongPress() {
        // Six records over three days. The test expects the oldest day first and time order within
        // a day: weight and glucose on 2 January; blood pressure, memo and food on 3 January;
        // blood pressure on 4 January. That puts the view types 0 to 4 at positions 0 to 4.
        Activity main = pageOne("19900101", record("memo", "202401031000", "walked", ""),
                weight("202401020800", "2BC"), record("glucose", "202401021200", "1", "150"),
                record("blood_pressure", "202401030900", "118", "77"), record("food", "202401031200", "rice", "-20"),
                record("blood_pressure", "202401040900", "118", "77"));
        RecyclerView list = pageTwo(main);
        assertEquals("37", text(row(list, 0), R.id.tv_item_body_age_value));
        // Rows 0 and 2 start a new day. The sixth row, on 4 January, is not checked here.
        boolean[] headers = {true, false, true, false, false};
        for (int i = 0; i < 5; i++) {
            assertEquals(i, list.getAdapter().getItemViewType(i));
            assertEquals(headers[i], visible(row(list, i), R.id.rl_log_date_group));
        }
        assertEquals("Glucose after meal", text(row(list, 1), R.id.tv_item_glucose_name));
        assertEquals("walked", text(row(list, 3), R.id.tv_memo));
        // Tapping the weight row's main view expands its sub view.
        row(list, 0).findViewById(R.id.ll_weight_main_view).performClick();
        assertTrue(visible(row(list, 0), R.id.ll_weight_sub_view));

        // Row 2 is the 3 January blood pressure. Confirming the dialog deletes it, leaving five of
        // six rows, including the 4 January row with the same 118/77.
        row(list, 2).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        assertEquals(5, list.getAdapter().getItemCount());   // the same values on another day stay
        main.findViewById(R.id.btn_weight_log_back).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
    }

    @Test
    public void foodRowWithNoTotalsIsListed() {
        // With second empty, both food calorie totals are "", and the row still lists the food's
        // name.
        RecyclerView list = pageTwo(pageOne("19900101", record("food", "202401031200", "rice", "")));
        assertEquals("rice", text(row(list, 0), R.id.tv_memo));
    }

    static void photoEntry(Activity main) {
        main.findViewById(R.id.btn_addlog).performClick();
        AppFlow.idle(300);
        // The add-log button opens a new window, and the last view the window manager holds is
        // that newest window.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.rl_image_group).performClick();
    }

    static void permit(Activity main, String permission) {
        // Checks that the app's latest permission request asked for this permission.
        assertEquals(permission, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(permission);
        // The framework returns a permission request as an activity result. Here new int[1] is
        // {0}, which is PERMISSION_GRANTED, and -1 is RESULT_OK.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[1]));
    }

    static void send(Activity main, String memo) {
        ((EditText) main.findViewById(R.id.et_input_memo)).setText(memo);
        main.findViewById(R.id.btn_send_memo).performClick();
    }

    static Intent pickSource(Activity main, int entry) {
        // In the source dialog, entry 0 starts the camera with an output Uri and entry 1 starts a
        // gallery ACTION_PICK, as the assertions below show.
        shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_custom_dialog))
                .performItemClick(entry);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void memoIsStoredAloneOrWithAPhotoThatOpensFromItsRow() throws Exception {
        Activity main = pageOne("19900101");
        RecyclerView list = pageTwo(main);
        // A memo of only spaces is refused with a toast and stores nothing, since the count below
        // is 1 after one real memo.
        send(main, "  ");
        assertEquals("Please write a memo.", ShadowToast.getTextOfLatestToast());
        send(main, "slept well");
        // A memo sent without a photo keeps memoUrl as the empty string.
        assertEquals("", new UserDataStore(main).getLogs("memo", "5").get(0).memoUrl);
        assertEquals(1, list.getAdapter().getItemCount());

        photoEntry(main);
        // Storage is requested before camera, and each is granted in turn.
        permit(main, "android.permission.READ_EXTERNAL_STORAGE");
        permit(main, "android.permission.CAMERA");
        // The gallery intent is only checked. A second photoEntry starts over, this time for the
        // camera.
        assertEquals(Intent.ACTION_PICK, pickSource(main, 1).getAction());
        photoEntry(main);
        Intent shot = pickSource(main, 0);
        // The camera file lies under Pictures/DalriRoPlus in the external files dir and is named
        // by the Uri's last segment. The test writes a real 40 × 30 PNG there, because the camera
        // answers with no data, only RESULT_OK.
        File photo = new File(main.getExternalFilesDir("Pictures") + "/DalriRoPlus/"
                + ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(shot, -1, null);
        // The chosen photo shows in the input image group before the memo is sent.
        assertTrue(visible(main, R.id.ll_input_image_group));

        send(main, "lunch");
        // Memos of the same minute come back in the order of the log's unique index
        List<HealthRecord> memos = new UserDataStore(main).getLogs("memo", "5");
        int lunch = memos.get(0).memo.equals("lunch") ? 0 : 1;
        assertEquals(photo.getAbsolutePath(), memos.get(lunch).memoUrl);
        // The list is laid out again so the new row binds. Tapping the memo that has a photo opens
        // the image in ImageDetailFragment.
        row(lay(list), lunch).performClick();
        AppFlow.idle(100);
        assertTrue(((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("detail_image_fragment") instanceof ImageDetailFragment);
    }

    /** An interrupted permission request, then a cancelled camera: the next memo has no photo. */
    @Test
    public void cancelledPhotoStepsLeaveNoPhoto() throws Exception {
        Activity main = pageOne("19900101");
        pageTwo(main);
        photoEntry(main);
        // The first photoEntry starts the storage permission request. Cancelling it shows the
        // storage-cancel toast and attaches no photo.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.location_access_cancel_storage), ShadowToast.getTextOfLatestToast());
        photoEntry(main);
        permit(main, "android.permission.READ_EXTERNAL_STORAGE");
        permit(main, "android.permission.CAMERA");
        // With both permissions granted, the camera intent is answered RESULT_CANCELED, so no
        // image is attached.
        shadowOf(main).receiveResult(pickSource(main, 0), Activity.RESULT_CANCELED, null);
        assertFalse(visible(main, R.id.ll_input_image_group));
        send(main, "tea");
        assertEquals("", new UserDataStore(main).getLogs("memo", "5").get(0).memoUrl);
    }
}
