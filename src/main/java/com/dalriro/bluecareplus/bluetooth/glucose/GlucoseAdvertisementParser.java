/*
 * Decides from a raw BLE advertisement whether the advertiser lists one of two service UUIDs and
 * is discoverable. isGlucoseDevice walks the length-type-value fields and passes each entry of the
 * 16-, 32- and 128-bit service list fields to a matcher. It also checks the Flags field. The
 * matchers compare only the 16 bits taken from characters 4 to 8 of each UUID's text form.
 */
package com.dalriro.bluecareplus.bluetooth.glucose;

import java.util.UUID;

public class GlucoseAdvertisementParser {
    public static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    public static final UUID VENDOR_SERVICE_UUID = UUID.fromString("11223344-5566-7788-9900-AABBCCDDEEFF");

    /**
     * Little-endian: the byte at index is the low byte and the byte at index+1 the high byte, each
     * masked to 0..255, so bytes 08 18 give 0x1808.
     */
    private static int readUint16(byte[] scanRecord, int index) {
        int value = scanRecord[index] & 0xff;
        value |= (scanRecord[index+1] & 0xff) << 8;
        return value;
    }

    private static boolean matchesUuid32Tail(String uuid, byte[] scanRecord, int offset, int size) {
        // For a 4-byte entry this reads the entry's first two bytes. Integer.toHexString yields
        // lowercase hex with no leading zeros and is compared with the lowercase UUID.toString
        // text, so 0x1808 gives "1808" and matches the glucose UUID.
        final String serviceShort = Integer.toHexString(readUint16(scanRecord, offset+size-4));
        final String uuidShort = uuid.substring(4, 8);

        if ( serviceShort.equals(uuidShort) ) {
            return true;
        }

        return false;
    }


    private static boolean matchesUuid16(String uuid, byte[] scanRecord, int offset, int size) {

        final String serviceShort = Integer.toHexString(readUint16(scanRecord, offset));
        final String uuidShort = uuid.substring(4, 8);

        if(serviceShort.equals(uuidShort) ) {
            return true;
        }


        return false;
    }

    /**
     * With size 16 the read lands at offset+12, the little-endian bytes that hold characters 4 to
     * 8 of the UUID text, so 00001808-... stored in reverse order yields 0x1808 there.
     */
    private static boolean matchesUuid128Tail(String uuid, byte[] scanRecord, int offset, int size) {
        final String serviceShort = Integer.toHexString(readUint16(scanRecord, offset+size-4));
        final String uuidShort = uuid.substring(4, 8);

        if( serviceShort.equals(uuidShort) ) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only when some service list names one of the two UUIDs and a Flags field has
     * bit 0 or 1 set; a null record gives false. Example: 02 01 06 03 03 08 18 sets the flags from
     * 0x06 and then finds 0x1808 in the type-3 list.
     */
    public static boolean isGlucoseDevice(byte[] scanRecord) {
        UUID[] longSearchFor = { VENDOR_SERVICE_UUID, GLUCOSE_SERVICE_UUID };

        boolean hasGlucose = false;
        boolean hasFlags = false;
        if( scanRecord != null ) {
            int length = 0;
            // Each field is a length byte followed by that many bytes (type, then data), so the
            // next field starts 1+length bytes later.
            for(int offset=0; offset < scanRecord.length; offset += 1+length) {
                length = scanRecord[offset] & 0xff;

                // Check end
                if(length == 0) {
                    break;
                }

                // Field must fit inside the record
                if(offset + length >= scanRecord.length) {
                    break;
                }

                final int fieldEnd = offset + length;

                byte type = scanRecord[offset+1];

                for(int i=0; i < longSearchFor.length; i++) {
                    String uuidlong = longSearchFor[i].toString();

                    if( uuidlong != null ) {
                        if( type == 2 || type == 3 ) {
                            // Steps through the 2-byte entries between the type byte and fieldEnd.
                            // Once hasGlucose is true the matcher call is short-circuited and the
                            // flag stays true.
                            for(int u=offset+2; u + 1 <= fieldEnd; u += 2) {
                                if( hasGlucose == true || matchesUuid16(uuidlong, scanRecord, u, 2) ) {
                                    hasGlucose = true;
                                }
                            }
                        }
                        if( type == 4 || type == 5 ) {
                            for(int u=offset+2; u + 3 <= fieldEnd; u += 4) {
                                if( hasGlucose == true || matchesUuid32Tail(uuidlong, scanRecord, u, 4) ) {
                                    hasGlucose = true;
                                }
                            }
                        }
                        if( type == 6 || type == 7 ) {
                            for(int u=offset+2; u + 15 <= fieldEnd; u += 16) {
                                if( hasGlucose == true || matchesUuid128Tail(uuidlong, scanRecord, u, 16) ) {
                                    hasGlucose = true;
                                }
                            }
                        }
                    }
                }

                // Flags fields are checked until one has bit 0 or 1 of its first data byte set;
                // after that the result is kept.
                if( hasFlags == false ) {
                    if( type == 1 && length >= 2 ) {
                        hasFlags = ( (scanRecord[offset+2] & 0x03) > 0);
                    }
                }
            }
        }

        return ( hasGlucose && hasFlags );
    }
}
