package com.dalriro.bluecareplus.bluetooth.glucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriro.bluecareplus.AppFlow;
import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.devices.GlucoseMeterStandIn;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.main.MainActivity;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.weightlog.LogScreensTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeterFlowTest {
    private MainActivity main;
    private GlucoseMeterStandIn meter;
    private Intent meterIntent;

    @Before
    public void setUp() throws Exception {
        // GlucoseManager lives for the app's process; every test here is a new process
        Field instance = GlucoseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        AppFlow.consentedProfile("7");
        main = (MainActivity) AppFlow.start(new Intent(AppFlow.context(), MainActivity.class));
        AppFlow.idle(100);

        // Each addRecord gives sequence number, year, month, day, hour, minute, value and meal
        // code in that order, as the rows in the first test show.
        meter = new GlucoseMeterStandIn("00:11:22:33:44:55", "AUTO 0001");
        meter.addRecord(1, 2024, 5, 1, 7, 30, 95, 3);
        meter.addRecord(2, 2024, 5, 1, 9, 0, 142, 2);
        meter.addRecord(3, 2024, 5, 1, 12, 5, 101, 1);
    }

    // The profile row's hand-entry menu, entry 0: glucose from the meter
    private GlucoseProgressActivity openMeterScreen() {
        main.findViewById(R.id.ll_hand_write_data).performClick();
        // The test starts the menu itself and feeds its chosen result back to main, which then
        // asks for the meter screen.
        Intent menuIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity menu = AppFlow.start(menuIntent);
        shadowOf((ListView) menu.findViewById(R.id.lv_custom_dialog)).performItemClick(0);
        shadowOf(main).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        meterIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return (GlucoseProgressActivity) AppFlow.start(meterIntent);
    }

    private void leave(GlucoseProgressActivity screen) {
        // Back sets the screen's result; main gets it only when the test passes it on.
        screen.onBackPressed();
        shadowOf(main).receiveResult(meterIntent, shadowOf(screen).getResultCode(), null);
        AppFlow.idle(100);
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        for (HealthRecord r : new UserDataStore(AppFlow.context()).getLogs("glucose", "7")) {
            // Fields are joined with spaces in a fixed order: sequence number, input type, device
            // id, date, event, value.
            rows.add(r.btSeqNum + " " + r.inputType + " " + r.deviceId + " " + r.inputDate + " " + r.glucoseEvent + " " + r.glucoseValue);
        }
        return rows;
    }

    @Test
    public void readsTheMeterIntoTheChosenProfileAndLaterOnlyItsNewRecord() {
        GlucoseProgressActivity screen = openMeterScreen();
        // Advertising the glucose service is what makes the screen connect and read the records.
        meter.advertise(GlucoseMeterStandIn.GLUCOSE_SERVICE_16);
        AppFlow.idle(100);

        // Context meal codes 3 fasting, 2 after and 1 before a meal; values from kg/L SFLOATs
        List<String> first = new ArrayList<>();
        first.add("1 bluetooth SN0001 202405010730 0 95");
        // Meal code 2 is stored as event 1, while codes 3 and 1 both become event 0.
        first.add("2 bluetooth SN0001 202405010900 1 142");
        first.add("3 bluetooth SN0001 202405011205 0 101");
        assertEquals(first, stored());
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The meter's clock has been set to today's date during the read.
        assertTrue(meter.clock(), meter.clock().startsWith(today));

        leave(screen);
        // Back on main, the pager shows its first page.
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        main.findViewById(R.id.ll_show_log).performClick();
        AppFlow.idle(100);
        // The log summary shows the newest reading, record 3 at 12:05.
        assertEquals("101", ((TextView) main.findViewById(R.id.tv_glucose_value)).getText().toString());
        assertEquals(DateImageUtils.formatDateTime("202405011205"),
                ((TextView) main.findViewById(R.id.tv_log_glucose_date)).getText().toString());

        // The first reading is deleted in the log list. Second visit: the meter holds one more
        // record, and only that one is added
        RecyclerView list = LogScreensTest.pageTwo(main);
        // A long press on the first list row offers deletion, which the dialog's positive button
        // confirms.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        first.remove(0);
        assertEquals(first, stored());
        main.findViewById(R.id.btn_weight_log_back).performClick();
        main.findViewById(R.id.btn_log_main_back).performClick();
        AppFlow.idle(100);
        // Record 1 is gone from the store yet is not read back on the second visit: only record 4,
        // newer than any stored sequence number, is added.
        meter.addRecord(4, 2024, 5, 2, 8, 15, 120, 1);
        screen = openMeterScreen();
        meter.advertise(GlucoseMeterStandIn.GLUCOSE_SERVICE_16);
        AppFlow.idle(100);
        first.add("4 bluetooth SN0001 202405020815 0 120");
        assertEquals(first, stored());
        leave(screen);
    }

    @Test
    public void ignoresAnAdvertisementWithoutTheGlucoseService() {
        openMeterScreen();
        // 0x180D is not the glucose service, so nothing is connected or stored and the scan stays
        // on.
        meter.advertise(0x180D);
        AppFlow.idle(100);

        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")).getBluetoothGatts().isEmpty());
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void scanStartsOnceBluetoothIsOnAndEndsWithTheScreen() {
        Context app = AppFlow.context();
        // Bluetooth still turning on: in airplane mode Robolectric's adapter has no LE scanner
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // Setup runs while airplane mode leaves no LE scanner.
        ActivityController<GlucoseProgressActivity> screen = Robolectric.buildActivity(GlucoseProgressActivity.class).setup();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // The scan begins once this broadcast reports Bluetooth on.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppFlow.idle(100);
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Destroyed without finish, as the system may do
        screen.destroy();
        // Destroy alone must remove the scan callback.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
