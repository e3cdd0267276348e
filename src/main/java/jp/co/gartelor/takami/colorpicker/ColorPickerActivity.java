/*
 * Hosts the picker tabs and holds the colour being chosen. It reads the starting colour from the
 * launching intent, red when absent, adds a palette tab and an HSV tab, and reopens the tab
 * position saved in preferences. Fragments call sendColor to store a new colour, which refreshes a
 * visible colour bar and the current picker fragment. The getters let fragments read the current,
 * starting and HSV values. The chosen colour goes back through setResult when the user leaves
 * through home or the enter item.
 */
package jp.co.gartelor.takami.colorpicker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ColorPickerActivity extends SherlockFragmentActivity implements ColorPickerListener {

	public static final String RESULT_KEY = "color";

	private int selectColor;
	private float hsv[];
	private int oldColor;
	private int tabPosition;
	private boolean isOKBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorpicker_main);

		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");

		Intent intent = getIntent();
		oldColor = intent.getIntExtra(RESULT_KEY, Color.RED);
		selectColor = oldColor;

		String[] tabTitles = getResources().getStringArray(R.array.colorpickers);

		ActionBar.Tab tab = actionBar.newTab().setText(tabTitles[0]);
		tab.setTabListener(new ColorTabListener<ColorPalletFragment>(this, tabTitles[0], ColorPalletFragment.class));
		actionBar.addTab(tab);

		tab = actionBar.newTab().setText(tabTitles[2]);
		tab.setTabListener(new ColorTabListener<HsvColorFragment>(this, tabTitles[2], HsvColorFragment.class));
		actionBar.addTab(tab);

		SharedPreferences pref = getSharedPreferences("ColorPicker", MODE_PRIVATE);
		tabPosition = pref.getInt("tabPosition", 0);
		// A saved position past the tab count, e.g. 2 with two tabs, falls back to the first tab.
		if (tabPosition >= actionBar.getTabCount()) {
			tabPosition = 0;
		}
		actionBar.setSelectedNavigationItem(tabPosition);
		// A single array is handed out by getHsvColor, so every caller shares it.
		hsv = new float[3];
	}


	public void selectTab(int position) {
		tabPosition = position;
	}


	@Override
	public void onPause() {
		SharedPreferences pref = getSharedPreferences("ColorPicker", MODE_PRIVATE);
		// commit writes the position synchronously, so it is stored before the activity goes on
		// pausing.
		pref.edit().putInt("tabPosition", tabPosition).commit();
		super.onPause();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getResources().getBoolean(R.bool.colorPic_showOKButton)) {
			getSupportMenuInflater().inflate(R.menu.colorpic_main_menu, menu);
			isOKBtn = true;
		}

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// When the OK item is shown, home finishes without setting a result and only
			// menu_enter returns the colour; without it, home returns the colour.
			if (!isOKBtn) {
				Intent intent = new Intent();
				intent.putExtra(RESULT_KEY, selectColor);
				setResult(RESULT_OK, intent);
			}
			this.finish();
		}

		if (itemId == R.id.menu_enter) {
			Intent intent = new Intent();
			intent.putExtra(RESULT_KEY, selectColor);
			setResult(RESULT_OK, intent);
			this.finish();
		}

		return true;
	}


	@Override
	public void sendColor(int selectColor) {
		this.selectColor = selectColor;

		AbsColorBarFragment barFragment = (AbsColorBarFragment) getSupportFragmentManager().findFragmentById(
				R.id.colorBar);
		if (barFragment != null && barFragment.isVisible()) {
			barFragment.changeColor();
		}

		// Only a fragment that is an AbsColorFragment is refreshed; any other fragment in that
		// slot is left alone.
		Fragment pickerFragment = getSupportFragmentManager().findFragmentById(R.id.color_picker);
		if (pickerFragment instanceof AbsColorFragment) {
			((AbsColorFragment) pickerFragment).updateView();
		}
	}


	@Override
	public int getSelectColor() {
		return selectColor;
	}


	@Override
	public int getOldColor() {
		return oldColor;
	}


	@Override
	public float[] getHsvColor() {
		return hsv;
	}
}
