/*
 * Stand-in for the ad view of the jp.co.tkm HttpNetwork library, which can't be had here: a plain
 * WebView that shows no ad.
 */
package jp.co.tkm.HttpNetwork;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdsenceView extends WebView {

	public AdsenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAds() {
	}

	public void start() {
		onResume();
	}

	public void pause() {
		onPause();
	}

	public void onDestory() {
		stopLoading();
	}
}
