/*
 * Activity that hosts the picker as two action-bar tabs, the palette fragment and the HSV
 * fragment. Each tab has a ColorTabListener that is given its fragment class. The chosen tab index
 * lives in the static selectTab. It is saved to the colorSelector preferences in onPause and read
 * back in onCreate before a tab is selected.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import jp.co.gartelor.takami.pixelartist.R;

/**
 * 色選択機能を提供するActivity
 *
 *
 */
public class ColorPickerActivity extends SherlockFragmentActivity {
    private static final String KEY = "index";
    private static final String PREF = "colorSelector";
    private static int selectTab;
    public static final String COLOR_CODE = "colorCode";
    public static final String SELECT_COLOR_KEY = "selectColor";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorpicker);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Entries 0 and 2 label the tabs, so the colorpickers array needs at least three entries.
        String[] colorTabs = getResources().getStringArray(R.array.colorpickers);
        ActionBar.Tab palletTab = mActionBar.newTab()
                .setText(colorTabs[0])
                .setTabListener(new ColorTabListener<ColorPalletFragment>(this, colorTabs[0], ColorPalletFragment.class));
        ActionBar.Tab hsvTab = mActionBar.newTab()
                .setText(colorTabs[2])
                .setTabListener(new ColorTabListener<HsvColorFragment>(this, colorTabs[2], HsvColorFragment.class));

        mActionBar.addTab(palletTab);
        mActionBar.addTab(hsvTab);
        // Must run before setSelectedNavigationItem; the stored index is passed straight through,
        // so it has to name one of the two tabs added above.
        readPref();
        mActionBar.setSelectedNavigationItem(selectTab);
    }

    public static void setSelectTabIndex(final int index){
        selectTab = index;
    }

    @Override
    protected void onPause() {
        super.onPause();
        writePref();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void writePref(){
        SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        // commit writes synchronously before onPause returns.
        e.putInt(KEY, selectTab).commit();
    }

    private void readPref(){
        SharedPreferences pref = getSharedPreferences(PREF,MODE_PRIVATE);
        selectTab = pref.getInt(KEY, 0);
    }

}
