/*
 * Drives the launch path: after each 1.5 s of idle time it asks AppFlow for the screen the current
 * one opened, stops when there is none, then prints the final screen's texts.
 */
package com.dalriro.bluecareplus;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app in its host (README: "Start the app"): Robolectric starts the manifest's launcher
 * activity as a phone would, lets its posted routing run, follows the screens it opens, and prints
 * the activity it reaches with that screen's visible texts. Not a test: surefire runs it only when
 * asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity screen = AppFlow.start(AppFlow.launcherIntent());
        System.out.println("Started: " + screen.getClass().getName());
        while (true) {
            // The wait gives delayed routing time to open the next screen before it is looked for.
            AppFlow.idle(1500);
            Activity next = AppFlow.follow(screen);
            if (next == null) break;
            screen = next;
            System.out.println("Opened:  " + screen.getClass().getName());
        }
        System.out.println("Reached: " + screen.getClass().getName());
        for (String text : AppFlow.visibleTexts(screen)) System.out.println("  | " + text);
    }
}
