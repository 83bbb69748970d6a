package com.wellenia.dianjiangtai;

import android.content.Intent;

class SplashLoginRunnable implements Runnable {
	final SplashActivity activity;
	SplashLoginRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent login = new Intent(activity, LoginActivity.class);
		activity.startActivity(login);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.finish();
	}
}
