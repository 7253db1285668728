package com.dalriro.bluecareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dalriro.bluecareplus.database.UserDataStore;
import com.dalriro.bluecareplus.health.Preferences;
import com.dalriro.bluecareplus.intro.AgreementActivity;
import com.dalriro.bluecareplus.main.MainActivity;
import com.dalriro.bluecareplus.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static Activity launch() {
        Activity intro = AppFlow.start(AppFlow.launcherIntent());
        AppFlow.idle(1300);
        return AppFlow.follow(intro);
    }

    @Test
    public void firstRunReachesTheConsentScreenWithItsPrivacyText() {
        Activity screen = launch();
        assertTrue(screen instanceof AgreementActivity);
        CharSequence text = ((TextView) screen.findViewById(R.id.tv_person_information)).getText();
        assertTrue(text.toString().contains("device"));
    }

    @Test
    public void consentedRunWithAProfileReachesTheMainScreen() {
        new Preferences(AppFlow.context(), "PREF_NAME_AGREEMENT").putBoolean("IS_AGREEMENT", true);
        UserProfile profile = new UserProfile();
        profile.userKey = "1";
        profile.name = "Kim";
        profile.birthday = "19900101";
        new UserDataStore(AppFlow.context()).insertProfile(profile);

        Activity screen = launch();
        assertEquals(MainActivity.class, screen.getClass());
    }
}
