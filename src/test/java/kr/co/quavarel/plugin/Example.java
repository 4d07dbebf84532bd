/*
 * A runnable walk-through of the plug-in that prints its results instead of asserting them. It
 * reads the device id, opens the store, then fires each scheduled alarm in time order and prints
 * the notification it posts. Last, it asks an HTTPS bonus server for a code. The server must
 * already listen on localhost at the port in system property bonus.port (default 8443). The code
 * comes from bonus.code (default WELCOME).
 */
package kr.co.quavarel.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import com.f.AlarmReceiver.AlarmReceiver;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The game's part, played once through the plug-in's own classes: see the README's command. */
@RunWith(HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Example
{
	@Test
	public void play()
	{
		Activity l_game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).create().get();
		// Robolectric's device holds no ANDROID_ID until one is set.
		Settings.Secure.putString(l_game.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
		System.out.println("getUniqueID: " + AlarmReceiver.getUniqueID());
		AlarmReceiver.openPlayStore("market://details?id=com.f.game");
		Intent l_started = shadowOf(l_game).getNextStartedActivity();
		System.out.println("openPlayStore started: " + l_started.getAction() + " " + l_started.getDataString());

		AlarmReceiver.startActionPointAlarm("AP full", 1, "Action points", "Your action points are full", 5);
		AlarmReceiver.startFreePurchaseAlarm("Free", 2, "Free purchase", "A free purchase is ready", 10);
		ShadowAlarmManager l_alarms = shadowOf((AlarmManager) l_game.getSystemService(Activity.ALARM_SERVICE));
		// fireAlarm takes the alarm off the schedule, so the loop ends once both alarms, due at 5
		// s and 10 s, have fired.
		for (ScheduledAlarm l_alarm; (l_alarm = l_alarms.peekNextScheduledAlarm()) != null; )
		{
			// Android's clock reaches the alarm, which fires and posts notification 10009.
			SystemClock.setCurrentTimeMillis(l_alarm.triggerAtTime);
			l_alarms.fireAlarm(l_alarm);
			shadowOf(l_game.getMainLooper()).idle();
			Notification l_posted = shadowOf((NotificationManager) l_game.getSystemService(Activity.NOTIFICATION_SERVICE)).getNotification(10009);
			System.out.println("notification: " + shadowOf(l_posted).getContentTitle() + " / " + shadowOf(l_posted).getContentText() + " / " + l_posted.tickerText);
		}

		// Debug mode makes the plug-in's YLog.d lines show in the output; it stays on for the rest
		// of the JVM.
		YtopApi.setDebugMode(true);
		// Host, path, tokens and method for the request, in the app key JSON that isBonusEnabled
		// takes.
		String l_appKey = "{\"host\":\"localhost:" + System.getProperty("bonus.port", "8443")
				+ "\",\"url\":\"/v1/bonus\",\"access_token\":\"acc3ss\",\"method\":\"put\",\"secret_token\":\"s3cret\"}";
		System.out.println("isBonusEnabled: " + YtopApi.isBonusEnabled(l_appKey, System.getProperty("bonus.code", "WELCOME")));
		// Both values are left by the isBonusEnabled call just above, so they must be read after
		// it.
		System.out.println("getResMsg: " + YtopApi.getResMsg() + "\ngetErr: " + YtopApi.getErr());
	}
}
