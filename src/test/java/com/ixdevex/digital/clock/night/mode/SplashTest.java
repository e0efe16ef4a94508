/*
 * Checks Splash's timed hand-over under Robolectric by advancing the main looper clock. The start
 * of NightClock is due at 4000 ms after create, and it must not happen once the user has left the
 * splash.
 */
package com.ixdevex.digital.clock.night.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashOpensTheClockAfterFourSecondsWhenNoAdHasLoaded() {
		// Only create runs, so the delayed start is set up there.
		Splash splash = Robolectric.buildActivity(Splash.class).create().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		assertEquals("Night Clock", ((TextView) content.getChildAt(0)).getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// One more millisecond reaches 4000 ms: NightClock starts and the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(NightClock.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingTheSplashBeforeFourSecondsOpensNothing() {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		Splash splash = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		splash.onBackPressed();
		controller.pause().stop().destroy();

		// This reaches 4000 ms after start; nothing starts because the splash was left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
