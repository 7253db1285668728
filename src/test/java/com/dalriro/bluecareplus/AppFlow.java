/*
 * Helpers for Robolectric tests that drive real activities. launch starts the launcher activity,
 * advances the main looper 1300 ms so delayed work can run, then starts whatever activity was
 * requested. consentedProfile stores the agreement flag and a profile, so tests can set up state
 * before launching. start builds activities through the full setup lifecycle, and visibleTexts
 * walks the view tree to read the screen as a person would.
 */
package com.dalriro.bluecareplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.model.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the app in Robolectric the way a phone does: start an intent, let time pass, follow. */
public final class AppFlow {
    private AppFlow() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher intent that the manifest declares. */
    public static Intent launcherIntent() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /** Launches the app as a phone would and returns the screen its delayed routing opens. */
    public static Activity launch() {
        // The intro activity is only needed as the source for follow.
        Activity intro = start(launcherIntent());
        // Runs main-looper work that is posted or delayed by up to 1300 ms.
        idle(1300);
        // Null when the intro started nothing within that time.
        return follow(intro);
    }

    /** Stores what a person who consented earlier entered: a man "Kim", born 1990-01-01, 170 cm. */
    public static UserProfile consentedProfile(String key) {
        // The agreement flag and the profile are both written through the app's own storage
        // classes.
        new Preferences(context(), "PREF_NAME_AGREEMENT").putBoolean("IS_AGREEMENT", true);
        UserProfile profile = new UserProfile();
        profile.userKey = key;
        profile.name = "Kim";
        profile.gender = "1";
        profile.birthday = "19900101";
        profile.height = "170";
        profile.targetWeight = "60";
        new UserDataStore(context()).insertProfile(profile);
        return profile;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // Throws NullPointerException for an intent with no component; follow checks for that
            // before calling.
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible, so the activity is on
            // screen and ready for visibleTexts.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that the intent names but that is absent from the test classpath fails the
            // test.
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run the given time, as posted and delayed work would on a phone. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that {@code from} started last, or returns null when it started none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        return start(next);
    }

    /** The texts of the views a person sees on the activity's screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Views that are invisible or gone are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out.
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, which matches top to bottom only where layouts stack
            // their children in order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
