/*
 * Robolectric tests that call AlarmReceiver's static methods and check what lands on the Android
 * side. Before each test, startGame creates the Unity activity stub, so every call acts through a
 * live activity. The alarm tests read the schedule through ShadowAlarmManager, fire alarms by hand
 * and read the notification with id 10009. The store tests read the intent the activity started,
 * and the last test checks the ANDROID_ID lookup.
 */
package com.f.AlarmReceiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest
{
	/**
	 * Market URI handed to openPlayStore; every store test expects it back as the started intent's
	 * data.
	 */
	private static final String URL = "market://details?id=com.f.game";
	private Activity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void startGame()
	{
		// As Unity does on start: its activity is created and becomes UnityPlayer.currentActivity.
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).create().get();
		// Shadow of the activity's AlarmManager, through which the tests list, peek at and fire
		// the alarms AlarmReceiver scheduled.
		alarms = shadowOf((AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE));
	}

	/**
	 * Fires one alarm and returns notification 10009, or null if nothing was posted under that id.
	 */
	private Notification fire(ScheduledAlarm a_alarm)
	{
		alarms.fireAlarm(a_alarm);
		// The broadcast from fireAlarm reaches its receiver only when the main looper runs, so
		// without idle() no notification would exist yet.
		shadowOf(activity.getMainLooper()).idle();
		return shadowOf((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE)).getNotification(10009);
	}

	@Test
	public void actionPointAlarmReplacesItselfAndPostsTheNotification()
	{
		// The last argument is taken as seconds, so 60 means 60000 ms, and the trigger time must
		// fall between now+60000 taken before the calls and now+60000 taken after them.
		long l_before = System.currentTimeMillis() + 60000;
		AlarmReceiver.startActionPointAlarm("AP low", 5, "Old", "Old", 60);
		AlarmReceiver.startActionPointAlarm("AP full", 5, "Action points", "Come back!", 60);
		// Both calls pass id 5, so the second alarm replaces the first and only one is left.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm l_alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, l_alarm.type);
		assertTrue(l_alarm.triggerAtTime >= l_before && l_alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

		Notification l_notification = fire(l_alarm);
		assertEquals("Action points", shadowOf(l_notification).getContentTitle().toString());
		assertEquals("Come back!", shadowOf(l_notification).getContentText().toString());
		// The first argument becomes the ticker, and the title and text come from the second call,
		// not the replaced one.
		assertEquals("AP full", l_notification.tickerText.toString());
		int l_icon = activity.getResources().getIdentifier("ic_stat_push_icon", "drawable", activity.getPackageName());
		// getIdentifier gives 0 for a missing drawable, so this check stops the next assert from
		// passing on 0 == 0.
		assertNotEquals(0, l_icon);
		assertEquals(l_icon, l_notification.icon);
		assertNotEquals(0, l_notification.flags & Notification.FLAG_AUTO_CANCEL);
		// Tapping the notification must reopen the Unity activity.
		Intent l_tap = shadowOf(l_notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerNativeActivity.class.getName(), l_tap.getComponent().getClassName());
	}

	/**
	 * Ids 1, 2 and 1: the third call replaces the first, leaving two alarms at 30 s and 90 s. The
	 * 30 s alarm fires first and carries the newer ticker, "free".
	 */
	@Test
	public void freePurchaseAlarmsAddUpAndPostTheNotification()
	{
		AlarmReceiver.startFreePurchaseAlarm("old", 1, "Free purchase", "Ready", 30);
		AlarmReceiver.startFreePurchaseAlarm("free", 2, "Free purchase", "Ready", 90);
		AlarmReceiver.startFreePurchaseAlarm("free", 1, "Free purchase", "Ready", 30);
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals("free", fire(alarms.peekNextScheduledAlarm()).tickerText.toString());
	}

	/**
	 * Shared checks for every openPlayStore call: an ACTION_VIEW intent carrying URL as its data.
	 */
	private Intent openPlayStore()
	{
		AlarmReceiver.openPlayStore(URL);
		Intent l_started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, l_started.getAction());
		assertEquals(Uri.parse(URL), l_started.getData());
		return l_started;
	}

	@Test
	public void openPlayStoreUsesTheStoreAppWhenInstalled()
	{
		String l_store = "com.android.vending";
		shadowOf(activity.getPackageManager()).addPackage(l_store);
		// A launcher entry for the package gives the PackageManager a launch intent for it, which
		// a bare addPackage does not.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(l_store),
				ShadowResolveInfo.newResolveInfo("Store", l_store, l_store + ".Main"));
		Intent l_started = openPlayStore();
		assertTrue(l_started.hasCategory(Intent.CATEGORY_BROWSABLE));
		// Expected only with the store present: a BROWSABLE category and a component in the store
		// package.
		assertEquals(l_store, l_started.getComponent().getPackageName());
	}

	@Test
	public void openPlayStoreFallsBackToPlainViewWithoutTheStore()
	{
		Intent l_started = openPlayStore();
		assertNull(l_started.getCategories());
		assertNull(l_started.getComponent());
		// Installed, but without a launch intent.
		shadowOf(activity.getPackageManager()).addPackage("com.android.vending");
		// An installed store with no launcher entry still yields the plain intent with no
		// component.
		assertNull(openPlayStore().getComponent());
	}

	@Test
	public void getUniqueIDReturnsTheAndroidId()
	{
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
		assertEquals("5e1f2a3b4c5d6e7f", AlarmReceiver.getUniqueID());
	}
}
