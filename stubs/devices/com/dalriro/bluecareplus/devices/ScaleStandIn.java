// Stand-in for a device this host does not have: the Bluetooth scale, played through Robolectric.
package com.dalriro.bluecareplus.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth body-composition scale (advertised as "Chipsea-BLE") that
 * WeightProgressActivity and WeightBluetoothService talk to. It plays the scale through
 * Robolectric's Bluetooth shadows: it answers the running LE scans as a device advertising
 * service 0xFFF0, serves that service (data characteristic 0xFFF1 with its client configuration
 * descriptor) to the GATT client that connects, and once notifications are on it sends the
 * readings it is given as 18-byte packets: bytes 0-3 unused, byte 4 the stable flag (1 stable),
 * then weight, body fat, water, muscle, calories and visceral fat as 16-bit big-endian values and
 * bone as one byte, all in the scale's raw units (tenths, calories whole).
 */
public class ScaleStandIn {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic data;
    private BluetoothGatt client;

    public ScaleStandIn(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    // A client opened a connection: the scale serves its service, and the link comes up a moment
    // later, as it does over the air.
    private void accept(BluetoothGatt gatt) {
        client = gatt;
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** Advertises once; every running scan whose filters match the advertisement hears it. */
    public void advertise() {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -55, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            boolean matches = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            if (matches && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /**
     * Someone steps on the scale: a live packet, then the same readings marked stable. Nothing is
     * sent, and false returned, unless a client is connected and has switched notifications on.
     */
    public boolean weigh(int weight, int bodyFat, int water, int muscle, int calories, int visceralFat, int bone) {
        if (client == null || !shadowOf(client).isConnected()
                || !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(client).getLatestWrittenBytes())) {
            return false;
        }
        notify(packet(false, weight, bodyFat, water, muscle, calories, visceralFat, bone));
        notify(packet(true, weight, bodyFat, water, muscle, calories, visceralFat, bone));
        return true;
    }

    // What the Bluetooth stack does with an incoming notification.
    private void notify(byte[] packet) {
        data.setValue(packet);
        // The app's callback runs at once on the caller's thread, whereas Android delivers a
        // notification later on a binder thread.
        shadowOf(client).getGattCallback().onCharacteristicChanged(client, data, packet);
    }

    private static byte[] packet(boolean stable, int... values) {
        byte[] packet = new byte[18];
        packet[4] = (byte) (stable ? 1 : 0);
        for (int i = 0; i < 6; i++) {
            packet[5 + 2 * i] = (byte) (values[i] >> 8);
            packet[6 + 2 * i] = (byte) values[i];
        }
        packet[17] = (byte) values[6];
        return packet;
    }

    // Flags, the complete list of 16-bit service UUIDs (0xFFF0) and the complete local name.
    private byte[] advertisement() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 7);
        byte[] name = device.getName().getBytes();
        bytes.write(name.length + 1);
        bytes.write(0x09);
        bytes.write(name, 0, name.length);
        return bytes.toByteArray();
    }
}
