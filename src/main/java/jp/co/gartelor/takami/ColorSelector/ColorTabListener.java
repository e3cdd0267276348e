package jp.co.gartelor.takami.ColorSelector;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

/**
 * The colour picker's tab listener, handing the selected position to this package's
 * ColorPickerActivity.
 */
public class ColorTabListener<T extends Fragment> extends
		jp.co.gartelor.takami.colorpicker.ColorTabListener<T> {

	public ColorTabListener(FragmentActivity activity, String tag, Class<T> clz) {
		super(activity, tag, clz);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		super.onTabSelected(tab, ft);
		ColorPickerActivity.setSelectTabIndex(tab.getPosition());
	}
}
