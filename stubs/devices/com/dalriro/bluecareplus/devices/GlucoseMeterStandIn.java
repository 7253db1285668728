// Stand-in for a device this host does not have: the Bluetooth glucose meter, played through Robolectric.
package com.dalriro.bluecareplus.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth glucose meter ("AUTO 0001"), a device this host does not have. It
 * plays the meter through Robolectric's Bluetooth shadows: it advertises, offers the glucose
 * service (measurement, context, record access control point), the device information service and
 * the custom 0xFFF0 service, answers record access requests from the records it is given and keeps
 * the clock the app writes to 0xFFF1.
 */
public class GlucoseMeterStandIn {
    public static final int GLUCOSE_SERVICE_16 = 0x1808;

    private static final UUID GLUCOSE_SERVICE = uuid16(0x1808);
    private static final UUID MEASUREMENT = uuid16(0x2A18);
    private static final UUID CONTEXT = uuid16(0x2A34);
    private static final UUID RECORD_ACCESS = uuid16(0x2A52);
    private static final UUID DEVICE_INFO_SERVICE = uuid16(0x180A);
    private static final UUID CUSTOM_SERVICE = uuid16(0xFFF0);
    private static final UUID CLOCK = uuid16(0xFFF1);
    private static final UUID CCCD = uuid16(0x2902);

    /** One stored reading: sequence number, time, mg/dL and the context's meal code (1 before, 2 after, 3 fasting). */
    private static class Record {
        int sequence, year, month, day, hour, minute, mgdl, meal;
    }

    private final BluetoothDevice device;
    private final String name;
    private final List<Record> records = new ArrayList<>();
    private final Handler air = new Handler(Looper.getMainLooper());

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic measurement, context, recordAccess;
    private byte[] clock;

    public GlucoseMeterStandIn(String address, String name) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    public void addRecord(int sequence, int year, int month, int day, int hour, int minute, int mgdl, int meal) {
        Record record = new Record();
        record.sequence = sequence;
        record.year = year;
        record.month = month;
        record.day = day;
        record.hour = hour;
        record.minute = minute;
        record.mgdl = mgdl;
        record.meal = meal;
        records.add(record);
    }

    /** Sends one advertisement (flags, the given 16-bit service, the name) to every running scan. */
    public void advertise(int service16) {
        byte[] nameBytes = name.getBytes();
        byte[] data = new byte[3 + 4 + 2 + nameBytes.length];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) service16, (byte) (service16 >> 8), (byte) (1 + nameBytes.length), 0x09};
        System.arraycopy(head, 0, data, 0, head.length);
        System.arraycopy(nameBytes, 0, data, head.length, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(data), -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The time last written to the meter's clock as "yyyyMMddHHmm", or null. */
    public String clock() {
        if (clock == null) return null;
        return String.format("%04d%02d%02d%02d%02d", (clock[4] & 0xff) | (clock[5] & 0xff) << 8,
                clock[6], clock[7], clock[8], clock[9]);
    }

    // The app connected: offer the services, and answer the connection once connectGatt has returned
    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Link());

        BluetoothGattService glucose = new BluetoothGattService(GLUCOSE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = characteristic(glucose, MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        context = characteristic(glucose, CONTEXT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        recordAccess = characteristic(glucose, RECORD_ACCESS,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[] values = {"2A29", "AUTO", "2A24", "AUTO 0001", "2A25", "SN0001", "2A26", "1.0", "2A28", "1.0", "2A23", "0001"};
        for (int i = 0; i < values.length; i += 2) {
            characteristic(info, uuid16(Integer.parseInt(values[i], 16)), BluetoothGattCharacteristic.PROPERTY_READ).setValue(values[i + 1]);
        }
        BluetoothGattService custom = new BluetoothGattService(CUSTOM_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(custom, CLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE);

        for (BluetoothGattService service : Arrays.asList(glucose, info, custom)) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        for (BluetoothGattCharacteristic subscribable : Arrays.asList(measurement, context, recordAccess)) {
            shadowOf(gatt).allowCharacteristicNotification(subscribable);
        }
        final BluetoothGatt connected = gatt;
        air.post(() -> shadowOf(connected).notifyConnection(device.getAddress()));
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    // Passes every event on to the app's callback; a completed write reaches the meter
    private class Link extends BluetoothGattCallback {
        /**
         * Only these five callbacks reach the app. Anything else the shadow raises on this link,
         * such as an MTU change or a descriptor read, goes to BluetoothGattCallback's empty
         * default.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue();
            if (RECORD_ACCESS.equals(c.getUuid())) {
                air.post(() -> answer(value));
            } else if (CLOCK.equals(c.getUuid())) {
                clock = value;
            }
            app.onCharacteristicWrite(g, c, status);
        }
    }

    // Record access control point: 1 report stored records, 4 report their number; operator 1 all,
    // 3 from the sequence number in the operand (filter type 1)
    private void answer(byte[] request) {
        int opCode = request == null || request.length < 2 ? 0 : request[0];
        // Only operator 3 with filter type 1 narrows the records. The other Record Access Control
        // Point operators (less or equal, within range, first, last) report every record here, as
        // operator 1 does.
        int from = request != null && request.length >= 5 && request[1] == 3 && request[2] == 1
                ? (request[3] & 0xff) | (request[4] & 0xff) << 8 : 0;
        List<Record> chosen = new ArrayList<>();
        for (Record record : records) {
            if (record.sequence >= from) chosen.add(record);
        }
        if (opCode == 4) {
            indicate(new byte[] {5, 0, (byte) chosen.size(), (byte) (chosen.size() >> 8)});
        } else if (opCode == 1) {
            for (Record r : chosen) {
                int sfloat = 0xB000 | r.mgdl; // mg/dL as kg/L: exponent -5
                notify(measurement, new byte[] {0x12, (byte) r.sequence, (byte) (r.sequence >> 8),
                        (byte) r.year, (byte) (r.year >> 8), (byte) r.month, (byte) r.day, (byte) r.hour, (byte) r.minute, 0,
                        (byte) sfloat, (byte) (sfloat >> 8), 0x11});
                notify(context, new byte[] {0x02, (byte) r.sequence, (byte) (r.sequence >> 8), (byte) r.meal});
            }
            indicate(new byte[] {6, 0, 1, (byte) (chosen.isEmpty() ? 6 : 1)});
        } else {
            indicate(new byte[] {6, 0, (byte) opCode, 2});
        }
    }

    private void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, characteristic.getDescriptor(CCCD).getValue())) {
            characteristic.setValue(value);
            // The app's onCharacteristicChanged runs at once on the posting thread, the main
            // looper, whereas Android delivers GATT callbacks on a binder thread.
            app.onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    // Indications on the control point go out only after the app has enabled them
    private void indicate(byte[] value) {
        if (Arrays.equals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, recordAccess.getDescriptor(CCCD).getValue())) {
            recordAccess.setValue(value);
            app.onCharacteristicChanged(gatt, recordAccess, value);
        }
    }

    private static UUID uuid16(int value) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", value));
    }
}
