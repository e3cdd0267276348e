/*
 * Acts as a static stopwatch: start() records the calling thread's running time, and show() logs
 * how much has passed since then, not wall-clock time.
 */
package jp.co.gartelor.takami.pixelartist;

import android.os.SystemClock;

public class WaitTimer {

	static long time;
	static String TAG = "waitTimer";

	private WaitTimer() {

	}

	public static void start() {
		time = SystemClock.currentThreadTimeMillis();
	}

	public static void show() {
		MyLog.d(TAG, "time=" + (SystemClock.currentThreadTimeMillis() - time));
	}
}
