/*
 * Uses its own view as the dialog content. The top half of that view paints one pixel column per x
 * in the hue for that x, and the bottom half paints mColor. A finished touch replaces mColor if it
 * fell in the top half, then passes mColor to the listener and dismisses. A reopened dialog
 * therefore shows the last reported colour in its swatch.
 */
package com.ixdevex.digital.clock.night.mode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks the clock's colour: a strip of hues above a swatch of the current colour. A touch on the
 * strip picks the hue under it, a touch on the swatch keeps the current colour; either reports
 * the colour and closes.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	// The dialog is kept and shown again by showDialog, so it tracks the colour it last reported.
	private int mColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pick a Color");
		setContentView(new ColorPickerView(getContext()));
	}

	private class ColorPickerView extends View {
		private final Paint mPaint = new Paint();

		ColorPickerView(Context context) {
			super(context);
		}

		private int hueAt(float x) {
			// x across the width maps onto hue 0 to 360 at full saturation and value; a third of
			// the way across gives hue 120, which is pure green.
			return Color.HSVToColor(new float[] { 360 * x / getWidth(), 1, 1 });
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			float density = getResources().getDisplayMetrics().density;
			// The measure specs are ignored, so the view is always 300 by 200 dp, which is 600 by
			// 400 px at density 2.
			setMeasuredDimension((int) (300 * density), (int) (200 * density));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int half = getHeight() / 2;
			for (int x = 0; x < getWidth(); x++) {
				mPaint.setColor(hueAt(x));
				canvas.drawRect(x, 0, x + 1, half, mPaint);
			}
			mPaint.setColor(mColor);
			canvas.drawRect(0, half, getWidth(), getHeight(), mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every event is consumed so that the up arrives, and only the up acts.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (event.getY() < getHeight() / 2) {
					mColor = hueAt(event.getX());
				}
				mListener.colorChanged(mColor);
				dismiss();
			}
			return true;
		}
	}
}
