/*
 * Splash's first content child is printed as its text. The main looper is then advanced 4000 ms so
 * that the splash's delayed start fires. The intent it started, which Robolectric only records, is
 * used to build NightClock, whose time and next-alarm lines are printed.
 */
package com.ixdevex.digital.clock.night.mode;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: under Robolectric, opens the launcher activity Splash, lets the splash
 * pass, follows the intent it starts into NightClock and prints what the clock screen shows.
 * Run with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		System.out.println("Splash: " + ((TextView) content.getChildAt(0)).getText());
		// 4000 ms is when SplashTest sees the clock start; a shorter wait leaves no started
		// intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		NightClock clock = Robolectric.buildActivity(NightClock.class, next).setup().get();
		System.out.println("Clock: " + ((TextView) clock.findViewById(R.id.rowone)).getText());
		System.out.println("Next alarm: " + ((TextView) clock.findViewById(R.id.nextalarm)).getText());
	}
}
