package jp.co.gartelor.takami.mytakamilibs.utils;

import android.util.Log;

/**
 * Info log for the library's helpers.
 */
public class MyLog {

	private MyLog() {

	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
