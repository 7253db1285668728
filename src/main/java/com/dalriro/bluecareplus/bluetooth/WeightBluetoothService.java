/*
 * Keeps one Bluetooth LE GATT link to a scale and reports each event to the app as a local
 * broadcast. A bound client calls initialize(), then connect(address); the callback below marks
 * the link connected, starts service discovery and looks up the data characteristic in the custom
 * service. After ACTION_GATT_SERVICES_DISCOVERED the client calls enableDataNotifications(), and
 * each value the scale then sends is parsed into a HealthRecord and broadcast, with a second
 * broadcast for stable readings. disconnect() drops the link but keeps the GATT object for reuse,
 * while close() releases it; close() also runs on unbind.
 */
package com.dalriro.bluecareplus.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dalriro.bluecareplus.health.DateImageUtils;
import com.dalriro.bluecareplus.model.HealthRecord;

import java.util.UUID;

@SuppressLint({"NewApi"})
@TargetApi(18)
public class WeightBluetoothService extends Service {
    // Standard Client Characteristic Configuration descriptor; setNotification writes the enable
    // value into it so the scale starts sending notifications.
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID CONTROL_CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    // Matched against the discovered services to find the data characteristic, and used by
    // WeightProgressActivity as its scan filter.
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    // Stays null until a discovery finds the custom service, and keeps its old value if a later
    // discovery does not.
    private BluetoothGattCharacteristic dataCharacteristic;
    private String deviceAddress;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothManager bluetoothManager;
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    @SuppressLint({"NewApi"})
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // Discovery is started only once a connected state arrives, and its result comes back
            // in onServicesDiscovered; other states such as connecting are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                WeightBluetoothService.this.connectionState = BluetoothProfile.STATE_CONNECTED;
                WeightBluetoothService.this.broadcast("com.dalriro.bluetooth.ACTION_GATT_CONNECTED");
                WeightBluetoothService.this.bluetoothGatt.discoverServices();
                return;
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                WeightBluetoothService.this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
                WeightBluetoothService.this.broadcast("com.dalriro.bluetooth.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            // A failed discovery broadcasts nothing, so the client never enables notifications; a
            // successful one broadcasts even when the custom service is missing, leaving
            // dataCharacteristic unchanged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = bluetoothGatt.getService(WeightBluetoothService.SERVICE_UUID);
                if (service != null) {
                    WeightBluetoothService.this.dataCharacteristic = service.getCharacteristic(WeightBluetoothService.DATA_CHARACTERISTIC_UUID);
                }
                WeightBluetoothService.this.broadcast("com.dalriro.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                WeightBluetoothService.this.broadcastCharacteristic("com.dalriro.bluetooth.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            WeightBluetoothService.this.broadcastCharacteristic("com.dalriro.bluetooth.ACTION_DATA_AVAILABLE", characteristic);
        }
    };
    private final IBinder binder = new LocalBinder();

    // Lets a client in the same process call the service directly; getService is package-private,
    // so only classes in this package can use it.
    public class LocalBinder extends Binder {
        WeightBluetoothService getService() {
            return WeightBluetoothService.this;
        }
    }

    @SuppressLint({"NewApi"})
    @TargetApi(18)
    private void broadcastCharacteristic(String action, BluetoothGattCharacteristic characteristic) {
        // Values from any other characteristic are dropped without a broadcast.
        if (DATA_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            try {
                // The hex text must be at least 36 characters long: otherwise a substring call
                // below throws and the catch drops the packet before any broadcast is sent.
                String packet = DateImageUtils.toHex(characteristic.getValue()).toUpperCase();
                // Each field is cut from the hex text by character position and stored as raw hex,
                // not as a number: weight is characters 10 to 13, the next five fields take four
                // characters each, and bone only characters 34 and 35.
                String weightValue = packet.substring(10, 14);
                String bodyFatValue = packet.substring(14, 18);
                String bodyWaterValue = packet.substring(18, 22);
                String muscleValue = packet.substring(22, 26);
                String bmrValue = packet.substring(26, 30);
                String visceralFatValue = packet.substring(30, 34);
                String boneValue = packet.substring(34, 36);
                HealthRecord healthLog = new HealthRecord();
                healthLog.category = "weight";
                healthLog.inputDate = DateImageUtils.currentTimestamp();
                healthLog.weightValue = weightValue;
                healthLog.bodyFatValue = bodyFatValue;
                healthLog.bodyWaterValue = bodyWaterValue;
                healthLog.muscleValue = muscleValue;
                healthLog.bmrValue = bmrValue;
                healthLog.visceralFatValue = visceralFatValue;
                healthLog.boneValue = boneValue;
                Intent intent = new Intent("com.dalriro.bluetooth.ACTION_DATA_AVAILABLE");
                intent.putExtra("weight_log", healthLog);
                // Every parsed packet goes out under ACTION_DATA_AVAILABLE, stable or not, so
                // receivers see live readings while the weight settles.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                // "01" in this byte marks a stable measurement
                if (packet.substring(8, 10).equals("01")) {
                    // Stable packets are sent a second time under EXTRA_DATA with the same record;
                    // WeightProgressActivity disconnects when it receives this one.
                    Intent broadcastStableResult = new Intent("com.dalriro.bluetooth.EXTRA_DATA");
                    broadcastStableResult.putExtra("weight_log", healthLog);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastStableResult);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Returns false when no BluetoothManager or adapter is available. It must succeed before
    // connect, which returns false while the adapter is null. The manager is cached, but the
    // adapter is fetched again on every call.
    public boolean initialize() {
        if (this.bluetoothManager == null) {
            this.bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (this.bluetoothManager == null) {
                return false;
            }
        }
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        return this.bluetoothAdapter != null;
    }

    // A true result means an attempt was started, not that the link is up; the outcome arrives as
    // ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED. The same address reuses the kept GATT
    // object, while a new address, or the same one after close() nulled the object, goes through
    // connectGatt.
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        if (deviceAddress != null && address.equals(deviceAddress)) {
            if (bluetoothGatt != null) {
                if (!bluetoothGatt.connect()) {
                    return false;
                }
                this.connectionState = BluetoothProfile.STATE_CONNECTING;
                return true;
            }
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        // autoConnect is false, so this is a direct connection attempt to the device.
        this.bluetoothGatt = device.connectGatt(this, false, this.gattCallback);
        this.deviceAddress = address;
        this.connectionState = BluetoothProfile.STATE_CONNECTING;
        return true;
    }

    // The result comes later through onConnectionStateChange as ACTION_GATT_DISCONNECTED; the GATT
    // object is kept so connect can reuse it.
    public void disconnect() {
        if (bluetoothAdapter == null || this.bluetoothGatt == null) {
            return;
        }
        this.bluetoothGatt.disconnect();
    }

    // Nulling the field after close makes the next connect build a new GATT object;
    // connectionState is left as it was.
    public void close() {
        if (this.bluetoothGatt == null) {
            return;
        }
        this.bluetoothGatt.close();
        this.bluetoothGatt = null;
    }

    @TargetApi(18)
    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (this.bluetoothAdapter == null || this.bluetoothGatt == null) {
            return;
        }

        this.bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        if (DATA_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            this.bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    // Call only after ACTION_GATT_SERVICES_DISCOVERED, since dataCharacteristic is set during
    // discovery.
    public void enableDataNotifications() {
        setNotification(this.dataCharacteristic, true);
    }

    // Sent through LocalBroadcastManager, so only receivers registered in this app's process see
    // these actions.
    private void broadcast(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }


}
