package com.dalriro.bluecareplus.bluetooth.glucose;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GlucoseAdvertisementParserTest {
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void acceptsFlagsWithTheGlucoseService() {
        // flags (LE general discoverable), complete 16-bit UUIDs 0x1808, then a name and padding
        byte[] record = bytes(2, 0x01, 0x06, 3, 0x03, 0x08, 0x18, 5, 0x09, 'A', 'U', 'T', 'O', 0, 0);
        assertTrue(GlucoseAdvertisementParser.isGlucoseDevice(record));
    }

    @Test
    public void rejectsOtherServicesOrMissingFlags() {
        assertFalse(GlucoseAdvertisementParser.isGlucoseDevice(bytes(2, 0x01, 0x06, 3, 0x03, 0xF0, 0xFF, 0)));
        assertFalse(GlucoseAdvertisementParser.isGlucoseDevice(bytes(3, 0x03, 0x08, 0x18, 0)));
        assertFalse(GlucoseAdvertisementParser.isGlucoseDevice(null));
    }
}
