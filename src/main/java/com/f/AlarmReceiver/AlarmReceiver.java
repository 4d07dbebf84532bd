/*
 * Lets a Unity game schedule local reminder notifications and open store links through the Android
 * platform, with every static helper working from `UnityPlayer.currentActivity`. The two alarm
 * starters put a ticker, title and text into an explicit broadcast back to this receiver and hand
 * it to `AlarmManager` as a one-shot wall-clock wakeup. When the alarm fires, `onReceive` reads
 * those extras and posts an auto-cancelling notification that opens the Unity activity. The
 * remaining helpers return the device's secure Android ID or open a URL, preferring the store app
 * when it is installed.
 */
package com.f.AlarmReceiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver
{
	public AlarmReceiver()
	{
		super();
	}

	public static String getUniqueID()
	{
		return Settings.Secure.getString(UnityPlayer.currentActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void openPlayStore(String a_url)
	{
		Activity l_activity = UnityPlayer.currentActivity;
		Intent l_intent = null;
		try
		{
			 // `getApplicationInfo` throws `NameNotFoundException` when the store package is
			 // absent, so that case and the `null` launch intent both end in the catch block with
			 // a plain view intent for the URL.
			 if (l_activity.getPackageManager().getApplicationInfo("com.android.vending", 0).packageName.equals("com.android.vending"))
			 {
				 // getLaunchIntentForPackage can return null even when the package exists; that too
				 // falls through to the plain intent.
				 l_intent = l_activity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
				 if (l_intent == null) throw new PackageManager.NameNotFoundException();
				 // Turning the store's launch intent into a browsable view of the URL makes the
				 // store app itself handle the link instead of a chooser or browser.
				 l_intent.setAction(Intent.ACTION_VIEW);
				 l_intent.addCategory(Intent.CATEGORY_BROWSABLE);
				 l_intent.setData(Uri.parse(a_url));
			 }
			 else
			 {
				 l_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(a_url));
			 }
		}
		catch(PackageManager.NameNotFoundException e)
		{
			 l_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(a_url));
		}
		l_activity.startActivity(l_intent);
	}

	public static void startActionPointAlarm(String a_tickerName, int a_requestCode, String a_contentTitle, String a_contentText, int a_delay)
	{
		Activity l_activity = UnityPlayer.currentActivity;
		Log.i("Unity", "startActionPointAlarm...");
		// The alarm time is wall-clock now plus `a_delay` seconds, e.g. a delay of 3600 gives now
		// + 3,600,000 ms, which `RTC_WAKEUP` uses to wake the device if it is asleep.
		Calendar l_calendar = Calendar.getInstance();
		l_calendar.add(Calendar.SECOND, a_delay);
		long l_time = l_calendar.getTimeInMillis();

		Log.i("Unity", "alarm time +"+ a_delay);
		AlarmManager l_am = (AlarmManager)l_activity.getSystemService(Context.ALARM_SERVICE);
		// The explicit target makes the alarm come back to this class, and the keys `name`,
		// `title` and `label` must match those read in `onReceive`.
		Intent l_intent = new Intent(l_activity, AlarmReceiver.class);

		l_intent.putExtra("name", a_tickerName);
		l_intent.putExtra("title", a_contentTitle);
		l_intent.putExtra("label", a_contentText);

		// A second call with the same request code matches this `PendingIntent`, so
		// `FLAG_UPDATE_CURRENT` swaps in the new extras and the cancel drops the earlier alarm,
		// leaving only the latest time.
		PendingIntent l_pintent = PendingIntent.getBroadcast(l_activity, a_requestCode, l_intent, PendingIntent.FLAG_UPDATE_CURRENT);
		l_am.cancel(l_pintent);
		l_am.set(AlarmManager.RTC_WAKEUP, l_time, l_pintent);
	}

	/**
	 * Schedules the same kind of alarm as `startActionPointAlarm`, differing only in that it does
	 * not cancel first.
	 */
	public static void startFreePurchaseAlarm(String a_tickerName, int a_requestCode, String a_contentTitle, String a_contentText, int a_delay)
	{
		Activity l_activity = UnityPlayer.currentActivity;
		Log.i("Unity", "startFreePurchaseAlarm...");
		Calendar l_calendar = Calendar.getInstance();
		l_calendar.add(Calendar.SECOND, a_delay);
		long l_time = l_calendar.getTimeInMillis();

		Log.i("Unity", "alarm time +"+ a_delay);
		AlarmManager l_am = (AlarmManager)l_activity.getSystemService(Context.ALARM_SERVICE);
		Intent l_intent = new Intent(l_activity, AlarmReceiver.class);

		l_intent.putExtra("name", a_tickerName);
		l_intent.putExtra("title", a_contentTitle);
		l_intent.putExtra("label", a_contentText);

		PendingIntent l_pintent = PendingIntent.getBroadcast(l_activity, a_requestCode, l_intent, PendingIntent.FLAG_UPDATE_CURRENT);
		l_am.set(AlarmManager.RTC_WAKEUP, l_time, l_pintent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("Unity", "Alarm Recieved!");
		NotificationManager l_nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle l_bundle = intent.getExtras();
		Class<?> l_clsActivity;
		try
		{
			// The activity class is looked up by name at run time; if it cannot be loaded, the
			// receiver logs the error and posts nothing.
			l_clsActivity = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerNativeActivity");
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return;
		}

		// `getIdentifier` returns 0 when no drawable with this name exists in the app's package.
		int l_icon = context.getResources().getIdentifier("ic_stat_push_icon", "drawable", context.getPackageName());
		// API level 11 and above use `Notification.Builder`; older levels fall back to the legacy
		// constructor and `setLatestEventInfo`.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			// The fixed ID 10009 means each alarm replaces the notification shown by the previous
			// one rather than adding another.
			PendingIntent l_pIntent = PendingIntent.getActivity(context, 10009, new Intent(context, l_clsActivity), 0);
			Notification.Builder l_nb = new Notification.Builder(context);
			l_nb.setContentTitle((String) l_bundle.get("title"));
			l_nb.setContentText((String) l_bundle.get("label"));
			l_nb.setTicker((String) l_bundle.get("name"));
			l_nb.setSmallIcon(l_icon);
			l_nb.setContentIntent(l_pIntent);
			Notification l_notification = l_nb.build();
			// `FLAG_AUTO_CANCEL` removes the notification once the user taps it.
			l_notification.flags |= Notification.FLAG_AUTO_CANCEL;

			l_nm.notify(10009, l_notification);
		}
		else
		{
			Notification l_notification = new Notification(l_icon, (String) l_bundle.get("name"), System.currentTimeMillis());
			PendingIntent l_pIntent = PendingIntent.getActivity(context, 10009, new Intent(context, l_clsActivity), 0);
			l_notification.setLatestEventInfo(context, (String) l_bundle.get("title"), (String) l_bundle.get("label"), l_pIntent);
			l_notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Log.i("Unity", "2222 notify(10009) with "+ l_bundle.get("title") +", "+ l_bundle.get("label"));
			// This path posts under the tag `aaa`, so it is a separate slot from the untagged ID
			// 10009 used above.
			l_nm.notify("aaa",10009, l_notification);
		}
	}
}
