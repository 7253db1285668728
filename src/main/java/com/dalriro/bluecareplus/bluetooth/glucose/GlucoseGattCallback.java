/*
 * Handles GATT events for a glucose meter on behalf of GlucoseManager. It writes the
 * characteristics it finds, the record being assembled, the record list and the transfer counter
 * straight into the manager's package-private fields. After discovery it supplies a queue of
 * device-info reads and subscriptions. Each measurement notification builds one HealthRecord, and
 * an optional context notification adds the meal event to that same record. A Record Access
 * Control Point response then saves the list or reports the count, cancellation, deletion or an
 * unknown response through the manager's listener.
 */
package com.dalriro.bluecareplus.bluetooth.glucose;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.health.Preferences;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

class GlucoseGattCallback extends BleGattManager<GlucoseCallback>.GattCallback {

    /**
     * Owner whose fields this callback reads and writes directly.
     */
    final GlucoseManager manager;

    GlucoseGattCallback(GlucoseManager _manager) {
        // GattCallback is an inner class of BleGattManager, so its constructor needs an enclosing
        // instance, which is supplied here as the manager.
        _manager.super();
        this.manager = _manager;
    }

    @Override
    public boolean discoverCharacteristics(BluetoothGatt gatt) {

        BluetoothGattService customService = gatt.getService(GlucoseManager.CUSTOM_SERVICE_UUID);
        BluetoothGattService glucoseService = gatt.getService(GlucoseManager.GLUCOSE_SERVICE_UUID);
        BluetoothGattService deviceInfoService = gatt.getService(GlucoseManager.DEVICE_INFO_SERVICE_UUID);

        if (customService != null) {
            manager.customCharacteristic = customService.getCharacteristic(GlucoseManager.CUSTOM_CHARACTERISTIC_UUID);

        }

        if (deviceInfoService != null) {
            manager.manufacturerCharacteristic = deviceInfoService.getCharacteristic(GlucoseManager.MANUFACTURER_NAME_UUID);
            manager.modelCharacteristic = deviceInfoService.getCharacteristic(GlucoseManager.MODEL_NUMBER_UUID);
            manager.firmwareCharacteristic = deviceInfoService.getCharacteristic(GlucoseManager.FIRMWARE_REVISION_UUID);
            manager.softwareCharacteristic = deviceInfoService.getCharacteristic(GlucoseManager.SOFTWARE_REVISION_UUID);
            manager.systemIdCharacteristic = deviceInfoService.getCharacteristic(GlucoseManager.SYSTEM_ID_UUID);
            manager.serialCharacteristic = deviceInfoService.getCharacteristic(GlucoseManager.SERIAL_NUMBER_UUID);
        }

        if(glucoseService != null) {
            manager.measurementCharacteristic = glucoseService.getCharacteristic(GlucoseManager.GLUCOSE_MEASUREMENT_UUID);
            manager.contextCharacteristic = glucoseService.getCharacteristic(GlucoseManager.GLUCOSE_MEASUREMENT_CONTEXT_UUID);
            manager.recordAccessCharacteristic = glucoseService.getCharacteristic(GlucoseManager.RECORD_ACCESS_CONTROL_POINT_UUID);
        }

        // Only the measurement and record access characteristics are required. The custom service,
        // the device information service and the context characteristic may be absent, and then
        // their fields are not set here.
        return (manager.measurementCharacteristic != null && manager.recordAccessCharacteristic != null);
    }

    @Override
    protected void clearCharacteristics() {
        // Resets everything that discovery and the notifications filled in, including the
        // collected records.
        manager.serialCharacteristic = null;
        manager.manufacturerCharacteristic = null;
        manager.modelCharacteristic = null;
        manager.firmwareCharacteristic = null;
        manager.softwareCharacteristic = null;
        manager.systemIdCharacteristic = null;
        manager.measurementCharacteristic = null;
        manager.contextCharacteristic = null;
        manager.recordAccessCharacteristic = null;
        manager.customCharacteristic = null;
        manager.records.clear();
    }

    @Override
    protected boolean isContextReady(BluetoothGatt gatt) {
        // Readiness depends on the context characteristic alone, so a meter without one returns
        // false here even when discovery succeeded.
        return (manager.contextCharacteristic != null);
    }

    @Override
    protected Queue<BleGattManager.GattOperation> buildReadQueue(BluetoothGatt gatt) {
        // Initialize peripheral
        LinkedList<BleGattManager.GattOperation> initQueue = new LinkedList<>();
        // LinkedList.push inserts at the head, so the queue is consumed in the reverse of these
        // lines. The record access subscription comes first, then the context and measurement
        // subscriptions, then the device-info reads from serial number back to manufacturer.
        initQueue.push(BleGattManager.GattOperation.read(manager.manufacturerCharacteristic));
        initQueue.push(BleGattManager.GattOperation.read(manager.modelCharacteristic));
        initQueue.push(BleGattManager.GattOperation.read(manager.firmwareCharacteristic));
        initQueue.push(BleGattManager.GattOperation.read(manager.softwareCharacteristic));
        initQueue.push(BleGattManager.GattOperation.read(manager.systemIdCharacteristic));
        initQueue.push(BleGattManager.GattOperation.read(manager.serialCharacteristic));

        initQueue.push(BleGattManager.GattOperation.subscribe(manager.measurementCharacteristic));

        if( manager.contextCharacteristic != null ) {
            initQueue.push( BleGattManager.GattOperation.subscribe(manager.contextCharacteristic));
        }

        initQueue.push( BleGattManager.GattOperation.subscribe(manager.recordAccessCharacteristic));

        return  initQueue;
    }

    @Override
    public void handleNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final UUID characteristicUuid = characteristic.getUuid();

        if (GlucoseManager.GLUCOSE_MEASUREMENT_UUID.equals(characteristicUuid) ) {

            Preferences preferences = new Preferences(manager.context, "PREF_NAME_DEVICE_INFO");

            int offset = 0;

            // Layout read here: flags at byte 0, sequence number at 1, the year as uint16 at 3,
            // and month, day, hour, minute and second at bytes 5 to 9. The optional fields start
            // at byte 10 in flag order.
            int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);

            boolean timeOffsetPresent = (flags & 0x01) > 0;
            boolean concentrationTypeAndUnitsPresent = (flags & 0x02) > 0;
            boolean sensorStatusAnnunciationPresent = (flags & 0x08) > 0;
            boolean contextInfoFollows = (flags & 0x10) > 0;

            int sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);

            int month = 0;
            int day = 0;
            int year = 0;
            int hour = 0;
            int minute = 0;
            int second = 0;

            year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);
            month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
            day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
            hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
            minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
            second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);



            offset = 10;
            float glucoseConcentration = 0;
            int typeAndSampleLocation = 0;



            // The 2-byte time offset is only skipped; it is not applied to the stored time.
            if ( timeOffsetPresent ) {
                offset += 2;
            }

            if ( concentrationTypeAndUnitsPresent ) {
                // The SFLOAT concentration is read only when flag bit 1 is set. Otherwise it stays
                // 0 and the record stores "0".
                glucoseConcentration = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
                offset += 2;

                typeAndSampleLocation = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
            }

            // Assemble record
            manager.currentRecord = new HealthRecord();

            manager.currentRecord.btSeqNum = String.valueOf(sequenceNumber);

            Preferences preferences_bluetooth = new Preferences(manager.context, "PREF_NAME_BLUETOOTH_USER");
            manager.currentRecord.userId = String.valueOf(preferences_bluetooth.getInt("IS_SELECT_INPUT_USER"));

            manager.currentRecord.deviceId = preferences.getString("IS_DEVICE_SERIAL_NUMBER");
            // Stored as a four-digit year followed by two-digit month, day, hour and minute; the
            // seconds are read but dropped.
            manager.currentRecord.inputDate = String.format("%04d%02d%02d%02d%02d",
                    year, month, day, hour, minute);
            manager.currentRecord.category = "glucose";
            // Scales by 100000 and rounds, so an SFLOAT of 0.00095 becomes "95".
            manager.currentRecord.glucoseValue = String.valueOf(Math.round(glucoseConcentration * 100000));
            manager.currentRecord.inputType = "bluetooth";


            final boolean checkFlagsPacket = contextInfoFollows;

            // Counts the measurements received since the last successful transfer and is passed to
            // the listener as the running count.
            manager.sequenceNumber++;
            manager.handler.post(new Runnable() {

                @Override
                public void run() {
                    boolean contextFollows = checkFlagsPacket;
                }

            });

            manager.listener.onRecordReceived(manager.sequenceNumber);
        }

        if ( GlucoseManager.GLUCOSE_MEASUREMENT_CONTEXT_UUID.equals(characteristicUuid) ) {
            int offset = 0;
            int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);

            boolean carbohydratePresent = (flags & 0x01) > 0;
            boolean mealPresent = (flags & 0x02) > 0;
            boolean testerHealthPresent = (flags & 0x04) > 0;
            boolean excercisePresent = (flags & 0x08) > 0;
            boolean medicationPresent = (flags & 0x10) > 0;
            boolean hba1cPresent = (flags & 0x40) > 0;
            boolean extendedFlagsPresent = (flags & 0x80) > 0;

            int sequenceNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
            offset += 3;   // Skip flags and sequence number

            // Optional fields sit in flag order, so the extended flags (1 byte) and the
            // carbohydrate ID plus SFLOAT (1+2 bytes) are skipped to reach the meal byte. The
            // tester, exercise, medication and HbA1c fields are never read.
            if ( extendedFlagsPresent ) {
                offset++;
            }

            if ( carbohydratePresent ) {
                offset++;
                offset += 2;
            }
            if ( mealPresent ) {
                // glucose measurement context link, check for meal value changes
                int meal = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
                offset++;

                // Set event by meal value
                switch(meal) {
                    case 1:
                        manager.currentRecord.glucoseEvent = "0"; // 식전
                        break;
                    case 2:
                        manager.currentRecord.glucoseEvent = "1"; // 식후
                        break;
                    case 3:
                        manager.currentRecord.glucoseEvent = "0"; // 공복
                        break;
                    default:
                        manager.currentRecord.glucoseEvent = "2"; // 없음
                        break;
                }
            }

            // The measurement's record is added again below, with or without a meal value
            manager.records.remove(manager.records.size()-1);
        }

        // Runs for every notification of either kind. An event that no meal value has filled in is
        // set to "2", the same code used for an unknown meal.
        if( manager.currentRecord.glucoseEvent.equals("")) {
            manager.currentRecord.glucoseEvent = "2";
        }

        // Add to records
        manager.records.add(manager.currentRecord);
    }

    @Override
    protected void handleRecordAccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Parse response
        int offset = 0;
        // The post-increment reads byte 0 and then advances to byte 1, the operator.
        int opCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);

        Preferences preferences = new Preferences(manager.context, "PREF_NAME_DEVICE_INFO");

        // Number of stored records response
        if( opCode == 5 ) {
            offset++;   // Skip operator
            // Example: 05 00 0A 00 carries a count of 10 and calls onRecordCount(10); a count of 0
            // ends the transfer at once.
            int recordCount = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);

            if (recordCount > 0)
                manager.listener.onRecordCount(recordCount);
            else
                manager.listener.onTransferComplete();
        }
        // Response code
        else if( opCode == 6) {
            offset++;   // Skip operator
            // Byte 2 is the op code of the request being answered and byte 3 is the result, so 06
            // 00 01 01 reports success for a request with op code 1.
            int requestOpCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);
            int rspOperand = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset++);

            // A result of 6 is reported as a completed transfer without saving anything.
            if (rspOperand != 6) {
                switch(rspOperand) {
                    case 1:
                        // Success of a delete (op code 2) request
                        if (requestOpCode == 2) {
                            manager.listener.onRecordsDeleted();
                        }
                        else if (manager.recordsRequested == false) {
                            // Saves the whole collected list, which is not cleared here;
                            // saveRecords skips rows that are already stored. The counter is then
                            // reset, so the next transfer's counts restart from 1.
                            manager.saveRecords(manager.records);
                            manager.listener.onTransferComplete();

                            manager.sequenceNumber = 0;
                        }
                        else {
                            manager.listener.onTransferCancelled();
                        }

                        break;
                    default:
                        manager.listener.onUnknownResponse();
                        break;
                }
            }
            else {
                manager.listener.onTransferComplete();
            }

            // Cleared after every response code, whatever its result.
            manager.recordsRequested = false;
        }

    }
}
