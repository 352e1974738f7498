package com.galmevex.pay;

import android.widget.Toast;

class ToastTask implements Runnable {

	private final String message;

	ToastTask(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(Client.activity, message, Toast.LENGTH_LONG).show();
	}
}
