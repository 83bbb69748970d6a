/*
 * Starts the login activity, waits half a second, and then finishes the splash activity. Because
 * of finish, back navigation does not return to the splash.
 */
package com.wellenia.dianjiangtai;

import android.content.Intent;

class SplashLoginRunnable implements Runnable {
	final SplashActivity activity;
	SplashLoginRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.startActivity(new Intent(activity, LoginActivity.class));
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		activity.finish();
	}
}
