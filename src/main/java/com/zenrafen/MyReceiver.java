/*
 * Posts one notification for each broadcast, built from its "point" and "title" extras. It first
 * creates the channel on Android 8 and later. A tap starts MainActivity with ISFROMNOTI set. The
 * request code and the notification id both come from the current time, so each alarm adds its own
 * notification instead of replacing the previous one.
 */
package com.zenrafen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The earn alarm set by EarnRewards: tells the user, by a notification, the PeliPOINTS ("point")
 * credited for the task ("title"). A tap opens the app.
 */
public class MyReceiver extends BroadcastReceiver {

    static final String CHANNEL_ID = "pelipoints";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra appears as the word "null" in the text, because of string concatenation.
        String point = intent.getStringExtra("point");
        String title = intent.getStringExtra("title");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need a channel before posting. Creating the same id again keeps
            // the existing channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "PeliPOINTS", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("ISFROMNOTI", true);
        // NEW_TASK is required to start an activity from a receiver's non-activity context.
        // CLEAR_TOP closes whatever sits above an existing MainActivity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // On Android 6 and later the wrapped intent is made immutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        // The millisecond time is cut to an int, which gives a new request code on each alarm, so
        // earlier pending intents are not overwritten by FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), open, flags);

        String text = "You earned " + point + " PeliPOINTS for \"" + title + "\".";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle("PeliPOINTS earned")
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
