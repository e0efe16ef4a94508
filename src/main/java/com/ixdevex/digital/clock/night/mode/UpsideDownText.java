/*
 * A TextView whose one addition is a switch between no turn and a half turn, with the two-argument
 * constructor that layout inflation calls.
 */
package com.ixdevex.digital.clock.night.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A clock line that can be turned upside down: the view then draws turned 180 degrees about its
 * centre, so the clock reads right with the phone on its head.
 */
public class UpsideDownText extends TextView {

	public UpsideDownText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUpsideDown(boolean upsideDown) {
		// Rotation changes only drawing and touch mapping, not the size the view takes in layout.
		setRotation(upsideDown ? 180 : 0);
	}
}
