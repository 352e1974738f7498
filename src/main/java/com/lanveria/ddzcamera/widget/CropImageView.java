package com.lanveria.ddzcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows the photo under a crop frame in the middle of the view. The user drags the photo and
 * pinches it bigger or smaller, never smaller than the given least zoom nor so that the frame
 * leaves the photo; getCropImage() is the part inside the frame.
 */
public class CropImageView extends View {

	private static final float MAX_ZOOM = 4f;

	private Bitmap mBitmap;
	private int mFrameWidth;
	private int mFrameHeight;
	private float mMinZoom = 1f;
	private float mZoom = 1f;
	/** Where the photo's top left corner is drawn; NaN until the photo has been placed. */
	private float mLeft = Float.NaN;
	private float mTop = Float.NaN;
	private float mLastX;
	private float mLastY;
	private final Matrix mMatrix = new Matrix();
	/**
	 * Bitmap filtering keeps the zoomed photo smooth instead of blocky.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mShadePaint = new Paint();
	private final Paint mFramePaint = new Paint();
	private final ScaleGestureDetector mScaleDetector;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadePaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	/**
	 * Shows bmp under a frameW x frameH frame. The zoom and place the user chose stay, as far as
	 * the new photo lets them; ori tells where the photo came from (1: taken by the camera).
	 */
	public void setDrawable(Bitmap bmp, int frameW, int frameH, int ori, float minZoom) {
		mBitmap = bmp;
		mFrameWidth = frameW;
		mFrameHeight = frameH;
		mMinZoom = minZoom;
		// The zoom only ever grows here. A larger zoom the user chose stays, and a raised least
		// zoom lifts it.
		mZoom = Math.max(mZoom, minZoom);
		place();
		invalidate();
	}

	/** The frame in the view's coordinates. */
	public Rect getFrameRect() {
		int left = (getWidth() - mFrameWidth) / 2;
		int top = (getHeight() - mFrameHeight) / 2;
		return new Rect(left, top, left + mFrameWidth, top + mFrameHeight);
	}

	/** The part of the photo inside the frame, frameW x frameH; null without a photo. */
	public Bitmap getCropImage() {
		if (mBitmap == null || mBitmap.isRecycled()) {
			return null;
		}
		// Runs place() first, so the crop is measured from a centred and clamped photo rather than
		// a stale or unplaced corner.
		place();
		Rect frame = getFrameRect();
		// Photo pixel under the frame's corner. For example, frame.left 100, mLeft 40 and zoom 2
		// give x = (100 - 40) / 2 = 30.
		int x = Math.max(0, Math.round((frame.left - mLeft) / mZoom));
		int y = Math.max(0, Math.round((frame.top - mTop) / mZoom));
		// Capped at what is left of the photo, so rounding cannot reach past its edge. The
		// Math.max(1, ...) below keeps createBitmap's size at least 1.
		int w = Math.min(mBitmap.getWidth() - x, Math.round(mFrameWidth / mZoom));
		int h = Math.min(mBitmap.getHeight() - y, Math.round(mFrameHeight / mZoom));
		Bitmap part = Bitmap.createBitmap(mBitmap, x, y, Math.max(1, w), Math.max(1, h));
		Bitmap crop = Bitmap.createScaledBitmap(part, mFrameWidth, mFrameHeight, true);
		// createBitmap can return mBitmap itself and createScaledBitmap can return part itself.
		// Only a separate intermediate bitmap is recycled.
		if (part != crop && part != mBitmap) {
			part.recycle();
		}
		return crop;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new view size forgets the old place, so place() centres the photo again.
		mLeft = Float.NaN;
		place();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Drags only with one finger while no pinch runs. mLastX/mLastY are updated on every
		// one-finger event, DOWN included, so the first MOVE is measured from the touch point.
		if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				mLeft += event.getX() - mLastX;
				mTop += event.getY() - mLastY;
				place();
				invalidate();
			}
			mLastX = event.getX();
			mLastY = event.getY();
		}
		// Takes every touch so that the later events of the gesture keep coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		// Scale first, then translate, because mLeft and mTop are in view pixels, not photo
		// pixels.
		mMatrix.setScale(mZoom, mZoom);
		mMatrix.postTranslate(mLeft, mTop);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		Rect frame = getFrameRect();
		// Four rectangles shade everything around the frame without covering the frame itself.
		canvas.drawRect(0, 0, getWidth(), frame.top, mShadePaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShadePaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mShadePaint);
		canvas.drawRect(frame, mFramePaint);
	}

	private void zoomTo(float zoom, float focusX, float focusY) {
		// Kept between the least zoom and MAX_ZOOM (4).
		zoom = Math.max(mMinZoom, Math.min(MAX_ZOOM, zoom));
		// The point under the fingers stays where it is.
		mLeft = focusX - (focusX - mLeft) * zoom / mZoom;
		// Worked example: focusY 200, mTop 100 and a zoom going from 1 to 2 give mTop = 200 - 100
		// * 2 = 0.
		mTop = focusY - (focusY - mTop) * zoom / mZoom;
		mZoom = zoom;
		place();
		invalidate();
	}

	/** Centres a photo not yet placed, then keeps the frame inside the photo. */
	private void place() {
		// Before layout (width 0) or without a photo, nothing can be placed, and mLeft stays NaN.
		if (mBitmap == null || getWidth() == 0) {
			return;
		}
		float w = mBitmap.getWidth() * mZoom;
		float h = mBitmap.getHeight() * mZoom;
		if (Float.isNaN(mLeft)) {
			mLeft = (getWidth() - w) / 2;
			mTop = (getHeight() - h) / 2;
		}
		Rect frame = getFrameRect();
		// Keeps the frame covered. The photo's left edge stays at or left of frame.left, and its
		// right edge at or right of frame.right. A photo narrower than the frame sits at
		// frame.left, because min wins.
		mLeft = Math.min(frame.left, Math.max(frame.right - w, mLeft));
		mTop = Math.min(frame.top, Math.max(frame.bottom - h, mTop));
	}
}
