/*
 * Checks the health report that a profile row's report menu writes and shares. Each test seeds the
 * consented profile from HandEntryTest, adds records for its user key 7 and picks a report entry.
 * It then reads both the text file written under the app's external documents folder and the share
 * dialog that follows. The dialog's positive button sends the report by e-mail through a
 * FileProvider uri and remembers the typed address. The negative button sends it to a fixed
 * messenger package.
 */
package com.dalriro.bluecareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.model.HealthRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /** Robolectric keeps FileProvider's static roots from earlier tests, whose folders are gone. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Clearing the map in place keeps the same instance that FileProvider reads, so its roots
        // are built again for the current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void record(String category, String field, String value) {
        HealthRecord r = new HealthRecord();
        r.userId = "7";
        r.category = category;
        r.inputDate = "202403050807";
        try {
            // getField finds only public fields. A wrong field name fails the test as an
            // AssertionError instead of being ignored.
            HealthRecord.class.getField(field).set(r, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Records are saved under user key 7, the profile the report is built for.
        new UserDataStore(AppFlow.context()).insertLog(r);
    }

    /** Opens the report menu of the first row, picks the entry and returns the share dialog. */
    private static AlertDialog report(Activity main, int entry) {
        // Report entries are 0 for all sections, then 1 for weight, 2 for glucose and 3 for blood
        // pressure, as the section loop below confirms.
        HandEntryTest.chooseFromRow(main, R.id.ll_send_report, entry);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static File latestReport(Activity main) throws Exception {
        File dir = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "VitalNote");
        String[] names = dir.list();
        // The date and time digits have a fixed width, so sorting the names lexically puts the
        // newest report last.
        Arrays.sort(names);
        assertTrue(names[names.length - 1].matches("VitalNote_\\d{8}_\\d{6}\\.txt"));
        return new File(dir, names[names.length - 1]);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static EditText address(AlertDialog dialog) {
        // The address field is the first child of the dialog's custom view.
        return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
    }

    @Test
    public void emailSendsTheReportFileThroughTheFileProviderAndRemembersTheAddress() throws Exception {
        Activity main = HandEntryTest.mainWithProfile();
        record("glucose", "glucoseValue", "123");
        AlertDialog dialog = report(main, 2);
        File file = latestReport(main);
        address(dialog).setText("  kim@example.com ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);

        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The address is sent exactly as typed, spaces included.
        assertArrayEquals(new String[]{"  kim@example.com "}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.dalriro.bluecareplus", uri.getAuthority());
        // The shared uri points at the same file the report wrote, and that file's text is also
        // sent as the body.
        assertTrue(uri.getPath().endsWith("/" + file.getName()));
        assertEquals(read(file), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Health report: Kim's records", sent.getStringExtra(Intent.EXTRA_SUBJECT));

        // Opening the dialog again shows the remembered address trimmed.
        assertEquals("kim@example.com", address(report(main, 0)).getText().toString());
    }

    @Test
    public void emptyAddressOnlyShowsItsToast() {
        Activity main = HandEntryTest.mainWithProfile();
        AlertDialog dialog = report(main, 0);
        // An address of only spaces counts as empty.
        address(dialog).setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        assertEquals("Please enter an e-mail address.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A rejected address is not remembered, so the next dialog starts blank.
        assertEquals("", address(report(main, 0)).getText().toString());
    }

    @Test
    public void messengerButtonSendsTheFileToTheMessengerPackage() {
        Activity main = HandEntryTest.mainWithProfile();
        report(main, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.idle(100);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.kakao.talk", sent.getPackage());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        // The read grant lets the receiving app open the content uri.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void eachChoiceWritesItsSectionsThenMemosAndMeals() throws Exception {
        Activity main = HandEntryTest.mainWithProfile();
        report(main, 1);
        String bare = read(latestReport(main));
        // Without records, the report still starts with the profile header, with lines ending in
        // CRLF, and has no memo or meal parts.
        assertTrue(bare.startsWith("Name: Kim\r\nGender: Male\r\nHeight: 170\r\nBirthday: "));
        assertFalse(bare.contains("Memo: ") || bare.contains("Meal"));

        record("weight", "weightValue", "2BC");
        record("glucose", "glucoseValue", "123");
        record("blood_pressure", "bpSysValue", "118");
        record("memo", "memo", "walked");
        record("food", "foodName", "rice");
        String[] sections = {"Weight: 70kg", "Glucose: 123mg/dL", "Systolic: 118mmHg"};
        // Entry 0 must contain all three sections, and entry s plus one must contain only section
        // s.
        for (int entry = 0; entry < 4; entry++) {
            report(main, entry);
            String text = read(latestReport(main));
            for (int s = 0; s < 3; s++) {
                assertEquals(entry + " " + sections[s], entry == 0 || entry == s + 1, text.contains(sections[s]));
            }
            // Whatever the choice, the target weight line comes before the memos, and the memos
            // come before the meals.
            assertTrue(text.indexOf("Target weight: 60kg") < text.indexOf("Memo: walked"));
            assertTrue(text.indexOf("Memo: walked") < text.indexOf("Meal\r\nrice"));
        }
    }
}
