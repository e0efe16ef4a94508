/*
 * Keeps at most one alarm time, in the NightClock.PREFS_NAME preferences under alarmTime, and
 * registers it with AlarmManager as an alarm-clock alarm whose PendingIntent reopens this activity
 * with the ring extra. onCreate picks one of two screens. On the setting screen, the time picker
 * feeds setAlarm and the off button cancels the same PendingIntent. The other is the ringing
 * screen that ring builds. setAlarm, the off button and ring all change the stored time, and
 * showAlarm redraws the display from it alone.
 */
package com.ixdevex.digital.clock.night.mode;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * The built-in alarm: one alarm time, set, shown and turned off here. The alarm starts this same
 * activity with EXTRA_RING, which rings over the lock screen until Dismiss.
 */
public class AlarmClock extends Activity
{
    /**
     * Stored as epoch milliseconds; when it is missing, showAlarm reads 0, which means no alarm.
     */
    private static final String ALARM_TIME_PREF = "alarmTime";
    private static final String EXTRA_RING = "ring";
    private SharedPreferences settings;
    private TextView mTimeDisplay;
    private MediaPlayer mPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences(NightClock.PREFS_NAME, Context.MODE_PRIVATE);
        // The ringing path returns before the setting layout is set, so mTimeDisplay stays null
        // there and showAlarm must not run on it.
        if (getIntent().getBooleanExtra(EXTRA_RING, false)) {
            ring();
            return;
        }
        setContentView(R.layout.alarm_clock);
        mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
        showAlarm();
        findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the current local time, in 12- or 24-hour mode as the system
                // setting says.
                Calendar now = Calendar.getInstance();
                new TimePickerDialog(AlarmClock.this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        setAlarm(hourOfDay, minute);
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(AlarmClock.this)).show();
            }
        });
        findViewById(R.id.delete_alarm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ringIntent yields an equal PendingIntent on every call, so this cancels the one
                // setAlarm registered; with none registered it does nothing.
                getAlarmManager().cancel(ringIntent());
                // commit writes synchronously, so showAlarm and any new AlarmClock see the removal
                // at once.
                settings.edit().remove(ALARM_TIME_PREF).commit();
                showAlarm();
            }
        });
    }

    /** Schedules the alarm at the next time the clock reads hourOfDay:minute. */
    private void setAlarm(int hourOfDay, int minute) {
        Calendar alarm = Calendar.getInstance();
        alarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarm.set(Calendar.MINUTE, minute);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        // A time not after now moves to tomorrow: at 10:30, 23:15 stays today, 765 minutes ahead,
        // while 7:00 becomes tomorrow, 1230 minutes ahead. Picking the current minute also lands
        // tomorrow, because the seconds were zeroed.
        if (alarm.getTimeInMillis() <= System.currentTimeMillis()) {
            alarm.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Registering an equal PendingIntent replaces the earlier alarm, so only one is ever
        // scheduled; no show intent is given.
        getAlarmManager().setAlarmClock(
                new AlarmManager.AlarmClockInfo(alarm.getTimeInMillis(), null), ringIntent());
        // The exact trigger time is kept so that showAlarm, here or in a later AlarmClock, can
        // display it.
        settings.edit().putLong(ALARM_TIME_PREF, alarm.getTimeInMillis()).commit();
        showAlarm();
    }

    private void showAlarm() {
        // An empty line stands for no alarm; otherwise the time is shown in the user's time
        // format, without the date.
        long time = settings.getLong(ALARM_TIME_PREF, 0);
        mTimeDisplay.setText(time == 0 ? "" : DateFormat.getTimeFormat(this).format(new Date(time)));
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent ringIntent() {
        Intent intent = new Intent(this, AlarmClock.class).putExtra(EXTRA_RING, true);
        // Request code 0 and the same intent make every call match, which lets setAlarm replace
        // the alarm and the off button cancel it; FLAG_UPDATE_CURRENT refreshes the extras.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The alarm has gone off: it is no longer set, and the default alarm sound plays until Dismiss. */
    private void ring() {
        // These flags let the ringing screen appear over the keyguard, wake the display and keep
        // it on while shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alarm_alert);
        // The alarm has fired, so the stored time is cleared and the setting screen will show
        // none.
        settings.edit().remove(ALARM_TIME_PREF).commit();
        // Kept in a field so that both Dismiss and onDestroy can release it.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            // The stream type is set before prepare, so the sound follows the alarm volume.
            mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            // No alarm sound can be played; the alarm still shows until Dismiss.
        }
        findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPlayer.release();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Leaving the ringing screen by Back stops the sound as Dismiss does.
        if (mPlayer != null) {
            // mPlayer is set only on the ringing path; the setting screen leaves it null.
            mPlayer.release();
        }
        super.onDestroy();
    }
}
