/*
 * Shows the splash layout and posts SplashLoginRunnable on a Handler to run after two seconds.
 * onDestroy drops that pending callback, and JPush is told of each pause and resume.
 */
package com.wellenia.dianjiangtai;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SplashActivity extends Activity
{

	private Handler	handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		this.handler = new Handler();
		// The delay is 2000 milliseconds; the runnable gets this activity so it can act on it.
		this.handler.postDelayed(new SplashLoginRunnable(this), 2000L);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	    // JPush pause and resume calls are paired with the activity's own lifecycle callbacks.
	    cn.jpush.android.api.JPushInterface.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	    cn.jpush.android.api.JPushInterface.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		// A splash left before its delay starts no sign-in screen.
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
