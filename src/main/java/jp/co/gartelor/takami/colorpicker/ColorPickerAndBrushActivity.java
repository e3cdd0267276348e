/*
 * Sets up the picker layout with tab navigation and adds only the palette tab. It does not
 * implement ColorPickerListener, keeps no colour state and sets no result.
 */
package jp.co.gartelor.takami.colorpicker;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ColorPickerAndBrushActivity extends SherlockFragmentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorpicker_main);

		ActionBar mActionBar = this.getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		String[] tabTitles = getResources().getStringArray(R.array.colorpickers);

		ActionBar.Tab tab = mActionBar.newTab().setText(tabTitles[0]);
		tab.setTabListener(new ColorTabListener<ColorPalletFragment>(this, tabTitles[0], ColorPalletFragment.class));
		mActionBar.addTab(tab);
	}
}
