/*
 * A LinearLayout that inflates layout_apps into itself and works on the appBar1 row of icons
 * inside it: at construction it drops the icon whose appId equals dropAppId and may slide the row
 * in, and removeAppIcon drops one icon by id later.
 */
package jp.co.gartelor.takami.mytakamilibs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import jp.co.gartelor.takami.mytakamilibs.R;

public class AppsScrollView extends LinearLayout {

	public AppsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inf.inflate(R.layout.layout_apps, this);
		LinearLayout l1 = (LinearLayout) findViewById(R.id.appBar1);

		TypedArray tArray = context.obtainStyledAttributes(attrs,
				R.styleable.AppsScrollView);
		// The id of the icon to drop from the bar. It is -1 when unset.
		int myId = tArray.getInteger(R.styleable.AppsScrollView_dropAppId, -1);

		for (int i = 0; i < l1.getChildCount(); i++) {
			// The cast expects every child of appBar1 to be an AppIconView; with dropAppId unset
			// at -1, an icon with no appId also reports -1, so the first such icon is removed.
			AppIconView view1 = (AppIconView) l1.getChildAt(i);
			if (myId == view1.getAppId()) {
				view1.setImageDrawable(null);
				l1.removeView(view1);
				// Breaking right after removeView stops the loop before it reads shifted indexes,
				// so at most one icon goes.
				break;
			}
		}
		// The animation attribute turns on the slide_to_left animation for the bar and is off by
		// default.
		boolean isAnime = tArray.getBoolean(R.styleable.AppsScrollView_animation,
				false);
		tArray.recycle();
		if (isAnime) {
			Animation anim1 = AnimationUtils.loadAnimation(getContext(),
					R.anim.slide_to_left);

			l1.startAnimation(anim1);
		}

	}

	public void removeAppIcon(int num) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.appBar1);
		int len = ll.getChildCount();
		for (int i = 0; i < len; i++) {
			View v = ll.getChildAt(i);
			if (!(v instanceof AppIconView))
				continue;
			AppIconView _v = (AppIconView) v;
			if (num == _v.getAppId()) {
				ll.removeView(_v);
				break;
			}
		}
	}
}
