/*
 * Inflates R.xml.preferences as a list of preferences, each saved at once under its key when
 * changed.
 */
package com.ixdevex.digital.clock.night.mode;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Advanced settings: the flags that NightClock.onResume reads from the default preferences.
 */
public class preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
