/*
 * Reacts to a tap on a OneSignal notification. It first asks a background task whether the app's
 * own process is in the foreground. If it is, it only sends a local broadcast to MainActivity. If
 * not, it starts MainActivity in a fresh task and then sends the same broadcast. Both paths use
 * the action "MainActivity_Br_Push" with ISFROMNOTI set to true, and ISAPPOPEN tells the receiver
 * which path ran.
 */
package com.syleZo;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.zenrafen.AppData;
import com.zenrafen.MainActivity;

import java.util.List;

public class MyNotificationOpenedHandler implements
		OneSignal.NotificationOpenedHandler {
	/**
	 * Shared across calls to notificationOpened rather than reset on each one.
	 */
	boolean foreground = false;

	@Override
	public void notificationOpened(OSNotificationOpenResult result) {

		try {
			// get() blocks the calling thread until the background check returns. If it throws,
			// foreground keeps its value from the previous call, which is false on the first call.
			foreground = new ForegroundCheckTask().execute(AppData.context).get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (foreground) { // app is in the foreground
			sendBroadCast("MainActivity_Br_Push", AppData.context, true, true);

		} else {
			Intent intent = new Intent(AppData.context, MainActivity.class);
			try {

				intent.putExtra("ISFROMNOTI", true);
				intent.putExtra("ISAPPOPEN", false);
				// The two flags are separate bits, so adding them gives the same value as OR-ing
				// them. Together they start the activity in a new task after clearing any existing
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						+ Intent.FLAG_ACTIVITY_NEW_TASK);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
				// replaces its extras with these, and send() starts the activity at once.
				PendingIntent.getActivity(AppData.context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT).send();

				// App was not in the foreground
				sendBroadCast("MainActivity_Br_Push", AppData.context, true,
						false);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	class ForegroundCheckTask extends
			AsyncTask<Context, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Context... params) {
			// The application context is used so the check does not depend on the context that was
			// passed in.
			final Context context = params[0].getApplicationContext();
			return isAppOnForeground(context);
		}

		/**
		 * The app counts as foreground only when a running process named exactly after the package
		 * has IMPORTANCE_FOREGROUND. A null process list counts as background.
		 */
		private boolean isAppOnForeground(Context context) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
					.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			final String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Exceptions are printed and swallowed, so a failed broadcast never reaches the notification
	 * callback.
	 */
	public void sendBroadCast(String action, Context context, boolean isfromnoti, boolean isappOpen) {
		try {
			Intent i = new Intent(action);
			i.putExtra("ISFROMNOTI", isfromnoti);
			i.putExtra("ISAPPOPEN", isappOpen);
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
