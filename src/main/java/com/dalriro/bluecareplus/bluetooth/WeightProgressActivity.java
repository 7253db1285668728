/*
 * Runs the weighing screen: it finds a scale over Bluetooth LE, connects through
 * WeightBluetoothService and shows readings on a two-page pager. onCreate builds the pages (a
 * signal animation, then AddWeightFragment), turns Bluetooth on if needed, binds the service and
 * starts a scan filtered by the scale's service UUID. A scan result whose name matches has its
 * address saved, stops the scan and asks the service to connect. From then on gattReceiver follows
 * the service's broadcasts: it enables notifications after discovery, moves to the entry page on
 * the first reading and disconnects on a stable one.
 */
package com.dalriro.bluecareplus.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.fragment.AddWeightFragment;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.main.BaseAppCompatActivity;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class WeightProgressActivity extends BaseAppCompatActivity implements ViewPager.OnPageChangeListener, AddWeightFragment.OnWeightActionListener {
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null until the adapter is on and startScan has run; adapterStateReceiver checks it to decide
     * whether to start the scan.
     */
    private BluetoothLeScanner leScanner;
    /**
     * Null until onServiceConnected and again after onDestroy; scan results that arrive while it
     * is null are skipped.
     */
    private WeightBluetoothService bluetoothService;
    private Context context;
    private String deviceAddress;
    /**
     * Read from the select_profile extra and handed to AddWeightFragment with the first reading.
     */
    private UserProfile selectedProfile;
    private ProgressPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Set only after a scan has actually started, so stopScan does nothing when no scanner was
     * obtained.
     */
    private boolean scanning = false;
    private ScanCallback scanCallback;
    /**
     * Handles the service's local broadcasts; ACTION_GATT_CONNECTED needs no action here, as the
     * service starts discovery itself.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        @TargetApi(11)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.dalriro.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
                if ("com.dalriro.bluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                    // Closing after each disconnect means the next connect builds a fresh GATT
                    // object.
                    WeightProgressActivity.this.bluetoothService.close();
                    return;
                }
                if ("com.dalriro.bluetooth.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    // Discovery has set dataCharacteristic, so notifications can now be turned on.
                    WeightProgressActivity.this.bluetoothService.enableDataNotifications();
                    return;
                }
                if ("com.dalriro.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                    HealthRecord healthRecord = (HealthRecord) intent.getSerializableExtra("weight_log");
                    // Only a reading that arrives while the signal page shows moves to the entry
                    // page and binds the profile; later readings only replace the shown record.
                    // getItem returns the stored instances, so index 1 is the AddWeightFragment
                    // added in onCreate.
                    if (WeightProgressActivity.this.pagerAdapter.getItem(WeightProgressActivity.this.viewPager.getCurrentItem()) instanceof BluetoothSignalFragment) {
                        WeightProgressActivity.this.viewPager.setCurrentItem(1);
                        ((AddWeightFragment) WeightProgressActivity.this.pagerAdapter.getItem(1)).bindUserProfile(WeightProgressActivity.this.selectedProfile);
                    }
                    ((AddWeightFragment) WeightProgressActivity.this.pagerAdapter.getItem(1)).bindWeightRecord(healthRecord);
                    return;
                }
                if ("com.dalriro.bluetooth.EXTRA_DATA".equals(action)) {
                    ((AddWeightFragment) WeightProgressActivity.this.pagerAdapter.getItem(1)).bindWeightRecord((HealthRecord) intent.getSerializableExtra("weight_log"));
                    // A stable reading replaces the shown record and ends the link; the
                    // DISCONNECTED broadcast that follows closes the GATT object.
                    WeightProgressActivity.this.bluetoothService.disconnect();

                }
            }
        }
    };
    // enable() is asynchronous: a scan that found no scanner while the adapter was off starts once it is on
    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra reads as ERROR; other states, such as turning off, are
            // ignored.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON && WeightProgressActivity.this.leScanner == null) {
                WeightProgressActivity.this.startScan();
            }
        }
    };
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            WeightProgressActivity.this.bluetoothService = ((WeightBluetoothService.LocalBinder) iBinder).getService();
             // finish() does not leave this method, so connect below still runs; it returns false
             // when no adapter was found.
             if (!WeightProgressActivity.this.bluetoothService.initialize()) {
                 WeightProgressActivity.this.finish();
            }

            WeightProgressActivity.this.bluetoothService.connect(WeightProgressActivity.this.deviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service's process goes away; scan results are ignored from then on.
            WeightProgressActivity.this.bluetoothService = null;
        }

    };

    /**
     * Lists every action gattReceiver handles; the strings must match those WeightBluetoothService
     * broadcasts, or the receiver never sees them.
     */
    private static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalriro.bluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.dalriro.bluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.dalriro.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.dalriro.bluetooth.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.dalriro.bluetooth.EXTRA_DATA");
        return intentFilter;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void finish() {
        // stopScan is a no-op when no scan runs, so its second call from onDestroy after finishing
        // is harmless.
        super.finish();
        setResult(RESULT_CANCELED);
        stopScan();
    }

    @Override
    public void onBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Called from AddWeightFragment, as is onBack; both end in finish(), which also stops any scan
     * still running.
     */
    @Override
    public void onSave() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        this.viewPager = (ViewPager) findViewById(R.id.weight_progress_pager);
        // Keeps both pages alive, so AddWeightFragment exists to receive readings even while the
        // signal page is showing.
        this.viewPager.setOffscreenPageLimit(2);
        this.pagerAdapter = new ProgressPagerAdapter(getSupportFragmentManager());
        this.viewPager.addOnPageChangeListener(this);
        // Page order matters: gattReceiver treats index 1 as the AddWeightFragment.
        this.pagerAdapter.addFragment(new BluetoothSignalFragment());
        this.pagerAdapter.addFragment(new AddWeightFragment());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.pagerAdapter.notifyDataSetChanged();
        this.viewPager.setCurrentItem(0);
        this.selectedProfile = (UserProfile) getIntent().getSerializableExtra("select_profile");
        this.context = this;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Turns Bluetooth on without asking the user; the scan below starts once the adapter is on.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            this.bluetoothAdapter.enable();
        }
        // Binding completes asynchronously, so the scan may report the scale before
        // bluetoothService is set; such results are skipped and later ones are used.
        bindService(new Intent(this, WeightBluetoothService.class), this.serviceConnection, BIND_AUTO_CREATE);
        // Created before startScan, which hands it to the scanner; stopScan must pass the same
        // instance.
        initScanCallback();
        // Registered before startScan so that the adapter turning on after enable() is not missed.
        registerReceiver(this.adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        startScan();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.gattReceiver, createIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered from the same manager it was registered with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.gattReceiver);
        unregisterReceiver(this.adapterStateReceiver);
        // Destroyed without finish, as the system may do: the scan stops here too.
        stopScan();
        // Unbinding lets the service's onUnbind close the GATT link.
        unbindService(this.serviceConnection);
        this.bluetoothService = null;
    }

    private void startScan() {
        this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
        // Null while the adapter is not on yet; adapterStateReceiver calls again once it is.
        if (this.leScanner == null) {
            return;
        }

        // Only advertisements carrying the scale's service UUID are reported.
        List<ScanFilter> filters = new ArrayList();
        ScanFilter.Builder filter = new ScanFilter.Builder();
        filter.setServiceUuid(new ParcelUuid(WeightBluetoothService.SERVICE_UUID));
        filters.add(filter.build());

        ScanSettings.Builder settings = new ScanSettings.Builder();
        settings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        // A zero delay delivers each result at once through onScanResult rather than in batches.
        settings.setReportDelay(0L);

        this.leScanner.startScan(filters, settings.build(), this.scanCallback);
        this.scanning = true;
    }

    private void stopScan() {
        if (!this.scanning) {
            return;
        }
        // The scanner identifies the scan by its callback, hence the same scanCallback as in
        // startScan.
        this.leScanner.stopScan(this.scanCallback);
        this.scanning = false;
    }

    private void initScanCallback() {
        // Keeps a single callback instance for the activity's lifetime.
        if (this.scanCallback != null) {
            return;
        }

        this.scanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if (result != null) {
                    BluetoothDevice device = result.getDevice();
                    // Devices with no advertised name, or found before the service is bound, are
                    // skipped and the scan keeps running.
                    if (device != null && device.getName() != null) {
                        if (WeightProgressActivity.this.bluetoothService != null) {
                            // Both sides are lowercased, so the name check is a case-insensitive
                            // substring match.
                            if (device.getName().toLowerCase().contains("Chipsea-BLE".toLowerCase())) {
                                new Preferences(WeightProgressActivity.this.getApplicationContext(), "PREF_NAME_DEVICE_INFO").putString("IS_WEIGHT_BLUETOOTH_ADDRESS", device.getAddress());
                                // The scan stops before connecting, so further results from the
                                // same scale do not start a second connection.
                                WeightProgressActivity.this.stopScan();


                                WeightProgressActivity.this.bluetoothService.connect(device.getAddress());
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Holds a fixed list of fragment instances; getItem returns them as stored rather than
     * building new ones.
     */
    public class ProgressPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();

        @Override
        public int getItemPosition(Object obj) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public void addFragment(Fragment fragment) {
            this.fragments.add(fragment);
        }

        public ProgressPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }
}
