/*
 * Static stopwatch: start stores the thread's CPU time, show logs the milliseconds used since, so
 * call start first.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.os.SystemClock;

public class WaitTimer {
	static long time;
	static String TAG = "waitTimer";
	private WaitTimer(){

	}
	public static void start(){
		time = SystemClock.currentThreadTimeMillis();
	}
	public static void show(){
		MyLog.i(TAG, "time=" + (SystemClock.currentThreadTimeMillis() - time ));
	}
}
