/*
 * Keeps one BluetoothGatt client and runs its operations one at a time. After service discovery,
 * the subclass's callback finds the characteristics and builds a read queue, which is added to
 * operations and started through runNext. Each completion callback (read, descriptor write,
 * characteristic write) calls runNext again, so only one operation is outstanding, and
 * writeCharacteristic joins the same queue. Notifications are routed by UUID. A disconnect or a
 * new connect clears the queue, current and the callback's characteristics. setCallback must come
 * before connect, since connect and every connection event call the listener.
 */
package com.dalriro.bluecareplus.bluetooth.glucose;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dalriro.bluecareplus.health.Preferences;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * Connects to one GATT device, runs the callback's read queue one operation at a time and hands
 * notifications to the callback; connection events go to the listener.
 */
public abstract class BleGattManager<L extends GlucoseView> {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Changes on this characteristic go to handleRecordAccess instead of handleNotification.
     */
    private static final UUID RECORD_ACCESS_UUID = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");

    private final Context context;
    /**
     * Null until the first connect, and replaced rather than reused by every later connect.
     */
    private BluetoothGatt gatt;

    // Operations waiting to run, and the one that has started and not completed yet
    private final Queue<GattOperation> operations = new LinkedList<>();
    /**
     * Null means the queue is idle, so code that adds an operation must start it by calling
     * runNext.
     */
    private GattOperation current;

    protected L listener;

    public BleGattManager(Context _context) {
        this.context = _context;
    }

    /**
     * clearLink reaches the characteristics through getCallback again, so it expects the same
     * instance that connect registered.
     */
    protected abstract GattCallback getCallback();

    public void setCallback(L _listener) {
        this.listener = _listener;
    }

    public void connect(BluetoothDevice device) {
        // The manager serves one device at a time; a previous client is cleaned up as on a disconnect
        if (gatt != null) {
            gatt.close();
            clearLink();
        }
        // The listener is called before any connection exists, so setCallback must already have
        // been called or this throws NullPointerException.
        listener.onFound();
        // autoConnect is false, so a direct connection is tried, and its results arrive on the
        // callback that getCallback returns.
        gatt = device.connectGatt(context, false, getCallback());
    }

    // Drops the queue and what the callback found on the device
    private void clearLink() {
        operations.clear();
        current = null;
        getCallback().clearCharacteristics();
    }

    /**
     * Reopens the existing client; does nothing before the first connect.
     */
    public void reconnect() {
        if (gatt != null) {
            gatt.connect();
        }
    }

    /**
     * The client stays open here; the STATE_DISCONNECTED callback then clears the queue and tells
     * the listener.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    // Writes the characteristic's value once the operations before it have completed
    protected void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        operations.add(GattOperation.write(characteristic));
        // Starts at once only when nothing is in flight; otherwise the completion callback of the
        // current operation reaches it in turn.
        if (current == null) {
            runNext();
        }
    }

    private void runNext() {
        // Skips operations that fail to start, because a start that returns false brings no
        // completion callback to move the queue on; ends with current null when the queue is
        // empty. With [read of a null characteristic, write], the read is skipped and the write
        // starts.
        do {
            current = operations.poll();
        } while (current != null && !current.execute(gatt));
    }

    /**
     * One queued GATT request: a type constant and the characteristic it acts on.
     */
    public static class GattOperation {
        private static final int READ = 0;
        private static final int SUBSCRIBE = 1;
        private static final int WRITE = 2;

        private final int type;
        private final BluetoothGattCharacteristic characteristic;

        private GattOperation(int _type, BluetoothGattCharacteristic _characteristic) {
            this.type = _type;
            this.characteristic = _characteristic;
        }

        public static GattOperation read(BluetoothGattCharacteristic characteristic) {
            return new GattOperation(READ, characteristic);
        }

        // Enables notifications, or indications when the characteristic cannot notify
        public static GattOperation subscribe(BluetoothGattCharacteristic characteristic) {
            return new GattOperation(SUBSCRIBE, characteristic);
        }

        public static GattOperation write(BluetoothGattCharacteristic characteristic) {
            return new GattOperation(WRITE, characteristic);
        }

        // Starts the operation; false when it cannot start, and the next one runs instead
        boolean execute(BluetoothGatt gatt) {
            // A null characteristic counts as a failed start, so runNext moves past it.
            if (characteristic == null) {
                return false;
            }

            switch (type) {
                case READ:
                    return gatt.readCharacteristic(characteristic);
                case SUBSCRIBE:
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
                    // Both the descriptor and local notification routing are required; if either
                    // is missing the operation is skipped.
                    if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                        return false;
                    }
                    // Properties are a bit mask: with PROPERTY_NOTIFY set, notifications are
                    // requested; a characteristic with only PROPERTY_INDICATE gets
                    // ENABLE_INDICATION_VALUE.
                    descriptor.setValue((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                            ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    // Completion arrives in onDescriptorWrite, which moves the queue on.
                    return gatt.writeDescriptor(descriptor);
                // WRITE, and any other type, sends the value already set on the characteristic;
                // completion arrives in onCharacteristicWrite.
                default:
                    return gatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * An inner class, so it shares the manager's queue, current and listener; subclasses supply
     * how characteristics are found and handled.
     */
    public abstract class GattCallback extends BluetoothGattCallback {

        // Finds the device's characteristics; false when the device lacks the required ones
        public abstract boolean discoverCharacteristics(BluetoothGatt gatt);

        protected abstract boolean isContextReady(BluetoothGatt gatt);

        protected abstract Queue<GattOperation> buildReadQueue(BluetoothGatt gatt);

        public abstract void handleNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        protected abstract void handleRecordAccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        protected abstract void clearCharacteristics();

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // An error status is reported, but handling goes on with newState, so a failed link
            // that ends disconnected is also cleared and reported through onDisconnected.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                listener.onError("Connection failed", status);
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Characteristics can only be found after discovery, in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                clearLink();
                listener.onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // discoverCharacteristics runs first, so buildReadQueue can use the characteristics it
            // found.
            if (status == BluetoothGatt.GATT_SUCCESS && discoverCharacteristics(gatt)) {
                // Added behind anything already waiting, not in its place.
                operations.addAll(buildReadQueue(gatt));
                if (current == null) {
                    runNext();
                }
                // Connected to a supported device: the listener's requests run after the read queue
                listener.onConnected();
            } else {
                listener.onError("Device not supported", status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The meter's serial number becomes the device id of the records read after it
            if (GlucoseManager.SERIAL_NUMBER_UUID.equals(characteristic.getUuid())) {
                // Stored as text from offset 0; a later read of the same characteristic overwrites
                // it.
                new Preferences(context, "PREF_NAME_DEVICE_INFO").putString("IS_DEVICE_SERIAL_NUMBER", characteristic.getStringValue(0));
            }
            // Called whatever the status, so the queue continues after a failed read too.
            runNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            runNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            runNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (RECORD_ACCESS_UUID.equals(characteristic.getUuid())) {
                handleRecordAccess(gatt, characteristic);
            } else {
                handleNotification(gatt, characteristic);
            }
        }
    }
}
