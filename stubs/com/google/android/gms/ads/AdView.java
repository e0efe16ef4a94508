// Stand-in for the mobile-ads SDK's banner AdView (an ad service, not rebuilt here): a view that
// layouts inflate. There is no ad network, so loadAd loads nothing and the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	/**
	 * Unlike the SDK's, ad attributes are ignored.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
