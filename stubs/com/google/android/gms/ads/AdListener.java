// Stand-in for the mobile-ads SDK's AdListener (an ad service, not rebuilt here): only the
// callback this app overrides. The stand-in never loads or shows an ad, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
