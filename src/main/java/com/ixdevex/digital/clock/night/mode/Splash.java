/*
 * Shows the splash layout, waits four seconds, then shows the AdsManager interstitial if it has
 * loaded or opens NightClock at once; either path ends in NightClock with this activity finished.
 */
package com.ixdevex.digital.clock.night.mode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

public class Splash extends Activity {

	AdsManager adsManager;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		adsManager = new AdsManager(this);
		// Runs only on the ad path: once the shown ad is closed, it requests a new interstitial
		// before moving on.
		adsManager.setInterstitialAd(new AdListener() {
			@Override
			public void onAdClosed() {
				adsManager.requestNewInterstitial();
				startActivity(new Intent(Splash.this, NightClock.class));
				finish();
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// An ad still loading after 4000 ms is skipped, not waited for.
				if (adsManager.mInterstitialAd.isLoaded())
					adsManager.mInterstitialAd.show();
				else{
					startActivity(new Intent(Splash.this, NightClock.class));
					finish();
				}
			}
		}, 4000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash before the delay ends drops the pending check.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
