package com.zenrafen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The push service's side of J16, for the tests and the start tool: delivers a OneSignal push to
 * the app as the push service does, and taps a notification the app shows, as its user does.
 */
public class Push {

    /** A push with this title and text, under a new OneSignal notification id. */
    public static void receive(String title, String text) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("custom", "{\"i\":\"" + UUID.randomUUID() + "\"}")
                .putExtra("title", title)
                .putExtra("alert", text));
    }

    /** The notifications showing, oldest first. */
    public static List<Notification> showing() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the newest notification. */
    public static void tap() throws PendingIntent.CanceledException {
        List<Notification> showing = showing();
        showing.get(showing.size() - 1).contentIntent.send();
    }
}
