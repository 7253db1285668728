package com.dalriro.bluecareplus.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriro.bluecareplus.AppFlow;
import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.devices.ScaleStandIn;
import com.dalriro.bluecareplus.health.BodyIndexCalculator;
import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.main.MainActivity;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScaleFlowTest {
    private static final String SCALE = "C0:FF:EE:00:00:01";
    private Application app;
    private WeightBluetoothService service;
    private UserProfile profile;

    @Before
    public void setUp() throws Exception {
        app = (Application) AppFlow.context();
        // The manifest declares the service; Android would create it on bind, Robolectric hands out this one.
        ComponentName name = new ComponentName(app, WeightBluetoothService.class);
        // Throws if the manifest does not declare the service, failing setUp before any test runs.
        app.getPackageManager().getServiceInfo(name, 0);
        service = Robolectric.buildService(WeightBluetoothService.class).create().get();
        // From here a bindService call for this component gets the binder of the service built
        // above, so tests can also drive that same instance directly.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));

        profile = new UserProfile();
        // Key "1" is the user id that saved logs are later read back under.
        profile.userKey = "1";
        profile.name = "Kim";
        profile.birthday = "19900101";
        profile.gender = "1";
        profile.height = "175";
        profile.targetWeight = "70";
        new UserDataStore(app).insertProfile(profile);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<BluetoothGatt> connections() {
        // GATT clients opened to the scale's address; a test takes the first as the one the screen
        // made.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE)).getBluetoothGatts();
    }

    private static boolean scanning() {
        // True while any LE scan callback is still registered, which is how a running scan is
        // seen.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    @Test
    public void weighButtonMeasuresShowsAndSavesAReadingForTheProfile() {
        Activity main = AppFlow.start(new Intent(app, MainActivity.class));
        AppFlow.idle(100);
        main.findViewById(R.id.ll_measure_weight).performClick();
        // The click only records the request; the test starts that intent itself and later hands
        // the result back to main.
        ShadowActivity.IntentForResult weigh = shadowOf(main).getNextStartedActivityForResult();
        Activity screen = AppFlow.start(weigh.intent);
        AppFlow.idle(100);
        assertTrue(scanning());

        ScaleStandIn scale = new ScaleStandIn("Chipsea-BLE", SCALE);
        scale.advertise();
        AppFlow.idle(100);
        // Finding the named scale ends the scan and remembers its address in the device
        // preferences.
        assertFalse(scanning());
        assertEquals(SCALE, new Preferences(app, "PREF_NAME_DEVICE_INFO").getString("IS_WEIGHT_BLUETOOTH_ADDRESS"));
        assertTrue(scale.weigh(725, 150, 310, 450, 1600, 100, 28));
        AppFlow.idle(100);

        // The reading moves the pager to its second page, filled from profile "1": weight 72.5 is
        // 2.5 above the target of 70, and BMI is 72.5 / 1.75² = 72.5 / 3.0625 = 23.67.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.weight_progress_pager)).getCurrentItem());
        assertEquals("Kim", text(screen, R.id.tv_add_weight_name));
        assertEquals(DateImageUtils.calculateAge("19900101"), text(screen, R.id.tv_add_weight_age));
        assertEquals("M", text(screen, R.id.tv_add_weight_gender));
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_user_image)).getDrawable());
        assertEquals("72.5", text(screen, R.id.tv_weight_value));
        assertEquals("+", text(screen, R.id.tv_target_weight_plus));
        assertEquals("2.5", text(screen, R.id.tv_target_weight_value));
        assertEquals("23.67", text(screen, R.id.tv_bmi_value));
        assertEquals("5.2", text(screen, R.id.tv_body_fat_value));
        assertEquals("31", text(screen, R.id.tv_body_water_value));
        assertEquals("10", text(screen, R.id.tv_visceral_fat_value));
        assertEquals("45", text(screen, R.id.tv_muscle_value));
        assertEquals("2.8", text(screen, R.id.tv_bone_value));
        // Calories are shown with a thousands separator.
        assertEquals("1,600", text(screen, R.id.tv_cal_value));
        assertEquals(app.getString(R.string.graph_state_normal), text(screen, R.id.tv_muscle_state));
        assertEquals(app.getString(R.string.graph_state_high), text(screen, R.id.tv_bone_state));
        BluetoothGatt gatt = connections().get(0);
        // Once the reading is in, the screen has disconnected and closed its GATT client.
        assertFalse(shadowOf(gatt).isConnected());
        assertTrue(shadowOf(gatt).isClosed());

        screen.findViewById(R.id.btn_weight_save).performClick();
        List<HealthRecord> saved = new UserDataStore(app).getLogs("weight", "1");
        assertEquals(1, saved.size());
        // The weight is stored as hex of the tenths count: 725 = 0x2D5, padded to four digits.
        assertEquals("02D5", saved.get(0).weightValue);
        assertEquals(text(screen, R.id.tv_body_age), saved.get(0).bodyAge);
        // The stored body age must equal both the shown one and what BodyIndexCalculator derives
        // again from the profile and the saved record.
        assertEquals(String.valueOf(BodyIndexCalculator.assess(profile, saved.get(0)).bodyAge), saved.get(0).bodyAge);
        assertTrue(screen.isFinishing());

        // Hands main the weighing screen's result, as the system would after it finishes, before
        // the log page is checked for the new reading.
        shadowOf(main).receiveResult(weigh.intent, Activity.RESULT_OK, null);
        AppFlow.idle(100);
        main.findViewById(R.id.ll_show_log).performClick();
        AppFlow.idle(100);
        ViewPager pager = main.findViewById(R.id.main_pager);
        assertEquals(1, pager.getCurrentItem());
        Fragment log = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        assertEquals("72.5", ((TextView) log.getView().findViewById(R.id.tv_weight_value)).getText().toString());
    }

    @Test
    public void otherDeviceIsIgnoredAndBackStoresNothing() {
        // Started directly with the profile as an extra, skipping main.
        Intent intent = new Intent(app, WeightProgressActivity.class).putExtra("select_profile", profile);
        Activity screen = AppFlow.start(intent);
        AppFlow.idle(100);

        // An advertiser with any other name is passed over: the scan keeps running and no GATT
        // client is opened to it.
        new ScaleStandIn("Other-Scale", "C0:FF:EE:00:00:02").advertise();
        AppFlow.idle(100);
        assertTrue(scanning());
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:02");
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());

        ScaleStandIn scale = new ScaleStandIn("Chipsea-BLE", SCALE);
        scale.advertise();
        AppFlow.idle(100);
        scale.weigh(725, 150, 310, 450, 1600, 100, 28);
        AppFlow.idle(100);
        // Back after a full reading closes the screen without saving it.
        screen.findViewById(R.id.btn_add_weight_back).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(new UserDataStore(app).getLogs("weight", "1").isEmpty());
    }

    @Test
    public void scanStartsOnceBluetoothIsOnAndEndsWithTheScreen() {
        // Bluetooth still turning on: in airplane mode Robolectric's adapter has no LE scanner
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // setup() runs create, start and resume while no scanner exists, so no scan can begin yet.
        ActivityController<WeightProgressActivity> screen = Robolectric.buildActivity(WeightProgressActivity.class,
                new Intent(app, WeightProgressActivity.class).putExtra("select_profile", profile)).setup();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // The state-change broadcast reporting Bluetooth on is what lets the screen start its
        // scan.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppFlow.idle(100);
        assertTrue(scanning());

        // Destroyed without finish, as the system may do
        screen.destroy();
        // Destroy alone must unregister the scan callback.
        assertFalse(scanning());
    }

    @Test
    public void serviceDropsAShortPacket() {
        // Collects anything the service broadcasts locally on either action.
        final List<Intent> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.dalriro.bluetooth.ACTION_DATA_AVAILABLE");
        filter.addAction("com.dalriro.bluetooth.EXTRA_DATA");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        // Constructed but never advertised: the service connects by address directly, with no
        // scan.
        new ScaleStandIn("Chipsea-BLE", SCALE);
        assertTrue(service.initialize());
        assertTrue(service.connect(SCALE));
        // Idle lets the connection's posted callbacks run before the GATT services are read.
        AppFlow.idle(100);

        BluetoothGatt gatt = connections().get(0);
        BluetoothGattCharacteristic data = gatt.getService(ScaleStandIn.SERVICE).getCharacteristic(ScaleStandIn.DATA);
        // Ten bytes is too short for a reading; delivering it as a notification must produce no
        // broadcast at all.
        data.setValue(new byte[10]);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        AppFlow.idle(100);
        assertTrue(heard.isEmpty());
    }
}
