package com.dalriro.bluecareplus.bluetooth.glucose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleGattManagerTest {
    private static final UUID SERVICE = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    private static final UUID INFO = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    private static final UUID CONTROL = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Reads INFO, subscribes to MEASUREMENT and writes CONTROL; logs what reaches its handlers. */
    static class TestManager extends BleGattManager<GlucoseView> {
        final List<String> handled = new ArrayList<>();
        BluetoothGattCharacteristic info, measurement, control;

        private final GattCallback callback = new GattCallback() {
            @Override
            public boolean discoverCharacteristics(BluetoothGatt gatt) {
                BluetoothGattService service = gatt.getService(SERVICE);
                if (service == null) return false;
                info = service.getCharacteristic(INFO);
                measurement = service.getCharacteristic(MEASUREMENT);
                control = service.getCharacteristic(CONTROL);
                return measurement != null && control != null;
            }

            @Override
            protected boolean isContextReady(BluetoothGatt gatt) {
                return false;
            }

            @Override
            protected Queue<GattOperation> buildReadQueue(BluetoothGatt gatt) {
                LinkedList<GattOperation> queue = new LinkedList<>();
                queue.add(GattOperation.read(info));
                queue.add(GattOperation.subscribe(measurement));
                queue.add(GattOperation.write(control));
                return queue;
            }

            @Override
            public void handleNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                handled.add("notification " + characteristic.getUuid());
            }

            @Override
            protected void handleRecordAccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                handled.add("record access " + characteristic.getUuid());
            }

            @Override
            protected void clearCharacteristics() {
                handled.add("cleared");
            }
        };

        TestManager(Context context) {
            super(context);
        }

        @Override
        protected GattCallback getCallback() {
            return callback;
        }
    }

    private final List<String> events = new ArrayList<>();
    private TestManager manager;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        manager = new TestManager(RuntimeEnvironment.getApplication());
        manager.setCallback((GlucoseView) Proxy.newProxyInstance(GlucoseView.class.getClassLoader(),
                new Class<?>[] {GlucoseView.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        events.add(method.getName());
                        return null;
                    }
                }));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
    }

    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic info = characteristic(INFO, BluetoothGattCharacteristic.PROPERTY_READ);
    private final BluetoothGattCharacteristic measurement = characteristic(MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic control = characteristic(CONTROL,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** Connects to a device offering the service; the read of the empty INFO gets no answer yet. */
    private BluetoothGatt connect() {
        control.setValue(new byte[] {4, 1});
        manager.connect(device);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        shadowOf(gatt).notifyConnection(device.getAddress());
        return gatt;
    }

    @Test
    public void runsTheQueueInTurnAndRoutesNotifications() {
        service.addCharacteristic(info);
        service.addCharacteristic(measurement);
        service.addCharacteristic(control);
        BluetoothGatt gatt = connect();
        ShadowBluetoothGatt shadow = shadowOf(gatt);

        // The read has started (the shadow answers a read of an empty value with no callback), so
        // the subscription and the write wait for it
        assertEquals(Arrays.asList("onFound", "onConnected"), events);
        assertNull(measurement.getDescriptor(CCCD).getValue());
        assertNull(shadow.getLatestWrittenBytes());

        info.setValue("AUTO");
        shadow.getGattCallback().onCharacteristicRead(gatt, info, BluetoothGatt.GATT_SUCCESS);

        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, measurement.getDescriptor(CCCD).getValue());
        assertArrayEquals(new byte[] {4, 1}, shadow.getLatestWrittenBytes());

        shadow.getGattCallback().onCharacteristicChanged(gatt, measurement);
        shadow.getGattCallback().onCharacteristicChanged(gatt, control);
        assertEquals(Arrays.asList("notification " + MEASUREMENT, "record access " + CONTROL), manager.handled);
    }

    @Test
    public void writeWaitsForTheRunningOperation() {
        service.addCharacteristic(info);
        service.addCharacteristic(measurement);
        service.addCharacteristic(control);
        BluetoothGatt gatt = connect();
        ShadowBluetoothGatt shadow = shadowOf(gatt);

        control.setValue(new byte[] {1, 1});
        manager.writeCharacteristic(control);
        assertNull(shadow.getLatestWrittenBytes());

        shadow.getGattCallback().onCharacteristicRead(gatt, info, BluetoothGatt.GATT_SUCCESS);
        assertArrayEquals(new byte[] {1, 1}, shadow.getLatestWrittenBytes());
    }

    @Test
    public void skipsMissingCharacteristics() {
        // No INFO on this device: its read is passed over and the queue goes on
        service.addCharacteristic(measurement);
        service.addCharacteristic(control);
        BluetoothGatt gatt = connect();

        assertArrayEquals(new byte[] {4, 1}, shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, measurement.getDescriptor(CCCD).getValue());
    }

    @Test
    public void reportsAnUnsupportedDeviceAndClearsOnDisconnection() {
        service.addCharacteristic(info);
        BluetoothGatt gatt = connect();

        assertEquals(Arrays.asList("onFound", "onError"), events);
        assertNull(shadowOf(gatt).getLatestWrittenBytes());

        manager.disconnect();
        assertEquals("onDisconnected", events.get(events.size() - 1));
        assertEquals(Arrays.asList("cleared"), manager.handled);
    }
}
