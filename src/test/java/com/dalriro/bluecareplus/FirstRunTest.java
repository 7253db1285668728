/*
 * Drives the first-run path in Robolectric: the launch screen's routing, the agreement and auth
 * screens, the runtime permission chain, the exit prompt and the restart after a configuration
 * change. Each test starts its screens through AppFlow or Robolectric controllers. It then reads
 * the activity's shadow to see which screen it asked to open next. The helpers next, permit and
 * consent consume started intents in order. Each call must therefore match the start the screen
 * has just made, or the queue falls out of step.
 */
package com.dalriro.bluecareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.TextView;

import com.dalriro.bluecareplus.custom.CustomDialog;
import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.intro.AgreementActivity;
import com.dalriro.bluecareplus.intro.IntroActivity;
import com.dalriro.bluecareplus.profile.ProfileActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Pops the next started intent from the shadow's queue, so a second call after a single start
     * returns null. That is how a test proves that a screen navigated exactly once.
     */
    private static String next(Activity a) {
        Intent started = shadowOf(a).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** Answers the permission dialog that the screen opened last. */
    private static void permit(Activity a, String name, boolean granted) {
        String permission = "android.permission." + name;
        // Fails unless the screen's latest request names this permission first, which pins the
        // order in which the chain asks.
        assertEquals(permission, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the application shadow before the result arrives makes a later permission
        // check agree with the reported answer.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The request runs as a started activity, so the answer is delivered as its result. The
        // extras carry the permission name and the Android grant code, 0 for granted or -1 for
        // denied, under the keys the request-permissions contract reads.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {granted ? 0 : -1}));
    }

    /** Ticks the box, confirms in AuthActivity, reads the location notice. */
    private static Activity consent() {
        Activity agreement = AppFlow.start(new Intent(AppFlow.context(), AgreementActivity.class));
        agreement.findViewById(R.id.cb_person_information).performClick();
        agreement.findViewById(R.id.btn_agreement_confirm).performClick();
        // Confirming with the box ticked opens the auth screen for a result. Its intent is kept so
        // that the result can be matched to that request.
        Intent auth = shadowOf(agreement).getNextStartedActivity();
        Activity authScreen = AppFlow.start(auth);
        authScreen.findViewById(R.id.btn_auth_confirm).performClick();
        // The auth screen's own result code is forwarded unchanged, so whatever it set on confirm
        // drives the agreement screen's next step.
        shadowOf(agreement).receiveResult(auth, shadowOf(authScreen).getResultCode(), null);
        // The positive button of the latest dialog dismisses the location notice, after which the
        // first permission request is pending for permit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(10);
        return agreement;
    }

    @Test
    public void launchSeedsFoodsOnceSubscribesTopicsAndRoutes() {
        // With no stored agreement the launch routes to the agreement screen. By this point the
        // first launch has already filled the food table and subscribed to both topics.
        assertTrue(AppFlow.launch() instanceof AgreementActivity);
        UserDataStore store = new UserDataStore(AppFlow.context());
        int foods = store.getAllFoods().size();
        assertTrue(foods > 0);
        assertEquals("[notice, test]", FirebaseMessaging.getInstance().getSubscribedTopics().toString());

        // Storing the agreement flag under the preference names the app reads makes the second
        // launch skip consent.
        new Preferences(AppFlow.context(), "PREF_NAME_AGREEMENT").putBoolean("IS_AGREEMENT", true);
        assertTrue(AppFlow.launch() instanceof ProfileActivity);
        // The unchanged count shows that a second launch does not seed the foods again.
        assertEquals(foods, store.getAllFoods().size());
    }

    @Test
    public void leavingTheLaunchScreenHoldsItsRoutingUntilItReturns() {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, AppFlow.launcherIntent()).setup();
        // While the screen is paused, the same wait that would normally route it leaves nothing
        // started.
        intro.pause();
        AppFlow.idle(1300);
        assertNull(next(intro.get()));
        intro.resume();
        AppFlow.idle(1300);
        // The routing fires once after resume, and the following null shows it did not fire twice.
        assertEquals(AgreementActivity.class.getName(), next(intro.get()));
        assertNull(next(intro.get()));
    }

    @Test
    public void consentAsksEachPermissionInTurn() {
        Activity unchecked = AppFlow.launch();
        // Confirming with the box unticked only shows the alert toast and opens nothing.
        unchecked.findViewById(R.id.btn_agreement_confirm).performClick();
        assertEquals(unchecked.getString(R.string.agreement_alert), ShadowToast.getTextOfLatestToast());
        assertNull(next(unchecked));

        Activity denied = consent();
        // Refusing location ends consent: the screen shows its cancel toast and finishes without
        // opening anything.
        permit(denied, "ACCESS_COARSE_LOCATION", false);
        assertEquals(denied.getString(R.string.location_access_cancel_message), ShadowToast.getTextOfLatestToast());
        assertNull(next(denied));
        assertTrue(denied.isFinishing());

        Activity interrupted = consent(); // the request comes back with no answer
        // A cancelled result with no data also finishes the screen, just as a refusal does.
        shadowOf(interrupted).receiveResult(shadowOf(interrupted).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(interrupted.isFinishing());

        Activity agreement = consent();
        permit(agreement, "ACCESS_COARSE_LOCATION", true);
        // A refused storage permission does not stop the chain, so only location is required. The
        // camera is asked next, and then the profile screen opens.
        permit(agreement, "READ_EXTERNAL_STORAGE", false);
        permit(agreement, "CAMERA", true);
        assertEquals(ProfileActivity.class.getName(), next(agreement));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanTextAndBackAsksBeforeExiting() {
        Activity agreement = AppFlow.launch();
        assertTrue(((TextView) agreement.findViewById(R.id.tv_person_information)).getText().toString().startsWith("개인정보"));
        agreement.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle(10);
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void configurationChangeRestartsFromTheIntroScreen() {
        AlarmManager alarms = AppFlow.context().getSystemService(AlarmManager.class);
        // Flipping the orientation of this screen must schedule an alarm whose pending intent
        // reopens the intro screen, and must finish the current screen.
        ActivityController<CustomDialog> screen = Robolectric.buildActivity(CustomDialog.class).setup();
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = 3 - turned.orientation; // portrait <-> landscape
        screen.configurationChange(turned);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }
}
