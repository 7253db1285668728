/*
 * Drives the push messaging service with Robolectric and checks the notification it posts. push
 * builds the messaging intent from key/value pairs, starts the service on it, and spins the main
 * looper until the service stops itself, so every check sees a finished message. posted asserts
 * exactly one notification and fetches it by the service's fixed id. tap starts the activity held
 * in the notification's content intent, which is how the launch screen's link handling is reached.
 */
package com.dalriro.bluecareplus.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.dalriro.bluecareplus.AppFlow;
import com.dalriro.bluecareplus.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * The id the service posts under. A second message that reuses it replaces the first instead
     * of adding another.
     */
    private static final int NOTIFICATION_ID = 1010101010;

    /**
     * Delivers a data message as the push client does, an intent to the service, and lets the main
     * looper run (Glide hands its results over there) until the service has handled it and stopped.
     */
    private static void push(String... data) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments come as key, value pairs, so their count must be even.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        FCMMessagingService service =
                Robolectric.buildService(FCMMessagingService.class, intent).create().startCommand(0, 1).get();
        // A ten-second cap makes a message the service never finishes fail the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf()) {
            assertTrue("message not handled", System.currentTimeMillis() < end);
            // Idling the main looper delivers Glide's image results, and the short sleep gives its
            // background loading time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static NotificationManager manager() {
        return (NotificationManager) AppFlow.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private static Notification posted() {
        // Asserting the count first stops a stray extra notification from passing unnoticed.
        assertEquals(1, notifications().getAllNotifications().size());
        return notifications().getNotification(NOTIFICATION_ID);
    }

    /** Taps the notification: starts what its content intent holds. */
    private static Activity tap(Notification notification) {
        // The pending intent is not sent. Its saved intent is started directly, as a tap would
        // start it.
        return AppFlow.start(shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void messagePostsOneNotificationOnTheChannelThatOpensTheLaunchScreen() throws Exception {
        push("title", "Notice", "body", "Measure today");

        Notification notification = posted();
        assertEquals("Notice", shadowOf(notification).getContentTitle());
        assertEquals("Measure today", shadowOf(notification).getContentText());
        // The channel must exist on the manager, not only be named, because from Android 8 a
        // notification on a missing channel is not shown.
        assertNotNull(manager().getNotificationChannel(notification.getChannelId()));
        // Without an image_url there is no big-picture style.
        assertNull(shadowOf(notification).getBigPicture());
        assertTrue(tap(notification) instanceof IntroActivity);
    }

    @Test
    public void imageUrlGivesTheBigPictureStyle() throws Exception {
        // Writes an 8x8 PNG into the app's files so image_url can name a local path instead of a
        // network address.
        File png = new File(AppFlow.context().getFilesDir(), "push.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        push("title", "Notice", "body", "With a picture", "image_url", png.getAbsolutePath());

        Notification notification = posted();
        assertNotNull(shadowOf(notification).getBigPicture());
        assertEquals("Notice", shadowOf(notification).getBigContentTitle());
    }

    @Test
    public void secondMessageReplacesTheFirstAndItsLink() throws Exception {
        // The two links differ so the check below proves the content intent was rebuilt with the
        // second one.
        push("title", "First", "body", "one", "url", "https://example.com/first");
        push("title", "Second", "body", "two", "url", "https://example.com/second");

        Notification notification = posted();
        assertEquals("Second", shadowOf(notification).getContentTitle());
        assertEquals("https://example.com/second",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void tapWithUrlOpensTheLinkInsteadOfRouting() throws Exception {
        push("title", "Notice", "body", "Read more", "url", "https://example.com/news");

        Activity intro = tap(posted());
        // Waits past the launch screen's delay so it has acted on the url.
        AppFlow.idle(1300);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("https://example.com/news"), next.getData());
        // Only the browser intent is started, the usual onward routing never happens, and the
        // launch screen finishes.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void messageWithoutDataPostsNothing() throws Exception {
        // A message with no title or body posts nothing.
        push();

        assertEquals(0, notifications().getAllNotifications().size());
    }
}
