package com.dalriro.bluecareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dalriro.bluecareplus.intro.AgreementActivity;
import com.dalriro.bluecareplus.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstRunReachesTheConsentScreenWithItsPrivacyText() {
        Activity screen = AppFlow.launch();
        assertTrue(screen instanceof AgreementActivity);
        CharSequence text = ((TextView) screen.findViewById(R.id.tv_person_information)).getText();
        assertTrue(text.toString().contains("device"));
    }

    @Test
    public void consentedRunWithAProfileReachesTheMainScreen() {
        AppFlow.consentedProfile("1");

        Activity screen = AppFlow.launch();
        assertEquals(MainActivity.class, screen.getClass());
    }
}
