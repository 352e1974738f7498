package com.lanveria.ddzcamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stars that twinkle over rect (the crop frame) for a moment after the photo was beautified, then
 * the view takes itself away.
 */
public class TwinkleStarView extends View {

	private static final long TWINKLE_TIME = 1500;
	private static final long FRAME_TIME = 50;
	/** Where the stars stand, as fractions of the frame's width and height. */
	private static final float[][] STARS = { { 0.15f, 0.2f }, { 0.8f, 0.15f }, { 0.5f, 0.45f },
			{ 0.25f, 0.75f }, { 0.85f, 0.7f } };

	private final Rect mRect;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means not started; onDraw draws nothing until startTwinkle.
	 */
	private long mStartTime = -1;

	public TwinkleStarView(Context context, Rect rect) {
		super(context);
		// Copies rect, so later changes to the caller's Rect do not move the stars.
		mRect = new Rect(rect);
		mPaint.setColor(Color.rgb(255, 230, 120));
		mPaint.setStrokeWidth(3);
	}

	public void startTwinkle() {
		mStartTime = SystemClock.uptimeMillis();
		invalidate();
		// After TWINKLE_TIME (1.5 s) the view removes itself, but only if it still sits in a
		// ViewGroup.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getParent() instanceof ViewGroup) {
					((ViewGroup) getParent()).removeView(TwinkleStarView.this);
				}
			}
		}, TWINKLE_TIME);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mStartTime < 0) {
			return;
		}
		long time = SystemClock.uptimeMillis() - mStartTime;
		// Star arm length is a sixteenth of the frame's shorter side. For example, a 512 x 640
		// frame gives 32 px.
		float size = Math.min(mRect.width(), mRect.height()) / 16f;
		for (int i = 0; i < STARS.length; i++) {
			// Each star brightens and fades on its own beat.
			mPaint.setAlpha((int) (255 * Math.abs(Math.sin(time / 250.0 + i))));
			float x = STARS[i][0] * mRect.width();
			float y = STARS[i][1] * mRect.height();
			canvas.drawLine(x - size, y, x + size, y, mPaint);
			canvas.drawLine(x, y - size, x, y + size, mPaint);
			canvas.drawCircle(x, y, size / 4, mPaint);
		}
		// Each drawn frame asks for the next one about FRAME_TIME (50 ms) later.
		postInvalidateDelayed(FRAME_TIME);
	}
}
