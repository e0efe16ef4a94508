/*
 * Tests NightClock under Robolectric from the outside. The local time is fixed by swapping the
 * default time zone, system events arrive as broadcasts delivered by idling the main looper, menu
 * items are clicked by id, and touches are dispatched as raw MotionEvents. Persistence is checked
 * by stopping one activity and starting another. Colour, font and ring mute live in the
 * NightClock.PREFS_NAME file, and the on/off flags in the default preferences. The zone is
 * JVM-wide, so it is restored after each test.
 */
package com.ixdevex.digital.clock.night.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NightClockTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default preferences hold the flags that the advanced settings edit.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final TimeZone savedZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/** Sets the default zone so that the local time now reads hour:minute and 30 seconds. */
	private static void setLocalTime(int hour, int minute) {
		// Milliseconds into the local day; at 0:07 this is (7 × 60 + 30) × 1000 = 450000. The
		// extra 30 s keeps the minute from turning while the test runs.
		long wanted = ((hour * 60 + minute) * 60 + 30) * 1000L;
		// The offset is the wanted time of day minus how far now is into the UTC day, so the local
		// time of day equals the wanted time.
		TimeZone.setDefault(new SimpleTimeZone((int) (wanted - System.currentTimeMillis() % 86400000L), "test"));
	}

	private static ActivityController<NightClock> start() {
		return Robolectric.buildActivity(NightClock.class).setup();
	}

	private static TextView line(NightClock clock, int id) {
		return (TextView) clock.findViewById(id);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues the intent; idling delivers it to the activity's receivers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the position matter
		// here.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void twelveHourClockShowsZeroAsTwelveAndFollowsAZoneChange() {
		ShadowSettings.set24HourTimeFormat(false);
		setLocalTime(0, 7);
		NightClock clock = start().get();
		// Hour 0 reads 12 on a 12-hour clock, with no leading zero.
		assertEquals("12:07", line(clock, R.id.rowone).getText().toString());

		setLocalTime(13, 7);
		// The clock is told of the new zone before the tick that redraws it, after which 13:07
		// reads 1:07.
		broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals("1:07", line(clock, R.id.rowone).getText().toString());
	}

	@Test
	public void twentyFourHourClockIsFittedToTheScreenWidth() {
		ShadowSettings.set24HourTimeFormat(true);
		setLocalTime(0, 7);
		NightClock clock = start().get();
		TextView time = line(clock, R.id.rowone);
		assertEquals("0:07", time.getText().toString());

		// The two checks bound the text size: "8:88" fits the display width, yet would not fit at
		// 5 px larger.
		int width = clock.getWindowManager().getDefaultDisplay().getWidth();
		Paint paint = new Paint(time.getPaint());
		assertTrue(paint.measureText("8:88") < width);
		paint.setTextSize(time.getTextSize() + 5);
		assertTrue(paint.measureText("8:88") >= width);
	}

	@Test
	public void nextAlarmLineFollowsItsSetting() {
		// When the line is shown, its text comes from this system setting.
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Wed 7:00");
		prefs.edit().putBoolean("showNextAlarm", false).commit();
		ActivityController<NightClock> controller = start();
		assertEquals("", line(controller.get(), R.id.nextalarm).getText().toString());

		prefs.edit().putBoolean("showNextAlarm", true).commit();
		// pause and resume are enough for a changed flag to show, since onResume reads the flags.
		controller.pause().resume();
		assertEquals("Wed 7:00", line(controller.get(), R.id.nextalarm).getText().toString());
	}

	@Test
	public void touchDimsWithTheReminderTheNextRestoresAndTheStateIsKept() {
		ActivityController<NightClock> controller = start();
		View screen = controller.get().findViewById(R.id.screen);
		touch(screen, MotionEvent.ACTION_DOWN, 1, 1);
		// The first touch sets the window brightness to 0.01 and shows a toast starting with
		// Reminder.
		assertEquals(0.01f, controller.get().getWindow().getAttributes().screenBrightness, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reminder"));

		touch(screen, MotionEvent.ACTION_DOWN, 1, 1);
		// The second touch hands brightness back to the system.
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
				controller.get().getWindow().getAttributes().screenBrightness, 0);

		touch(screen, MotionEvent.ACTION_DOWN, 1, 1);
		controller.pause().stop();
		// Dimmed again and then stopped, the next clock starts dimmed, so the state is kept
		// through stop.
		assertEquals(0.01f, start().get().getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void dimmingShowsNoReminderWhenItIsOff() {
		prefs.edit().putBoolean("showReminder", false).commit();
		NightClock clock = start().get();
		touch(clock.findViewById(R.id.screen), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(0.01f, clock.getWindow().getAttributes().screenBrightness, 0);
		// With showReminder off the dimming still happens, but no toast is shown at all.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void deskDockPostsTheNotificationAndUndockingCancelsItAndClosesTheClock() {
		NightClock clock = start().get();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		broadcast(new Intent(Intent.ACTION_DOCK_EVENT)
				.putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
		// An undock with no earlier desk dock leaves the clock open.
		assertFalse(clock.isFinishing());

		broadcast(new Intent(Intent.ACTION_DOCK_EVENT)
				.putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_DESK));
		// A desk dock posts notification 1, marked ongoing, whose tap reopens NightClock.
		Notification notification = shadowOf(nm).getNotification(1);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(NightClock.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		broadcast(new Intent(Intent.ACTION_DOCK_EVENT)
				.putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
		// Undocking after the desk dock removes every notification and closes the clock.
		assertEquals(0, shadowOf(nm).size());
		assertTrue(clock.isFinishing());
	}

	@Test
	public void pickedColourReachesBothLinesReopensOnItAndIsKept() {
		ActivityController<NightClock> controller = start();
		NightClock clock = controller.get();
		// Red is the colour when nothing is stored.
		assertEquals(Color.RED, line(clock, R.id.rowone).getCurrentTextColor());

		shadowOf(clock).clickMenuItem(2);
		// Idling lets the dialog that the menu item shows come up before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View picker = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// A third of the width is hue 120, which HSVToColor gives as Color.GREEN; y = 1 is in the
		// hue half.
		touch(picker, MotionEvent.ACTION_UP, picker.getWidth() / 3f, 1);
		assertFalse(dialog.isShowing());
		assertEquals(Color.GREEN, line(clock, R.id.rowone).getCurrentTextColor());
		assertEquals(Color.GREEN, line(clock, R.id.nextalarm).getCurrentTextColor());

		// The menu reshows the same kept dialog, so the earlier picker view is touched again.
		shadowOf(clock).clickMenuItem(2);
		// A touch low in the swatch half keeps the current colour.
		touch(picker, MotionEvent.ACTION_UP, 1, picker.getHeight() - 1);
		assertEquals(Color.GREEN, line(clock, R.id.rowone).getCurrentTextColor());

		controller.pause().stop();
		// The new activity reads the colour that stop kept.
		assertEquals(Color.GREEN, line(start().get(), R.id.nextalarm).getCurrentTextColor());
	}

	/** Whether the view's text is drawn in the font of the given asset. */
	private void assertFont(String asset, TextView view) {
		// Equal widths for the digit string under the asset's typeface stand for the same font;
		// the second check makes sure the monospace choice is not the one showing.
		Paint paint = new Paint(view.getPaint());
		paint.setTypeface(Typeface.createFromAsset(app.getAssets(), asset));
		assertEquals(paint.measureText("0123456789:"), view.getPaint().measureText("0123456789:"), 0);
		assertNotEquals(Typeface.MONOSPACE, view.getTypeface());
	}

	@Test
	public void fontMenuSetsBothLinesAndTheFontIsKept() {
		ActivityController<NightClock> controller = start();
		NightClock clock = controller.get();
		// DIGITAL.ttf is the font when nothing is stored.
		assertFont("DIGITAL.ttf", line(clock, R.id.rowone));

		// Menu item 3 picks monospace and item 4 the OCRAEXT asset, each on both lines.
		shadowOf(clock).clickMenuItem(3);
		assertSame(Typeface.MONOSPACE, line(clock, R.id.rowone).getTypeface());
		assertSame(Typeface.MONOSPACE, line(clock, R.id.nextalarm).getTypeface());

		shadowOf(clock).clickMenuItem(4);
		assertFont("OCRAEXT.TTF", line(clock, R.id.rowone));
		assertFont("OCRAEXT.TTF", line(clock, R.id.nextalarm));

		controller.pause().stop();
		assertFont("OCRAEXT.TTF", line(start().get(), R.id.rowone));
	}

	private static String nextStarted(NightClock clock) {
		return shadowOf(clock).getNextStartedActivity().getComponent().flattenToString();
	}

	@Test
	public void alarmMenuOpensTheBuiltInAlarmAnInstalledClockOrTheToast() {
		prefs.edit().putBoolean("useBuiltInAlarm", false).commit();
		ActivityController<NightClock> controller = start();
		NightClock clock = controller.get();
		shadowOf(clock).clickMenuItem(1);
		// With useBuiltInAlarm false, the menu opens this app's AlarmClock.
		assertEquals(app.getPackageName() + "/" + AlarmClock.class.getName(), nextStarted(clock));

		prefs.edit().putBoolean("useBuiltInAlarm", true).commit();
		controller.pause().resume();
		shadowOf(clock).clickMenuItem(1);
		// With it true and no known clock app installed, nothing starts and a toast says the
		// feature is not supported.
		assertEquals(null, shadowOf(clock).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This feature is not supported"));

		// Both known clock activities are registered, and the deskclock one is the one started.
		ComponentName deskClock = new ComponentName("com.google.android.deskclock", "com.android.deskclock.AlarmClock");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(deskClock);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.alarm.Alarm"));
		shadowOf(clock).clickMenuItem(1);
		assertEquals(deskClock.flattenToString(), nextStarted(clock));
	}

	@Test
	public void boxTickedInAdvancedSettingsTakesEffectWhenTheClockResumes() {
		ActivityController<NightClock> controller = start();
		NightClock clock = controller.get();
		shadowOf(clock).clickMenuItem(6);
		// Menu item 6 starts the advanced settings; its intent is built into a preferences
		// activity below.
		Intent intent = shadowOf(clock).getNextStartedActivity();
		// Pause, then create the settings screen, then stop: this follows the order in which
		// Android switches activities.
		controller.pause();
		preferences settings = Robolectric.buildActivity(preferences.class, intent).setup().get();
		controller.stop();
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if ("upsideDown".equals(((Preference) list.getItemAtPosition(i)).getKey())) {
				// Clicking the row toggles the upsideDown box, off by default, to on and saves it.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
			}
		}
		// restart and resume run onResume, which applies the saved flag.
		controller.restart().resume();
		assertEquals(180, line(clock, R.id.rowone).getRotation(), 0);
	}

	@Test
	public void upsideDownTurnsBothLinesAndKeepsLandscapeAndOffUndoesBoth() {
		prefs.edit().putBoolean("upsideDown", true).commit();
		ActivityController<NightClock> controller = start();
		NightClock clock = controller.get();
		assertEquals(180, line(clock, R.id.rowone).getRotation(), 0);
		assertEquals(180, line(clock, R.id.nextalarm).getRotation(), 0);
		// Upside down also fixes the orientation to landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, clock.getRequestedOrientation());

		prefs.edit().putBoolean("upsideDown", false).commit();
		controller.pause().resume();
		assertEquals(0, line(clock, R.id.rowone).getRotation(), 0);
		assertEquals(0, line(clock, R.id.nextalarm).getRotation(), 0);
		// Turned off, the orientation goes back to following the sensor.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, clock.getRequestedOrientation());
	}

	@Test
	public void muteSilencesNotificationsInFrontAndPauseRestoresThemTillResume() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// A non-zero volume makes both the mute and the restore visible.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		prefs.edit().putBoolean("notificationMute", true).commit();
		ActivityController<NightClock> controller = start();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		controller.pause();
		// Pausing puts the saved volume back.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		// A dialog-style window over the clock pauses it without stopping it.
		controller.resume();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
	}

	@Test
	public void clockShowsOverTheLockScreenAndDismissesTheKeyguardOnlyWhenSet() {
		int always = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		NightClock clock = start().get();
		// The layout's banner inflates as an AdView.
		assertTrue(clock.findViewById(R.id.adView1) instanceof AdView);
		int flags = clock.getWindow().getAttributes().flags;
		assertEquals(always, flags & always);
		// dismissKeyguard is on when nothing is stored.
		assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);

		prefs.edit().putBoolean("dismissKeyguard", false).commit();
		flags = start().get().getWindow().getAttributes().flags;
		assertEquals(always, flags & always);
		// With it off, the other three flags stay set.
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	@Test
	public void stopWritesEachSettingToItsStoreAndCreateReadsThemBack() {
		SharedPreferences settings = app.getSharedPreferences(NightClock.PREFS_NAME, Context.MODE_PRIVATE);
		// textFont 1 is the monospace font, the same one menu item 3 picks.
		settings.edit().putInt("textColor", Color.BLUE).putInt("textFont", 1).putBoolean("ringMute", true).commit();
		prefs.edit().putBoolean("bright", false).commit();
		// bright false makes the clock start at 0.01 brightness.
		ActivityController<NightClock> controller = start();
		assertEquals(Color.BLUE, line(controller.get(), R.id.rowone).getCurrentTextColor());
		assertSame(Typeface.MONOSPACE, line(controller.get(), R.id.rowone).getTypeface());
		assertEquals(0.01f, controller.get().getWindow().getAttributes().screenBrightness, 0);

		// Both stores are emptied after create, so what is read back below was written by stop
		// from the activity's own state.
		settings.edit().clear().commit();
		prefs.edit().clear().commit();
		controller.pause().stop();
		assertEquals(Color.BLUE, settings.getInt("textColor", 0));
		assertEquals(1, settings.getInt("textFont", 0));
		assertTrue(settings.getBoolean("ringMute", false));
		assertFalse(prefs.getBoolean("bright", true));
		// Flags that were not stored come back at their defaults: these four on.
		for (String flag : new String[] { "showNextAlarm", "useBuiltInAlarm", "dismissKeyguard", "showReminder" }) {
			assertTrue(flag, prefs.getBoolean(flag, false));
		}
		// These two default to off.
		for (String flag : new String[] { "notificationMute", "upsideDown" }) {
			assertFalse(flag, prefs.getBoolean(flag, true));
		}
	}
}
