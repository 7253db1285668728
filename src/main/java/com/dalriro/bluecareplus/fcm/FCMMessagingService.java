/*
 * Turns Firebase Cloud Messaging data payloads into a system notification. onMessageReceived reads
 * the title, body, url and image_url keys and passes them to showNotification. showNotification
 * builds a notification that opens IntroActivity, carrying the url as an extra when one is given.
 * When an image_url is present, it downloads that image for a big-picture layout.
 */
package com.dalriro.bluecareplus.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalriro.bluecareplus.R;
import com.dalriro.bluecareplus.intro.IntroActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.ExecutionException;

public class FCMMessagingService extends FirebaseMessagingService {

    /**
     * Serves as the notify id and, as text, as the channel id. Nothing reassigns it, so each new
     * push replaces the notification still showing instead of stacking beside it.
     */
    int notificationId = 1010101010;

    private void showNotification(String title, String body, String url, String image_url) {
        Intent intent = new Intent(this, IntroActivity.class);
        // With CLEAR_TOP, any activities above an existing IntroActivity in the task are finished
        // when the notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //push 클릭 시 url 연결 처리
        if(url != null && !url.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtras(bundle);
        }

        // Request code is always 0. FLAG_ONE_SHOT lets the PendingIntent be fired only once, and
        // FLAG_UPDATE_CURRENT gives a replacing message its own url.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = String.valueOf(notificationId);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setColor(ContextCompat.getColor(this, R.color.profile_image_bg))
                        .setContentTitle(title)
                        .setContentText(body)
                        ;

        //이미지 처리 시 bigpicture로
        if(image_url != null && !image_url.isEmpty()) {
            try {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(notificationBuilder);

                // Caching is off in memory and on disk, so every push downloads its image afresh.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .centerCrop();

                // submit().get() blocks until Glide has decoded the bitmap or failed.
                // FirebaseMessagingService calls onMessageReceived off the main thread, which
                // allows the wait.
                Bitmap bmp = Glide.with(this).asBitmap().load(image_url)
                        .apply(options)
                        .submit().get();

                bigPictureStyle.bigPicture(bmp)
                        .setBigContentTitle(title)
                        .bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setSummaryText(body);

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The vibration array alternates wait and vibrate durations in milliseconds, starting with
        // a wait. Auto-cancel dismisses the notification once tapped.
        notificationBuilder.setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000,1000,1000,1000,1000});


        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification needs a channel, and creating one whose id already
        // exists makes no duplicate. On those versions the channel's importance governs sound and
        // vibration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(channel);
        }


        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Only messages with a non-empty data map produce a notification. A missing key arrives as
     * null, which showNotification handles for url and image_url.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("devlog", "remoteMessage::" + remoteMessage.getData());
        if(remoteMessage.getData().size() > 0) {
            showNotification(remoteMessage.getData().get("title"),
                    remoteMessage.getData().get("body"),
                    remoteMessage.getData().get("url"),
                    remoteMessage.getData().get("image_url"));
        }
    }



}
