/*
 * Checks how GlucoseManager sets up a device whose glucose service holds a given set of
 * characteristics. Each test first adds characteristics to the shared service object. connect()
 * then resets the singleton, lets the meter screen create the manager, and replays a shadow
 * connection so discovery finds that service. Results are read from the descriptors' values and
 * the shadow's last written bytes.
 */
package com.dalriro.bluecareplus.bluetooth.glucose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.UUID;

/** The meter screen's GlucoseManager with devices that lack part of what a meter offers. */
@RunWith(RobolectricTestRunner.class)
public class BleGattManagerTest {
    /**
     * The standard Client Characteristic Configuration descriptor; writing it is what turns
     * notifications or indications on.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * JUnit builds these fields anew for each test, so characteristics added to this service in
     * one test do not carry into the next.
     */
    private final BluetoothGattService service = new BluetoothGattService(GlucoseManager.GLUCOSE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic measurement = characteristic(GlucoseManager.GLUCOSE_MEASUREMENT_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic recordAccess = characteristic(GlucoseManager.RECORD_ACCESS_CONTROL_POINT_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    private GlucoseManager manager;

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        // Each characteristic gets a CCCD, so the manager has a descriptor to write.
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** Opens the meter screen and connects its manager to a device offering the glucose service. */
    private BluetoothGatt connect() throws Exception {
        Field instance = GlucoseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the activity's setup build a fresh manager for this
        // test's screen.
        instance.set(null, null);
        Robolectric.buildActivity(GlucoseProgressActivity.class).setup();
        manager = GlucoseManager.getInstance(null);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        manager.connect(device);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The shadow GATT must know the service and allow the notifications before
        // notifyConnection, which starts the connected callbacks.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        shadowOf(gatt).allowCharacteristicNotification(recordAccess);
        shadowOf(gatt).notifyConnection(device.getAddress());
        return gatt;
    }

    @Test
    public void missingDeviceInformationIsPassedOverAndTheMeterIsAsked() throws Exception {
        service.addCharacteristic(measurement);
        service.addCharacteristic(recordAccess);
        BluetoothGatt gatt = connect();

        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, measurement.getDescriptor(CCCD).getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, recordAccess.getDescriptor(CCCD).getValue());
        // Something was written to the meter, which the test takes as the record request.
        assertNotNull(shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void deviceWithoutRecordAccessIsNotUsedAndIsForgottenOnDisconnection() throws Exception {
        service.addCharacteristic(measurement);
        BluetoothGatt gatt = connect();

        // Without the control point neither descriptor is written and nothing at all is sent.
        assertNull(measurement.getDescriptor(CCCD).getValue());
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
        manager.disconnect();
        // Disconnecting drops the measurement characteristic the manager kept.
        assertNull(manager.measurementCharacteristic);
    }
}
