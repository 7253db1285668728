/*
 * Drives a glucose meter's record transfer and clock setting over GATT as a process-wide singleton
 * built on BleGattManager. Its package-private fields hold the characteristics found at discovery
 * and the records collected so far; GlucoseGattCallback fills and reads them. Each public request
 * method returns silently until discovery has found its characteristic. Otherwise it notifies the
 * listener, fills the characteristic's value and writes it, and the reply arrives later through
 * the callback.
 */
package com.dalriro.bluecareplus.bluetooth.glucose;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

public class GlucoseManager extends BleGattManager<GlucoseCallback> {
    private static GlucoseManager instance;
    public static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");

    static final UUID GLUCOSE_MEASUREMENT_UUID = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    static final UUID GLUCOSE_MEASUREMENT_CONTEXT_UUID = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
    private static final UUID GLUCOSE_FEATURE_UUID = UUID.fromString("00002A51-0000-1000-8000-00805f9b34fb");
    static final UUID RECORD_ACCESS_CONTROL_POINT_UUID = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");

    static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");

    static final UUID MANUFACTURER_NAME_UUID    = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    static final UUID MODEL_NUMBER_UUID         = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    static final UUID SERIAL_NUMBER_UUID        = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    static final UUID FIRMWARE_REVISION_UUID    = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    static final UUID SOFTWARE_REVISION_UUID    = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    static final UUID SYSTEM_ID_UUID            = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");

    static final UUID CUSTOM_SERVICE_UUID = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
    public static final UUID CUSTOM_CHARACTERISTIC_UUID = UUID.fromString("0000FFF1-0000-1000-8000-00805f9b34fb");

    BluetoothGattCharacteristic measurementCharacteristic;
    BluetoothGattCharacteristic contextCharacteristic;
    BluetoothGattCharacteristic recordAccessCharacteristic;

    BluetoothGattCharacteristic serialCharacteristic;
    BluetoothGattCharacteristic manufacturerCharacteristic;
    BluetoothGattCharacteristic modelCharacteristic;
    BluetoothGattCharacteristic firmwareCharacteristic;
    BluetoothGattCharacteristic softwareCharacteristic;
    BluetoothGattCharacteristic systemIdCharacteristic;
    BluetoothGattCharacteristic customCharacteristic;

    Context context;
    HealthRecord currentRecord;

    /**
     * Counts the measurements received in the current transfer; it is reset to 0 only after a
     * successful response.
     */
    byte sequenceNumber = 0;

    /**
     * Shared with GlucoseGattCallback, which appends, replaces and clears records and hands the
     * list to saveRecords.
     */
    ArrayList<HealthRecord> records;

    boolean recordsRequested;

    /**
     * Field initializers run before the constructor body, so the callback is created before
     * records and currentRecord are set; it only stores the reference.
     */
    private final BleGattManager<GlucoseCallback>.GattCallback callback = new GlucoseGattCallback(this);
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * manager.
     */
    Handler handler = new Handler();

    public GlucoseManager(Context _context) {
        super(_context);
        this.context = _context;

        this.records = new ArrayList<>();
        this.currentRecord = new HealthRecord();
    }

    /**
     * The first caller's context is kept, and later calls return the same instance and ignore
     * their argument. The unsynchronized null check assumes all calls come from one thread.
     */
    public static GlucoseManager getInstance(Context _context) {
        if (instance == null) {
            instance = new GlucoseManager(_context);
        }
        return instance;
    }

    /**
     * Layout: op code, operator, then, if there are params, a filter type of 1 and each value as a
     * little-endian uint16. No params gives 2 bytes; one param gives 2+1+2 = 5.
     */
    private void writeRequest(BluetoothGattCharacteristic characteristic, int opCode, int operator, Integer... params) {

        byte[] value;

        // Calculate size
        int size = 2 + (params.length > 0 ? 1 : 0) + params.length*2;
        value = new byte[size];
        // The value is replaced first so the offset-based setValue calls below write into a buffer
        // of the final length.
        characteristic.setValue(value);

        // Set
        characteristic.setValue(opCode, BluetoothGattCharacteristic.FORMAT_UINT8, 0);     // Set op
        characteristic.setValue(operator, BluetoothGattCharacteristic.FORMAT_UINT8, 1);   // Set operator

        // Add params
        if (params.length > 0) {
            characteristic.setValue(1, BluetoothGattCharacteristic.FORMAT_UINT8, 2);   // Set filter type
            int offset = 3;
            for(Integer param : params) {
                characteristic.setValue(param, BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                offset += 2;
            }
        }
    }

    private byte[] buildTimeSyncPacket() {
        Calendar calendar = new GregorianCalendar();
        // Builds 11 bytes: four fixed header bytes, the year as a little-endian uint16, then
        // month, day, hour, minute and second of local time. Calendar.MONTH is zero-based, hence
        // the +1.
        return new byte[] {
                (byte)0xc0,
                (byte)0x03,
                (byte)0x01,
                (byte)0x00,
                (byte)(calendar.get(Calendar.YEAR) & 0xff),
                (byte)((calendar.get(Calendar.YEAR) >> 8) & 0xff),
                (byte)((calendar.get(Calendar.MONTH)+1) & 0xff),
                (byte)(calendar.get(Calendar.DAY_OF_MONTH) & 0xff),
                (byte)(calendar.get(Calendar.HOUR_OF_DAY) & 0xff),
                (byte)(calendar.get(Calendar.MINUTE) & 0xff),
                (byte)(calendar.get(Calendar.SECOND) & 0xff),
        };

    }

    // Doubles single quotes so a value cannot end its SQL string literal
    private static String escapeSql(String value) {
        // String.valueOf turns a null field into the text "null", so the query compares against
        // that word.
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    protected BleGattManager<GlucoseCallback>.GattCallback getCallback() {
        return this.callback;
    }

    /**
     * Request records
     * @param lastRecord 0 = all
     */
    public void requestRecords(int lastRecord) {

        if(this.recordAccessCharacteristic == null) {
            return;
        }

        this.listener.onRequestStart();

        // Build request packet
        BluetoothGattCharacteristic characteristic = this.recordAccessCharacteristic;

        // Zero or a negative value asks for everything with operator 1. Otherwise operator 3 is
        // sent with the next sequence number, so lastRecord 41 sends 01 03 01 2A 00 for records
        // from 42 on.
        if (lastRecord < 1) {
            writeRequest(characteristic, 1, 1);
        }
        else {
            writeRequest(characteristic, 1, 3, lastRecord + 1);
        }

        writeCharacteristic(characteristic);
    }

    public  void saveRecords(ArrayList<HealthRecord> _list)
    {
        for(int i = 0; i < _list.size(); i++)
        {
            String sql = "select * from user_log where input_date='" + escapeSql(_list.get(i).inputDate)
                    + "' and input_type='" + escapeSql(_list.get(i).inputType)
                    + "' and glucose_event='" + escapeSql(_list.get(i).glucoseEvent)
                    + "' and glucose_value='" + escapeSql(_list.get(i).glucoseValue)
                    + "' and user_id='" + escapeSql(_list.get(i).userId) + "'";

            UserDataStore dataStore = new UserDataStore(context);

            // A record is inserted only when no stored row matches its date, input type, event,
            // value and user id, so a record already saved with those values is skipped.
            if( dataStore.countRows(sql) == 0 )
            {
                //save
                dataStore.insertLog(_list.get(i));

                Preferences preferences = new Preferences(context, "PREF_NAME_DEVICE_INFO");
            }
        }
    }

    public void deleteRecords() {

        if(this.recordAccessCharacteristic == null) {
            return;
        }

        this.listener.onRequestStart();

        BluetoothGattCharacteristic characteristic = this.recordAccessCharacteristic;
        // Sends a two-byte request with op code 4 and operator 1; the outcome is reported through
        // handleRecordAccess.
        writeRequest(characteristic, 4, 1);
        writeCharacteristic(characteristic);
    }

    public void requestAllRecords() {

        if(this.recordAccessCharacteristic == null) {
            return;
        }

        this.listener.onRequestStart();

        BluetoothGattCharacteristic characteristic = this.recordAccessCharacteristic;
        // Sends the same packet as requestRecords(0).
        writeRequest(characteristic, 1, 1);
        writeCharacteristic(characteristic);
    }

    public void syncTime() {

        // The custom characteristic is set only when discovery found the 0xFFF0 service, so
        // otherwise the clock is never written.
        if(this.customCharacteristic == null) {
            return;
        }

        this.listener.onRequestStart();

        BluetoothGattCharacteristic characteristic = this.customCharacteristic;
        characteristic.setValue( buildTimeSyncPacket() );
        writeCharacteristic(characteristic);
    }
}
