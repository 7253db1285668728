/*
 * Checks that Preferences stores strings encrypted in a named SharedPreferences file, while ints
 * and booleans go in under their plain keys.
 */
package com.dalriro.bluecareplus.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Test
    public void stringsAreStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences prefs = new Preferences(context, "PREF_TEST");
        // A missing string reads as the empty string, not null.
        assertEquals("", prefs.getString("IS_EMAIL"));
        prefs.putString("IS_EMAIL", "me@example.com");
        // A new instance on the same file reads the value back, so the value is persisted and not
        // only held in memory.
        assertEquals("me@example.com", new Preferences(context, "PREF_TEST").getString("IS_EMAIL"));

        SharedPreferences raw = context.getSharedPreferences("PREF_TEST", Context.MODE_PRIVATE);
        // Neither the plain key nor the plain value appears in the raw file.
        assertFalse(raw.contains("IS_EMAIL"));
        assertFalse(raw.getAll().containsValue("me@example.com"));

        // Storing null also reads back as the empty string.
        prefs.putString("IS_EMAIL", null);
        assertEquals("", prefs.getString("IS_EMAIL"));
    }

    @Test
    public void intsAndBooleansUsePlainKeys() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences prefs = new Preferences(context, "PREF_TEST");
        assertEquals(0, prefs.getInt("IS_SELECT_INPUT_USER"));
        prefs.putInt("IS_SELECT_INPUT_USER", 4);
        prefs.putBoolean("IS_AGREE", true);
        SharedPreferences raw = context.getSharedPreferences("PREF_TEST", Context.MODE_PRIVATE);
        // The int is readable straight from the raw file under its own key.
        assertEquals(4, raw.getInt("IS_SELECT_INPUT_USER", 0));
        assertEquals(true, prefs.getBoolean("IS_AGREE"));
    }
}
