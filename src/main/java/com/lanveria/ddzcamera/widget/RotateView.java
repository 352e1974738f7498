package com.lanveria.ddzcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A control of the camera screen that can be drawn turned, so that it reads upright for a user
 * who holds the phone across the screen's orientation.
 */
public class RotateView extends TextView {

	private static final int ANIMATION_TIME = 300;

	public RotateView(Context context) {
		super(context);
	}

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Turns the control degrees clockwise, at once or over a short animation. */
	public void setOrientation(int degrees, boolean animate) {
		// Stops a running turn first. Otherwise that turn would carry on and override the new
		// angle.
		animate().cancel();
		if (animate) {
			animate().rotation(degrees).setDuration(ANIMATION_TIME);
		} else {
			setRotation(degrees);
		}
	}
}
