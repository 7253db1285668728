/*
 * Runs a progress screen that finds a Bluetooth LE glucose meter and downloads its records.
 * onCreate dims the window, switches the adapter on if it is off, builds the scan callback once,
 * registers for adapter state changes and starts the scan. A matching scan result has its address
 * saved in preferences, stops the scan and is passed to the GlucoseManager singleton to connect.
 * The manager then calls back through GlucoseView and GlucoseCallback, which move the transfer
 * from connection through record count to copying the records and syncing the time.
 */
package com.dalriro.bluecareplus.bluetooth.glucose;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.Preferences;

import java.util.ArrayList;
import java.util.List;

public class GlucoseProgressActivity extends android.support.v7.app.AppCompatActivity implements GlucoseView, GlucoseCallback {
    private static GlucoseProgressActivity instance;
    private ImageView ivSignal;
    private Context mContext;
    private final Handler handler = new Handler();
    private ArrayList<HealthRecord> glucoseRecords;
    private TextView progressMessage;
    private int deviceType;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    /**
     * True only between a successful startScan and stopScan, so stopScan never stops a scan that
     * was never started.
     */
    private boolean scanning = false;
    // enable() is asynchronous, so the adapter's state changes reach onEnabledChanged
    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onEnabledChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON);
        }
    };
    /**
     * Reads the scanner from the adapter on each call rather than keeping the first one.
     */
    private void startScan() {
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        // Null while the adapter is not on yet; onEnabledChanged calls again once it is.
        if (scanner == null) {
            return;
        }
        scanner.startScan(scanCallback);
        scanning = true;
    }
    /**
     * Guarded by the flag, so the calls from a matched result, finish and onDestroy can overlap
     * without harm.
     */
    private void stopScan() {
        if (scanning) {
            scanner.stopScan(scanCallback);

            scanning = false;
        }
    }
    /**
     * Builds the callback once, so startScan and stopScan always pass the same object, which
     * stopScan needs in order to find the scan.
     */
    private void createScanCallback() {
        if (scanCallback != null) {
            return;
        }

        scanCallback = new ScanCallback() {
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

                BluetoothDevice device = result.getDevice();

                if (result != null) {
                    // A result with no scan record, or any other exception here, is caught and
                    // ignored; that result is dropped and the scan continues.
                    try {
                        if (GlucoseAdvertisementParser.isGlucoseDevice(result.getScanRecord().getBytes())) {
                            // A bonded device is accepted with no name check; an unbonded one must
                            // have a name containing "AUTO 0001" in any case, so "auto 0001-xy"
                            // matches.
                            if (result.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                                Preferences pref_disease_device = new Preferences(getApplicationContext(), "PREF_NAME_DEVICE_INFO");
                                pref_disease_device.putString("IS_GLUCOSE_BLUETOOTH_ADDRESS", device.getAddress());
                                // The scan stops before connecting.
                                stopScan();

                                viewPresenter.connect(device);
                            } else {
                                if(device == null || device.getName() == null) {
                                    return;
                                }

                                if(device.getName().toLowerCase().contains("AUTO 0001".toLowerCase())) {
                                    Preferences pref_disease_device = new Preferences(getApplicationContext(), "PREF_NAME_DEVICE_INFO");
                                    pref_disease_device.putString("IS_GLUCOSE_BLUETOOTH_ADDRESS", device.getAddress());
                                    stopScan();

                                    viewPresenter.connect(device);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    @Override
    public void onFound() {
        // Read by onResumed to decide on a reconnect; onCancel clears it.
        found = true;
    }

    @Override
    public void onError(String message, int errorCode) {

    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // Starts only if no scanner was obtained before, which happens when the adapter was still
        // off during onCreate.
        if (enabled && scanner == null) {
            startScan();
        }
    }

    @Override
    public void onCancel() {
        found = false;
        // OK only when onTransferComplete copied at least one record.
        setResult(glucoseRecords != null && glucoseRecords.size() > 0 ? RESULT_OK : RESULT_CANCELED);
        finish();
        // Disconnects the manager after finishing, so its link does not outlive the screen.
        viewPresenter.disconnect();
    }

    @Override
    public void onSkip() {
        presenter.deleteRecords();
    }

    @Override
    public void onDisconnected() {
    }

    private boolean found = false;

    @Override
    public void onConnected() {
        presenter.deleteRecords();
    }

    @Override
    public void onUnknownResponse() {

    }

    @Override
    public void onRecordCount(int count) {
        // With no stored records the whole set is requested; otherwise the request starts from the
        // last saved sequence number. For example, count 5 with a stored sequence of 120 calls
        // requestRecords(120).
        if (count == 0) {
            presenter.requestAllRecords();
        } else {
            UserDataStore userDataStore = new UserDataStore(mContext);
            int lastSequence = userDataStore.getLastBtSeqNum();
            presenter.requestRecords(lastSequence);
        }
    }

    @Override
    public void onRecordReceived(int progress) {
    }


    @Override
    public void onRequestStart() {

    }

    @Override
    public void onTransferComplete() {
        // The records that arrived; the manager's own list is cleared when the link goes.
        glucoseRecords = new ArrayList<>(presenter.records);
        // Time sync runs only after the records have been copied.
        presenter.syncTime();
    }

    @Override
    public void onTransferCancelled() {
    }

    @Override
    public void onRecordsDeleted() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {
        // Reconnects only to a device that was reported found.
        if(found) {
            viewPresenter.reconnect();
        }
    }


    @Override
    public void finish() {
        super.finish();
        setResult(RESULT_CANCELED);

        // Stops the scan so it does not keep running after the screen closes.
        stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(adapterStateReceiver);
        // Destroyed without finish, as the system may do: the scan stops here too.
        stopScan();
    }

    /**
     * After initPresenter, this field and viewPresenter refer to the same GlucoseManager object.
     */
    protected GlucoseManager presenter;
    private BleGattManager<? extends GlucoseView> viewPresenter;

    /**
     * Gets the manager singleton and sets this activity as its callback, so transfer events come
     * back here.
     */
    protected BleGattManager<GlucoseCallback> initPresenter() {
        presenter = GlucoseManager.getInstance(this);
        presenter.setCallback(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Dims whatever lies behind the window to 70 percent.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.7f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.activity_glucose_progress);

        ivSignal = (ImageView) findViewById(R.id.iv_signal);

        ivSignal.setBackgroundResource(R.drawable.bt_signal);
        AnimationDrawable frameAnimation = (AnimationDrawable) ivSignal.getBackground();
        frameAnimation.start();

        instance = this;
        mContext = this;

        progressMessage = (TextView) findViewById(R.id.tb_progress_body);
        // Falls back to 0 when the intent has no "device" extra.
        deviceType = getIntent().getIntExtra("device", 0);

        progressMessage.setText(mContext.getResources().getString(R.string.hits_search_bluetooth_glucose));

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null ) {
            // enable only starts the switch-on, so the scan may not get a scanner yet; the
            // receiver retries once the adapter is on.
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        }

        viewPresenter = initPresenter();
        createScanCallback();
        // Registered before the first scan attempt so that a later STATE_ON broadcast can still
        // start the scan.
        registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        startScan();
    }
}
