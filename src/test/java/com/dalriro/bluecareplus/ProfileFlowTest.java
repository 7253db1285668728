/*
 * Walks through creating, editing, listing and deleting profiles across the profile entry screen
 * and the main list. The profile screen is a pager in which each confirm press validates the
 * current page and moves on; page 5 shows a summary list. The main screen lists the stored
 * profiles followed by an add row. Tests seed profiles straight into UserDataStore, drive the
 * screens through clicks, wheels and dialog activities, and feed started intents back as results
 * so the screens reload. Profile pictures are checked by polling the image views for the centre
 * colour of a one-colour photo written through the content resolver.
 */
package com.dalriro.bluecareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriro.bluecareplus.custom.widget.WheelView;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.main.MainActivity;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;
import com.dalriro.bluecareplus.profile.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileFlowTest {
    /**
     * Each test gets its own store on the test application context. It is used both to seed
     * profiles and to read back what the screens saved.
     */
    private final UserDataStore store = new UserDataStore(AppFlow.context());

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Presses confirm for each page given, checking the page reached. */
    private static void confirm(Activity a, int... pages) {
        // Each number is the page expected after one press, so a repeated number means the press
        // was refused and the pager stayed put.
        for (int page : pages) {
            click(a, R.id.btn_profile_confirm);
            // A short idle lets the pager settle before its current item is read.
            AppFlow.idle(10);
            assertEquals(page, ((ViewPager) a.findViewById(R.id.profile_pager)).getCurrentItem());
        }
    }

    private static void type(Activity a, String name) {
        ((TextView) a.findViewById(R.id.te_input_id)).setText(name);
    }

    private static void wheel(Activity a, int id, int item) {
        ((WheelView) a.findViewById(id)).setCurrentItem(String.valueOf(item));
    }

    private static Intent choosePicture(Activity a, int choice) {
        // Both permissions are granted up front, so the image tap opens the picture chooser dialog
        // directly instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        click(a, R.id.rl_profile_image);
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_custom_dialog)).performItemClick(null, choice, 0);
        // Entry 0 starts the camera capture and entry 1 the gallery pick. The started intent is
        // returned so that its result can be delivered.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The summary rows, or the names on the list (its add row has none). */
    private static String rows(Activity a) {
        AppFlow.idle(10);
        RecyclerView list = a.findViewById(R.id.rv_profile_list);
        List<String> texts = new ArrayList<>();
        // The profile screen's summary uses one text view per row, while the main list uses the
        // user name view, so the id depends on the screen type.
        int id = a instanceof ProfileActivity ? R.id.tv_profile_info : R.id.tv_user_name;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows without that view, such as the main list's add row, are skipped. List.toString
            // then gives a string like [A, B].
            if (text != null) texts.add(text.getText().toString());
        }
        return texts.toString();
    }

    /** Picks an entry of the menu that a long press on the first row opens. */
    private static void menu(Activity main, int entry) {
        // The long press must be consumed, and it opens the row menu as an activity whose choice
        // is replayed into the main screen.
        assertTrue(((RecyclerView) main.findViewById(R.id.rv_profile_list)).getChildAt(0).performLongClick());
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity dialog = AppFlow.start(open);
        ((ListView) dialog.findViewById(R.id.lv_custom_dialog)).performItemClick(null, entry, 0);
        shadowOf(main).receiveResult(open, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        AppFlow.idle(10);
    }

    /** Waits for the picture loader to show the colour in the centre. */
    private static boolean shows(ImageView view, int color) throws InterruptedException {
        // Up to 40 tries with 50 ms sleeps give the loader about two seconds of real time. Each
        // round idles the main looper so that the loader's posted results land.
        for (int i = 0; i < 40; i++, Thread.sleep(50)) {
            AppFlow.idle(20);
            Drawable d = view.getDrawable();
            Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            // Only the centre pixel is compared, so scaling or cropping of the image does not
            // matter as long as the colour fills the middle.
            if (b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == color) return true;
        }
        return false;
    }

    private static boolean shows(Activity a, int color) throws InterruptedException {
        return shows((ImageView) a.findViewById(R.id.profile_image), color);
    }

    /** Writes a photo of one colour where the camera or the gallery keeps it. */
    private static void photo(OutputStream out, int color) throws Exception {
        // A 40 by 40 bitmap filled with one colour and written as lossless PNG keeps that exact
        // colour for the centre check.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The stream is closed even if compress fails, so the content resolver sees the write end.
        try (OutputStream o = out) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private void seed(String... names) {
        for (String name : names) {
            UserProfile p = new UserProfile();
            // Key and input date both take the store's next index, so seeded profiles get keys in
            // insertion order. In a fresh store they start at 1, as the later key assertions show.
            p.userKey = p.inputDate = String.valueOf(store.getNextProfileIndex());
            p.name = name;
            p.birthday = "19850704";
            store.insertProfile(p);
        }
    }

    private Activity list(String... names) {
        seed(names);
        // MainActivity starts after seeding, so the seeded profiles are already stored when it
        // opens.
        return AppFlow.start(new Intent(AppFlow.context(), MainActivity.class));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newProfilesAreEnteredStepByStep() throws Exception {
        Activity profile = AppFlow.start(new Intent(AppFlow.context(), ProfileActivity.class));
        // With no name typed, confirm stays on page 0 and shows the empty-name toast.
        confirm(profile, 0);
        assertEquals(profile.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        type(profile, "Kam");
        confirm(profile, 1);
        wheel(profile, R.id.year, 60);
        wheel(profile, R.id.month, 2);
        wheel(profile, R.id.day, 14);
        // The second press stays on page 2 because no gender has been chosen yet.
        confirm(profile, 2, 2);
        assertEquals(profile.getString(R.string.empty_gender), ShadowToast.getTextOfLatestToast());
        click(profile, R.id.rl_gender_man);
        confirm(profile, 3);
        wheel(profile, R.id.wv_height, 174);
        click(profile, R.id.rb_unit_ft);
        confirm(profile, 4);
        wheel(profile, R.id.target_weight_wheel, 64);
        click(profile, R.id.target_unit_lb);
        confirm(profile, 5);
        // Before any photo is taken, the summary shows a picture chosen from the gender selected
        // on page 2.
        assertTrue(shows(profile, 0xff1e88e5)); // man
        ((RecyclerView) profile.findViewById(R.id.rv_profile_list)).getChildAt(0).performClick();
        // Tapping the first summary row reopens name entry. Surrounding spaces are trimmed before
        // the name is shown and stored.
        type(profile, " Kim ");
        confirm(profile, 5);
        // The summary shows the unit picked on each page, while the stored height and target
        // weight are plain numbers. Wheel indexes 174 and 64 become 175 and 65.
        assertTrue(rows(profile).matches("\\[Kim, .*1990.*, " + profile.getString(R.string.gender_man) + ", 175ft, 65lb]"));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        // Registering a handler for the capture action lets the app find a camera, and mounted
        // external storage lets it create the output file.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent shot = choosePicture(profile, 0);
        photo(profile.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 0xff00c853);
        // The capture result carries no data, so the app must read the photo from the EXTRA_OUTPUT
        // uri it supplied.
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(shows(profile, 0xff00c853));
        confirm(profile, 5);
        UserProfile p = store.getAllProfiles().get(0);
        // Gender is stored as 1 for the man choice, and the month and day wheels also store their
        // index plus one.
        assertEquals("1 Kim 19900315 1 175 65", String.join(" ", p.userKey, p.name, p.birthday, p.gender, p.height, p.targetWeight));
        Activity main = AppFlow.follow(profile);
        assertEquals("[Kim]", rows(main));
        RecyclerView list = main.findViewById(R.id.rv_profile_list);
        // The main list loads the same stored picture into the row's image.
        assertTrue(shows((ImageView) list.getChildAt(0).findViewById(R.id.iv_user_image), 0xff00c853));

        click(main, R.id.btn_add_user);
        Intent add = shadowOf(main).getNextStartedActivity();
        Activity second = AppFlow.start(add);
        type(second, "Park");
        // Page 1 accepts the default birthday, so confirm moves straight on to page 2.
        confirm(second, 1, 2);
        click(second, R.id.rl_gender_girl);
        confirm(second, 3, 4, 5);
        ContentValues gallery = new ContentValues();
        gallery.put(MediaStore.Images.Media.DISPLAY_NAME, "album.png");
        // A MediaStore row is created and filled, and its uri is returned as the data of the
        // gallery pick.
        Uri picked = second.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery);
        photo(second.getContentResolver().openOutputStream(picked), 0xffff6d00);
        shadowOf(second).receiveResult(choosePicture(second, 1), Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(shows(second, 0xffff6d00));
        confirm(second, 5);
        // Done goes back to the running list, which reloads for request 100.
        Intent back = shadowOf(second).getNextStartedActivity();
        // The main screen is declared singleTask, so the start lands on the existing list instead
        // of a new instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, second.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // The main screen still reloads on a cancelled result, so the reload depends on the
        // request rather than on the result code.
        shadowOf(main).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals("[Kim, Park]", rows(main));
        // The second row shows the gallery photo, in the order of insertion.
        assertTrue(shows((ImageView) list.getChildAt(1).findViewById(R.id.iv_user_image), 0xffff6d00));
    }

    @Test
    public void editUpdatesTheStoredProfile() {
        Activity main = list("Kim");
        // Menu entry 1 opens the profile screen in edit mode for that row.
        menu(main, 1);
        Intent edit = shadowOf(main).getNextStartedActivity();
        Activity profile = AppFlow.start(edit);
        assertTrue(rows(profile).startsWith("[Kim,"));

        click(profile, R.id.rl_profile_image); // the storage request comes back with no answer
        // Without granted storage, the tap requests permission. A cancelled answer is handled as a
        // refusal, and only a toast follows.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("저장소"));

        ((RecyclerView) profile.findViewById(R.id.rv_profile_list)).getChildAt(0).performClick();
        AppFlow.idle(10);
        // Editing fills the name field with the stored name.
        assertEquals("Kim", ((TextView) profile.findViewById(R.id.te_input_id)).getText().toString());
        type(profile, "Lee");
        confirm(profile, 5);
        // On the summary page a further confirm saves. The key stays 1, so the edit updates the
        // row instead of adding a new one.
        click(profile, R.id.btn_profile_confirm);
        UserProfile p = store.getAllProfiles().get(0);
        assertEquals("1 Lee", p.userKey + " " + p.name);
        // Returning to the main list reloads it with the new name.
        shadowOf(main).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals("[Lee]", rows(main));
    }

    @Test
    public void theListEndsWithAnAddRowAndRecreatedScreensKeepTheirPages() {
        seed("Kim", "Lee");
        // setup followed by recreate rebuilds the main screen before any use, so the list and its
        // menu must work from restored state.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        // Entry 2 deletes the first profile.
        menu(main, 2);
        assertEquals("[Lee]", rows(main));
        ((RecyclerView) main.findViewById(R.id.rv_profile_list)).getChildAt(1).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        // With one profile left, child 1 is the add row, and it opens the profile screen with
        // state 3.
        assertEquals(3, add.getIntExtra("profile_state", 0));
        // The recreated profile screen must still start on page 0 and accept a name.
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, add).setup().recreate().get();
        type(profile, "Park");
        confirm(profile, 1);
    }

    @Test
    public void listMenuAddsDeletesReloadsAndBackAsks() {
        HealthRecord memo = new HealthRecord();
        // User id 1 is the key that the first seeded profile receives.
        memo.userId = "1";
        store.insertLog(memo);
        Activity main = list("Kim");
        menu(main, 0);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), add.getComponent().getClassName());
        // Menu entry 0 opens the same add flow as the add row, with state 3.
        assertEquals(3, add.getIntExtra("profile_state", 0));

        // Profiles seeded behind the screen's back are not shown until menu entry 3 reloads the
        // list.
        seed("Lee", "Park");
        assertEquals("[Kim]", rows(main));
        menu(main, 3);
        assertEquals("[Kim, Lee, Park]", rows(main));
        menu(main, 2);
        assertEquals("[Lee, Park]", rows(main));
        // Deleting a profile also deletes its records.
        assertTrue(store.getLogs("all", "1").isEmpty());

        // Back asks for confirmation, and only the positive answer finishes the screen.
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(10);
        assertTrue(main.isFinishing());
    }
}
