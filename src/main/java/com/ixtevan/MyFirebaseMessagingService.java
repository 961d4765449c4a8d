/*
 * Turns each incoming push message into a system notification and an in-app broadcast, but only
 * when a user id is stored. onMessageReceived reads title, message and ntype from the data
 * payload. It passes the joined text and the type to sendNotification and sends the same three
 * fields in a broadcast limited to this package. sendNotification builds a notification whose tap
 * reopens MainActivity with the type, and getNotificationIcon picks the small icon and accent
 * color by platform level.
 */
package com.ixtevan;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixtevan.utils.Constant;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

@SuppressWarnings("deprecation")
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String TAG = "FCM Service";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{

		// MODE_PRIVATE: only this app reads these preferences.
		SharedPreferences settings = getApplicationContext().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		// An empty default makes a missing key behave the same as a logged-out user, so nothing
		// below runs.
		String user_id = settings.getString(Constant.USER_ID, "");

		// Messages are only handled for a logged in user
		if (!user_id.equalsIgnoreCase(""))
		{
			System.out.println("FCM ServiceFrom: " + remoteMessage.getFrom());
			System.out.println("FCM Service... DATA : " + remoteMessage.getData().toString());

			// Values come only from the data payload; the notification part of a RemoteMessage is
			// not read here.
			String title =  remoteMessage.getData().get("title");
			String message =  remoteMessage.getData().get("message");
			String type =  remoteMessage.getData().get("ntype");

			System.out.println("FCM Service... title: " + title);
			System.out.println("FCM Service... message: " + message);
			System.out.println("FCM Service... type: " + type);

			// Both branches post a system notification and broadcast the same action to this app
			// alone. Only the log line differs.
			if (!Dr32cApp.isActivityVisible())
			{
				System.out.println("FCM Service... App is in background");

				// Receivers get the type under notification_type, a different key from the ntype
				// used in the push data.
				final Intent mIntent = new Intent("SEND_NOTIFICATION_BROADCAST");
				mIntent.putExtra("title", title);
				mIntent.putExtra("message", message);
				mIntent.putExtra("notification_type", type);
				mIntent.setPackage(getPackageName());

				// Title and message travel as one body string joined by a newline; the
				// notification's own title is the app name.
				sendNotification(title + "\n" + message,type);
				sendBroadcast(mIntent);
			}
			else
			{
				System.out.println("FCM Service... App is in foreground");

				final Intent mIntent = new Intent("SEND_NOTIFICATION_BROADCAST");
				mIntent.putExtra("title", title);
				mIntent.putExtra("message", message);
				mIntent.putExtra("notification_type", type);
				mIntent.setPackage(getPackageName());

				sendNotification(title + "\n" + message, type);
				sendBroadcast(mIntent);
			}
		}
	}

	/**
	 * Posts one notification per call, using messageBody as both the collapsed text and the
	 * expanded big text, while type travels only inside the tap intent. The id masks the clock to
	 * its low 28 bits, so the int cast is never negative and ids range from 0 to 268435455.
	 */
	private void sendNotification(String messageBody, String type)
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Time based id so that every notification is shown separately
		int notificationId = (int) (System.currentTimeMillis() & 0xfffffffL);

		Intent mIntent = new Intent(this, MainActivity.class);
		mIntent.putExtra("isFromNotification", true);
		mIntent.putExtra("intentNotificationType",type);
		// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task instead of stacking
		// a new one, and that instance receives these extras through onNewIntent.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The notification id is the request code, so each notification keeps its own
		// PendingIntent and a tap opens MainActivity with that notification's type.
		PendingIntent contentIntent =  PendingIntent.getActivity(this, notificationId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
				.setSound(defaultSoundUri)
				.setContentText(messageBody);

		// The icon is chosen after the builder exists because getNotificationIcon may also set the
		// builder's accent color.
		mBuilder.setSmallIcon(getNotificationIcon(mBuilder));
		// Auto-cancel removes the notification once the user taps it.
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);

		notificationManager.notify(notificationId, mBuilder.build());
	}

	private boolean isAppIsInBackground(Context context)
	{
		boolean isInBackground = true;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
		{
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();

			for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses)
			{
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					for (String activeProcess : processInfo.pkgList)
					{
						if (activeProcess.equals(context.getPackageName()))
						{
							isInBackground = false;
						}
					}
				}
			}
		}
		else
		{
			List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

			ComponentName componentInfo = taskInfo.get(0).topActivity;

			if (componentInfo.getPackageName().equals(context.getPackageName()))
			{
				isInBackground = false;
			}
		}
		return isInBackground;
	}

	/**
	 * Returns the small-icon resource and may also set the builder's accent color. Levels 21 and
	 * 22 get appcolor. Because 22 is matched before the greater-than test, only 23 and above reach
	 * bg_color. Below 21 no color is set and the icon becomes ic_appicon. Example: on level 26 the
	 * first two tests fail and 26 > 21 holds, so bg_color is set and ic_nitification_black is
	 * returned.
	 */
	private int getNotificationIcon(NotificationCompat.Builder notificationBuilder)
	{
		int iconId = R.drawable.ic_nitification_black;

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
		{
			notificationBuilder.setColor(getResources().getColor(R.color.appcolor));
		}
		else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			notificationBuilder.setColor(getResources().getColor(R.color.appcolor));
		}
		else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
		{
			notificationBuilder.setColor(getResources().getColor(R.color.bg_color));
		}
		else
		{
			iconId = R.drawable.ic_appicon;
		}
		return iconId;
	}
}
