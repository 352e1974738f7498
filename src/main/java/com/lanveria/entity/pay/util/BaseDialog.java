/*
 * Static helpers for simple OK-only alerts, a progress dialog and a long toast. The three
 * showDialog overloads share the static mDialog slot. Each one dismisses the alert still showing
 * there before building and showing a new one, so a new alert replaces the previous one, and
 * closeDialog dismisses whatever the slot holds. Progress dialogs are returned to the caller
 * instead of being kept here.
 */
package com.lanveria.entity.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.lanveria.enginetcp.Game;
import com.telrinor.threecardpokeren_IN.R;

public class BaseDialog {
	
	//alert dialog
	static public Dialog mDialog = null;
	/**
	 * A null positive-button listener means OK just closes the alert; icon is a drawable resource
	 * id.
	 */
	static public void showDialog(Activity context, String strTitle, String strText, int icon) {
		if(mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
			
		mDialog = null;
		mDialog = (new AlertDialog.Builder(context))
				.setIcon(icon)
				.setTitle(strTitle)
				.setMessage(strText)
				.setPositiveButton(context.getResources().getString(R.string.btn_ok), null)
				.create();
		mDialog.show();
	}

	static public void showDialog(Activity context, String strTitle, String strText) {
		if(mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
			
		mDialog = null;
		mDialog = (new AlertDialog.Builder(context))
				.setTitle(strTitle)
				.setMessage(strText)
				.setPositiveButton(context.getResources().getString(R.string.btn_ok), null)
				.create();
		mDialog.show();
	}
	static public void showDialog(Activity context, String strText) {
		if(mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
			
		mDialog = null;
		mDialog = (new AlertDialog.Builder(context))
				.setMessage(strText)
				.setPositiveButton(context.getResources().getString(R.string.btn_ok), null)
				.create();
		mDialog.show();
	}
	static public void closeDialog() {
		if(mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}
	
	
	
	/**
	 * Built and shown at once; it is not stored in mDialog, so the caller must keep the returned
	 * dialog and dismiss it.
	 */
	static public ProgressDialog showProgress (Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		 ProgressDialog dialog = new ProgressDialog(context);
		 dialog.setTitle(title);
		 dialog.setMessage(message);
		 dialog.setIndeterminate(indeterminate);
		 dialog.setCancelable(cancelable);
		 dialog.show();
		 return dialog;
	}

	static public void showMessage(String content) {
		// Uses the application context of Game.mActivity, so Game.mActivity must already be set
		// when this is called.
		Toast toast = Toast.makeText(Game.mActivity.getApplicationContext(), content, Toast.LENGTH_LONG);
		toast.show();
	}
}
