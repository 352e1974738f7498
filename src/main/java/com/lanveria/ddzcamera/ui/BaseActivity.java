/*
 * Builds one reusable centred toast in onCreate and shows text in it from any thread; subclasses
 * inherit this and the disabled search key.
 */
package com.lanveria.ddzcamera.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.ddzcamera.Config;
import com.lanveria.ddzcamera.R;

public class BaseActivity extends Activity {
	private View mToastView;
	private Toast mToast;
	private Activity mBaseActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseActivity = this;
		// Created here because showToast and showTestToast use mToast and mToastView, so neither
		// may be called before onCreate.
		mToast = new Toast(this);
		mToastView = mBaseActivity.getLayoutInflater().inflate(R.layout.toast, null);
		mToast.setView(mToastView);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(500);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false means no search UI is launched.
		return false;
	}

	public void showToast(final CharSequence text) {
		// Posting to the UI thread lets background threads call this; each call overwrites the
		// text in the one shared view.
		mBaseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) mToastView.findViewById(R.id.tips)).setText(text);
				mToast.show();
			}
		});
	}

	public void showTestToast(final CharSequence text) {
		// Shows nothing when Config.isLib is set.
		if (!Config.isLib) {
			mBaseActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((TextView) mToastView.findViewById(R.id.tips)).setText(text);
					mToast.show();
				}
			});
		}
	}

}
