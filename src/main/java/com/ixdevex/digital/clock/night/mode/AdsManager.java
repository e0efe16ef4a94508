/*
 * Wraps one interstitial ad for an activity context: setInterstitialAd builds it with the ad unit
 * ID from resources and the given listener, then loads it, and requestNewInterstitial loads a
 * fresh ad into that same instance.
 */
package com.ixdevex.digital.clock.night.mode;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsManager {
	public InterstitialAd mInterstitialAd;
	Context context;

	public AdsManager(Context acontext) {
		context = acontext;
	}

	public void setInterstitialAd(AdListener adListener) {
		mInterstitialAd = new InterstitialAd(context);
		String adUnitID = context.getString(R.string.ad_unit_id);
		
		mInterstitialAd.setAdUnitId(adUnitID);
		mInterstitialAd.setAdListener(adListener);
		requestNewInterstitial();
	}

	/**
	 * Requires setInterstitialAd to have run first, because it loads into mInterstitialAd.
	 */
	public void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
}
