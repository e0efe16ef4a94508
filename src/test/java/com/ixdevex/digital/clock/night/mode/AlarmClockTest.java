/*
 * Drives AlarmClock under Robolectric. The local time is fixed by swapping the default time zone,
 * and alarms are set through the real time picker dialog and read back from the shadow
 * AlarmManager. The ringing screen is then started from the scheduled PendingIntent's intent, with
 * the created MediaPlayer captured. The default zone is JVM-wide, so it is restored after each
 * test.
 */
package com.ixdevex.digital.clock.night.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

	private static final long MINUTE = 60 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	private final TimeZone savedZone = TimeZone.getDefault();
	private long now;

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/** Sets the default zone so that the local time now reads 10:30. */
	private void setLocalTimeHalfPastTen() {
		now = System.currentTimeMillis();
		// The offset is 10:30 minus how far now is into the UTC day, so local time at now is
		// exactly 10:30:00; at 02:00 UTC the offset is +8:30, at 20:00 UTC it is -9:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (630 * MINUTE - now % (1440 * MINUTE)), "test"));
	}

	private static void pickTime(AlarmClock clock, int hourOfDay, int minute) {
		clock.findViewById(R.id.add_alarm).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hourOfDay, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the OK click posted before the test reads the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shown(AlarmClock clock) {
		return ((TextView) clock.findViewById(R.id.timeDisplay)).getText().toString();
	}

	@Test
	public void settingATimeSchedulesItsNextOccurrenceAndTurningOffCancelsIt() {
		setLocalTimeHalfPastTen();
		AlarmClock clock = Robolectric.buildActivity(AlarmClock.class).setup().get();
		assertEquals("", shown(clock));

		pickTime(clock, 23, 15);
		// 23:15 is still ahead today, 12 h 45 min = 765 min after 10:30; the value is exact
		// because setAlarm zeros the seconds.
		assertEquals(now + 765 * MINUTE, alarms.peekNextScheduledAlarm().triggerAtTime);

		pickTime(clock, 7, 0);
		// The second pick replaced the first alarm rather than adding one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// 7:00 has passed, so the alarm is tomorrow, 20 h 30 min = 1230 min ahead.
		assertEquals(now + 1230 * MINUTE, alarms.peekNextScheduledAlarm().triggerAtTime);
		assertTrue(shown(clock).startsWith("7:00"));
		// A fresh activity shows the same time, read from the stored preference.
		assertTrue(shown(Robolectric.buildActivity(AlarmClock.class).setup().get()).startsWith("7:00"));

		clock.findViewById(R.id.delete_alarm).performClick();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("", shown(clock));
	}

	@Test
	public void alarmRingsOverTheLockScreenUntilDismissed() {
		AlarmClock clock = Robolectric.buildActivity(AlarmClock.class).setup().get();
		pickTime(clock, 7, 0);
		// This saved intent carries the ring extra, so building the activity from it takes the
		// ringing path.
		Intent ring = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();

		// The shadow player prepares only a source it has media info for, so the default alarm URI
		// is given a 1000 ms clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A one-element array lets the lambda store the player.
		MediaPlayer[] player = new MediaPlayer[1];
		// The listener stays set, so each later player the activity creates replaces the captured
		// one.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
		AlarmClock ringing = Robolectric.buildActivity(AlarmClock.class, ring).setup().get();
		assertTrue(player[0].isPlaying());
		assertTrue(player[0].isLooping());
		assertTrue((ringing.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

		ringing.findViewById(R.id.dismiss).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
		assertTrue(ringing.isFinishing());

		// Back instead of Dismiss also stops the sound.
		Robolectric.buildActivity(AlarmClock.class, ring).setup().destroy();
		// player[0] now holds the second ringing screen's player, which onDestroy released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}
}
