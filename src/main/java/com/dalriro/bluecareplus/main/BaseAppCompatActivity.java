/*
 * Base activity that, when a configuration change is delivered to it, schedules the intro screen
 * to start shortly afterwards and closes this task's activities, so the app comes back from its
 * first screen.
 */
package com.dalriro.bluecareplus.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalriro.bluecareplus.intro.IntroActivity;

public class BaseAppCompatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // restart the app from the intro screen on any configuration change
        Intent mStartActivity = new Intent(this, IntroActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with this request code, so only
        // the newest restart is scheduled.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and fires 100 ms from now, giving finishAffinity time to close
        // the current activities first.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        finishAffinity();

        super.onConfigurationChanged(newConfig);
    }

}
