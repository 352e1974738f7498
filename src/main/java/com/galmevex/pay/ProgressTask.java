package com.galmevex.pay;

class ProgressTask implements Runnable {

	@Override
	public void run() {
		if (Client.showProgress) {
			Client.progressDialog.show();
		} else {
			Client.progressDialog.dismiss();
		}
	}
}
