// Stand-in for cn.jpush.android.api.JPushInterface, the JPush push-service client (not served by any registry).
// No push server exists here: nothing registers, so the registration id is always empty.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/**
	 * Starts no push service and registers nothing here, unlike JPush, whose init starts its push
	 * service.
	 */
	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
