/*
 * Gives touched views a pressed look by putting a translucent DST_IN color filter on their
 * drawables on ACTION_DOWN and clearing it on release, and greys out whole view trees. onTouch
 * sends each event to a helper chosen by view type and always returns false. The Button and
 * TextView helpers share flg_color and tx_color to carry the original text color from press to
 * release, so that state belongs to the listener instance, not to the view. blackOrRestore
 * desaturates a tree with a shared zero-saturation filter and keeps original text colors in view
 * tags.
 */
package com.lanveria.payment.util;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class BTouchStateListener implements View.OnTouchListener {

	/**
	 * Zero-saturation filter shared by every blackOrRestore call; it renders drawables in
	 * greyscale.
	 */
	private static ColorMatrixColorFilter cmcf;
	static {
		// 将矩阵的饱和度设置为0
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		cmcf = new ColorMatrixColorFilter(cm);
	}
	/**
	 * True while no press is in progress, so the current text color is captured; ACTION_DOWN sets
	 * it false so later moves during the press do not capture the faded color as the original.
	 */
	private boolean flg_color = true;
	/**
	 * Original text color, saved at the start of a press and put back on release.
	 */
	private int tx_color;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Order matters: Button is a TextView and ImageButton is an ImageView, so the narrower
		// types are tested first.
		if (v instanceof Button) {
			touchButton((Button) v, event);
		} else if (v instanceof ImageButton) {
			touchImageButton((ImageButton) v, event);
		} else if (v instanceof ImageView) {
			touchImageView((ImageView) v, event);
		} else if (v instanceof TextView) {
			touchTextView((TextView) v, event);
		} else {
			defaultView(v, event);
		}
		// The event is never consumed, so the view's own touch and click handling still runs; the
		// helpers' return values are ignored.
		return false;
	}

	private boolean touchButton(Button button, MotionEvent event) {
		Drawable drawable = button.getBackground();
		if (drawable != null) {
			if (flg_color) {
				tx_color = button.getTextColors().getDefaultColor();
			}
			try {
				// mutate gives this view its own drawable state, so the filter does not spread to
				// other views sharing the same drawable; any exception is ignored.
				drawable.mutate();
			} catch (Exception e) {

			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// argb(100,0,0,0) with DST_IN keeps the drawable's colors and scales its alpha by
				// 100/255, about 39 percent, which makes it look faded.
				drawable.setColorFilter(Color.argb(100, 0, 0, 0),
						PorterDuff.Mode.DST_IN);
				button.setBackgroundDrawable(drawable);
				// Same alpha of 100 with the original RGB: 0xFF336699 becomes 0x64336699.
				button.setTextColor(Color.argb(100, Color.red(tx_color),
						Color.green(tx_color), Color.blue(tx_color)));
				flg_color = false;
				break;
			// Only these three actions end the press; ACTION_MOVE keeps the faded look.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				drawable.clearColorFilter();
				button.setBackgroundDrawable(drawable);
				button.setTextColor(tx_color);
				flg_color = true;
				break;
			}
			return true;
		}
		return false;
	}

	private boolean touchImageButton(ImageButton imageButton, MotionEvent event) {
		Drawable drawable = imageButton.getBackground();
		Drawable drawable_b = imageButton.getDrawable();
		// Both the background and the image must exist; if either is null nothing changes and
		// false is returned.
		if (drawable != null && drawable_b != null) {
			try {
				drawable.mutate();
				drawable_b.mutate();
			} catch (Exception e) {

			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				drawable.setColorFilter(Color.argb(100, 0, 0, 0),
						PorterDuff.Mode.DST_IN);
				imageButton.setBackgroundDrawable(drawable);

				drawable_b.setColorFilter(Color.argb(100, 0, 0, 0),
						PorterDuff.Mode.DST_IN);
				imageButton.setImageDrawable(drawable_b);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				drawable.clearColorFilter();
				imageButton.setBackgroundDrawable(drawable);

				drawable_b.clearColorFilter();
				imageButton.setImageDrawable(drawable_b);
				break;
			}
			return true;
		}
		return false;
	}

	private boolean touchImageView(ImageView imageView, MotionEvent event) {
		Drawable drawable = imageView.getBackground();

		BDebug.d("draw " + drawable);
		if (drawable != null) {
			try {
				drawable.mutate();
			} catch (Exception e) {

			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				drawable.setColorFilter(Color.argb(100, 0, 0, 0),
						PorterDuff.Mode.DST_IN);
				imageView.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				drawable.clearColorFilter();
				imageView.setBackgroundDrawable(drawable);
				BDebug.d("draw");
				break;
			}
			return true;
		}
		return false;
	}

	private boolean defaultView(View v, MotionEvent event) {
		Drawable drawable = v.getBackground();
		if (drawable != null) {
			try {
				drawable.mutate();
			} catch (Exception e) {

			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				drawable.setColorFilter(Color.argb(100, 0, 0, 0),
						PorterDuff.Mode.DST_IN);
				v.setBackgroundDrawable(drawable);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				drawable.clearColorFilter();
				v.setBackgroundDrawable(drawable);
				break;
			}
			return true;
		}
		return false;
	}

	private void touchTextView(TextView tv, MotionEvent event) {
		// Index 1 is the top compound drawable; the left, right and bottom ones are not faded.
		Drawable drawable = tv.getCompoundDrawables()[1];
		if (flg_color) {
			tx_color = tv.getTextColors().getDefaultColor();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tv.setTextColor(Color.argb(100, Color.red(tx_color),
					Color.green(tx_color), Color.blue(tx_color)));
			flg_color = false;
			if (drawable != null) {
				drawable.setColorFilter(Color.argb(100, 0, 0, 0),
						PorterDuff.Mode.DST_IN);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			tv.setTextColor(tx_color);
			flg_color = true;
			if (drawable != null) {
				drawable.clearColorFilter();
			}
			break;
		}
	}

	/**
	 * 递归将view及所有子View都变黑或还原颜色
	 * 
	 * @param view
	 *            根view
	 * @param black
	 *            true 为要变黑，false为要还原
	 */
	public static void blackOrRestore(View view, boolean black) {
		// Group backgrounds are filtered, then every child is handled by the same method, so
		// nested groups are walked to the bottom.
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			Drawable d = vg.getBackground();
			if (d != null) {
				d.mutate();
				if (black) {
					d.setColorFilter(cmcf);
				} else {
					d.clearColorFilter();
				}
				vg.setBackgroundDrawable(d);
			}
			// Local; it only bounds this loop.
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = vg.getChildAt(i);
				blackOrRestore(v, black);
			}
		} else {// 不是ViewGroup
			// Button is tested before TextView because every Button is also a TextView.
			if (view instanceof Button) {
				Button bt = (Button) view;
				Drawable d = bt.getBackground();
				if (d != null) {
					d.mutate();
					if (black) {
						d.setColorFilter(cmcf);
					} else {
						d.clearColorFilter();
					}
					bt.setBackgroundDrawable(d);
				}
				if (black) {
					int color = bt.getTextColors().getDefaultColor();
					// The original text color is kept in a tag under the view's own id, where the
					// restore branch reads it back.
					bt.setTag(bt.getId(), color);
					bt.setTextColor(Color.DKGRAY);
				} else {
                    // If no color was saved, the text color is left unchanged.
                    Object oc = bt.getTag(bt.getId());
                    if (oc != null)
                        try {
                            int color = (Integer) oc;
                            bt.setTextColor(color);
                        } catch (Exception e) {
                        }
				}
			} else if (view instanceof ImageView && !(view instanceof ImageButton)) {
				ImageView iv = (ImageView) view;
				Drawable d = iv.getDrawable();
				if (d != null) {
					d.mutate();
					if (black) {
						d.setColorFilter(cmcf);
					} else {
						d.clearColorFilter();
					}
					iv.setImageDrawable(d);
				}
				Drawable drawable = iv.getDrawable();
				if(drawable!= null){
					drawable.mutate();
					if (black) {
						drawable.setColorFilter(cmcf);
					} else {
						drawable.clearColorFilter();
					}
					iv.setImageDrawable(drawable);
				}
			} else if (view instanceof ImageButton) {
				ImageButton ib = (ImageButton) view;
				Drawable d = ib.getBackground();
				if (d != null) {
					d.mutate();
					if (black) {
						d.setColorFilter(cmcf);
					} else {
						d.clearColorFilter();
					}
					ib.setBackgroundDrawable(d);
				}
				Drawable drawable = ib.getDrawable();
				if(drawable!= null){
					drawable.mutate();
					if (black) {
						drawable.setColorFilter(cmcf);
					} else {
						drawable.clearColorFilter();
					}
					ib.setImageDrawable(drawable);
				}
			} else if(view instanceof TextView){
				TextView tv = (TextView) view;
				if (black) {
					int color = tv.getTextColors().getDefaultColor();
					tv.setTag(tv.getId(), color);
					tv.setTextColor(Color.DKGRAY);
				} else {
                    Object oc = tv.getTag(tv.getId());
                    if (oc != null) {
                        try {
                            int color = (Integer) oc;
                            tv.setTextColor(color);
                        } catch (Exception e){

                        }
                    }
				}
			}
		}
	}

	/**
	 * 点击是否在控件内
	 * 
	 * @param x
	 *            横坐标
	 * @param y
	 * @param bx
	 *            控件左边
	 * @param by
	 *            控件上
	 * @param bw
	 *            宽
	 * @param bh
	 *            高
	 * @return
	 */
	public boolean inbutton(float x, float y, int bx, int by, int bw, int bh) {
		// All four edges count as inside: with bx = 10 and bw = 20, x = 30 is inside and x = 30.5
		// is not.
		if (bx <= x && (bx + bw) >= x && by <= y && (by + bh) >= y) {
			return true;
		}
		return false;
	}

	/**
	 * 模拟button点击效果
	 * 
	 * @param button
	 * @return int 返回原先的字体颜色
	 */
	public int buttondowneffect(Button button) {
		Drawable drawable = button.getBackground();
		if (drawable == null) {
			// Without a background nothing is changed and -1 is returned.
			return -1;
		} else {
			int tx_color = button.getTextColors().getDefaultColor();
			try {
				drawable.mutate();
			} catch (Exception e) {

			}
			drawable.setColorFilter(Color.argb(100, 0, 0, 0),
					PorterDuff.Mode.DST_IN);
			button.setBackgroundDrawable(drawable);
			button.setTextColor(Color.argb(100, Color.red(tx_color),
					Color.green(tx_color), Color.blue(tx_color)));
			// This value is the color that clearbuttoneffect takes back to restore the text.
			return tx_color;
		}
	}

	/**
	 * 清除button点击效果
	 * 
	 * @param button
	 * @param color
	 */
	public void clearbuttoneffect(Button button, int color) {
		Drawable drawable = button.getBackground();
		// The button must have a background; there is no null check here.
		drawable.clearColorFilter();
		button.setBackgroundDrawable(drawable);
		button.setTextColor(color);
	}
}
