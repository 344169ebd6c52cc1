/*
 * Intercepts each incoming OneSignal notification before it is shown. When MainActivity's static
 * flag reports that it is in the foreground, the notification only triggers a local broadcast and
 * nothing is displayed. Otherwise it is displayed with an extender that sets the accent colour and
 * small icon. Returning true tells OneSignal not to show its default notification, so the only
 * display is the one made here.
 */
package com.syleZo;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.zenrafen.AppData;
import com.zenrafen.MainActivity;
import com.zenrafen.R;

import java.math.BigInteger;

public class OneSignalListenerService extends NotificationExtenderService {

	@Override
	protected boolean onNotificationProcessing(
			OSNotificationReceivedResult notification) {
		OverrideSettings overrideSettings = new OverrideSettings();

		BitmapFactory.decodeResource(this.getResources(),
				R.mipmap.ic_launcher);

		// "FFFF8631" parsed as hex gives 0xFFFF8631: opaque orange.
		overrideSettings.extender = new NotificationCompat.Extender() {
			@Override
			public NotificationCompat.Builder extend(
					NotificationCompat.Builder builder) {
				// Sets the background notification color to Orange on Android
				// 5.0+ devices.
				return builder
						.setColor(
								new BigInteger("FFFF8631", 16).intValue())
						.setSmallIcon(getNotificationIcon());
			}
		};
		if (MainActivity.isInForeGroundActivity) {
			sendBroadCast("MainActivity_Br_Push", AppData.context, true);
		} else {
			// Display notification normally
			displayNotification(overrideSettings);
			Log.d("OneSignalExample",
					"Notification displayed with id: "
							+ notification.payload.toJSONObject()
							.toString());
		}

		return true;
	}

	private int getNotificationIcon() {
		// From Lollipop on, the monochrome status-bar drawable is used. Older versions get the
		// full launcher icon.
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

		return useWhiteIcon ? R.drawable.ic_stat_onesignal_default
				: R.mipmap.ic_launcher;
	}

	/**
	 * Unlike the tap handler's broadcast, this one carries no ISAPPOPEN extra, so receivers
	 * reading it get their own default.
	 */
	public void sendBroadCast(String action, Context context, boolean isfromnoti) {
		try {
			Intent i = new Intent(action);
			i.putExtra("ISFROMNOTI", isfromnoti);
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
