package jp.co.gartelor.takami.colorpicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

/**
 * Shows the tab's fragment in R.id.color_picker: created on the first selection, then attached
 * and detached. A ColorPickerActivity is told the selected position.
 */
public class ColorTabListener<T extends Fragment> implements ActionBar.TabListener {

	private final FragmentActivity mActivity;
	private final String mTag;
	private final Class<T> mClass;
	private Fragment mFragment;

	public ColorTabListener(FragmentActivity activity, String tag, Class<T> clz) {
		mActivity = activity;
		mTag = tag;
		mClass = clz;
		// A fragment kept by the fragment manager across a restart is reused.
		mFragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (mFragment == null) {
			mFragment = Fragment.instantiate(mActivity, mClass.getName());
			ft.add(R.id.color_picker, mFragment, mTag);
		} else {
			ft.attach(mFragment);
		}
		if (mActivity instanceof ColorPickerActivity) {
			((ColorPickerActivity) mActivity).selectTab(tab.getPosition());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (mFragment != null) {
			ft.detach(mFragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
