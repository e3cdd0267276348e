package jp.co.gartelor.takami.pixelartist;

import android.util.Log;

/**
 * Debug log that writes only in debug builds (BuildConfig.DEBUG).
 */
public class MyLog {

	private MyLog() {

	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
