/*
 * Hosts the pixel canvas (DotSurfaceView) and drives it from the action bar: tool cycling,
 * undo/redo, grid, new canvas, saving, sharing, posting and the picture library. The canvas
 * reports back through DotCanvasCallback, and dialogs report back through
 * AbsDialogFragment.Callbacks with a tag that selects the action. The pixels are kept as a JSON
 * array of ints in the "dotCreator" preferences: they are written on pause and read back in
 * onCreate. The isSave flag decides whether the group of create menu items (undo, save, share,
 * post, library save) is enabled, so the menu fields must exist before the canvas callbacks that
 * touch them run.
 */
package jp.co.gartelor.takami.pixelartist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import jp.co.gartelor.takami.colorpicker.ColorPickerActivity;
import jp.co.gartelor.takami.gridgallery.GalleryActivity;
import jp.co.gartelor.takami.gridgallery.GalleryUtils;
import jp.co.tkm.HttpNetwork.AdsenceView;
import jp.co.tkm.postsgalleryviewerlib.PostsGalleryViewer;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends SherlockFragmentActivity implements
		DotSurfaceView.DotCanvasCallback,AbsDialogFragment.Callbacks {

	/**
	 * The brush menu item cycles through these tools in the order PAINT, SPUIT, FILL and back to
	 * PAINT.
	 */
	public static enum TOOL_MODE {
		PAINT, SPUIT, FILL
	};

	/**
	 * Request codes that onActivityResult uses to tell apart the results of the share chooser, the
	 * color picker and the library.
	 */
	private static int REQUEST_SHARE = 0;
	private static int REQUEST_COLOR = 1;
	private static int REQUEST_LIB = 2;
	
	/**
	 * MediaStore entry inserted for the most recent share.
	 */
	private Uri _uri;
	// change property
	
	private int outputWidth = 480;
	

	// instance val
	private DotSurfaceView dotView;

	// ad
	private InterstitialAd mInterstitialAd;
	/**
	 * Counts confirmed new canvases; the interstitial is shown only on even counts, and only if it
	 * has loaded.
	 */
	private int displayCounter = 0;
	/**
	 * Set to false when the debug_mode resource is true, and it then suppresses all ad loading and
	 * display.
	 */
	private boolean showAdsence;
	private AdsenceView adsence;
	// actionbar
	private ActionBar mActionbar;
	private MenuItem brushMenu , undoMenu , redoMenu , saveMenu , shareMenu  , postMenu;
	private LayerDrawable colorBox;
	/**
	 * Items enabled and disabled together by setCreateMenuEnabled. Index 0 is undo, and index 4
	 * (library save) exists only when external storage was mounted as the menu was built.
	 */
	private MenuItem[] createItems;
	
	private TOOL_MODE tool;
	/**
	 * True once the canvas holds content worth keeping: it was restored, loaded from the library
	 * or reported by maxBuffer. It is false after a new canvas. While it is false, undoFeasible
	 * switches the whole create group instead of undo alone.
	 */
	private boolean isSave;
	/**
	 * Colour slot passed to dotView.setColor together with each picked colour; it stays
	 * FIRST_COLOR in this class.
	 */
	private int colorNum;
	
	// toggles between paint and spuit
	private View.OnClickListener toolChange = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ToggleButton btn = (ToggleButton) v;
			if (btn.isChecked()) {
				dotView.setTool(TOOL_MODE.PAINT);
			} else {
				dotView.setTool(TOOL_MODE.SPUIT);
			}
		}
	};
	
	/**
	 * Must equal the literal tag that imageSave shows the save dialog with, or the save branch of
	 * onDialogPositiveButtonClicked never runs.
	 */
	final String TAG_SAVE = "save";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.canvas_main);
		
		// Layer 1 of the logo is tinted with SRC mode, so it shows the current colour as a flat
		// fill, starting with black.
		colorBox = (LayerDrawable) getResources().getDrawable(R.drawable.colorboxicon);
		colorBox.getDrawable(1).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC);
		// actionBar set
		mActionbar = getSupportActionBar();
		mActionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionbar.setTitle("");
		mActionbar.setLogo(colorBox);
		mActionbar.setHomeButtonEnabled(true);

		tool = TOOL_MODE.PAINT;
		colorNum = DotSurfaceView.FIRST_COLOR;
		// init dotMatrix
		dotView = (DotSurfaceView) findViewById(R.id.dotView);
		dotView.setCallbackListener(this);

		// Restoring needs dotView and its callback in place, so it comes after the view lookup.
		decodeJArray(readPref());
		showAdsence = !getResources().getBoolean(R.bool.debug_mode);
		adsence = (AdsenceView)findViewById(R.id.webView1);
		if(showAdsence) adsence.setAds();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

	}
	
	private void loadInterstitial(){
		if(showAdsence){
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("YOUR_TEST_DEVICE_ID")
			.build();
			mInterstitialAd.loadAd(adRequest);
		}
	}
	/**
	 * Example: the first confirmation raises the counter to 1 and shows nothing; the second raises
	 * it to 2 and shows the ad if it is loaded.
	 */
	private void displayInterstitial(){
		if(showAdsence){
			displayCounter++;
			if(displayCounter % 2 == 0 && mInterstitialAd.isLoaded()){
				mInterstitialAd.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adsence.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		loadInterstitial();
	}

	@Override
	public void onPause() {
		super.onPause();
		adsence.pause();
		// While finishing, the finish dialog has already written or cleared the preferences before
		// calling super.finish, and saving here would undo a clear.
		if (!isFinishing()) {
			writePref(getJsonString());
		}
	}
	@Override
	protected void onDestroy() {
		adsence.onDestory();
		adsence.destroy();
		dotView.removeCallbackListener();
		super.onDestroy();
	}
	
	/**
	 * Flattens the canvas's int pixel array into a JSON array string; it returns null when there
	 * is no image, and writePref then does nothing.
	 */
	private String getJsonString(){
		DotImage img = dotView.getImg();
		if (img == null)
			return null;
		JSONArray array = new JSONArray();
		int[] arrayColor = img.getImg();
		for (int aColor : arrayColor) {
			array.put(aColor);
		}
		return array.toString();

	}
	
	/**
	 * Treats the data as a square canvas whose side is the floor of the square root of the entry
	 * count, so 256 entries give 16x16. A malformed string fails in the JSONArray constructor
	 * before the canvas is touched, and is only logged.
	 */
	private void decodeJArray(String jStr) {
		if (jStr == null)
			return;
		try {
			JSONArray ja = new JSONArray(jStr);
			SharedPreferences pref = getSharedPreferences("dotCreator",
					MODE_PRIVATE);
			int w = pref.getInt("w", -1);
			int h = pref.getInt("h", -1);
			int[] array = new int[ja.length()];
			w = (int) Math.sqrt(ja.length());
			h = (int) Math.sqrt(ja.length());
			// The canvas is cleared to the decoded size before the pixels are set.
			dotView.canvasClear(w, h);
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					array[i * w + j] = ja.getInt(i * w + j);
				}
			}
			dotView.setImageData(w, h, array);
			isSave = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closing asks the user first; the activity really ends only through super.finish in the
	 * FINISH_DIALOG branch.
	 */
	@Override
	public void finish() {
		FinishDialog dialog = new FinishDialog();
		dialog.show(getSupportFragmentManager(), AbsDialogFragment.FINISH_DIALOG);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		brushMenu = menu.findItem(R.id.brush_toggle_menu);
        undoMenu =  menu.findItem(R.id.undo_menu);
        // Redo starts disabled; an alpha of 50 out of 255 is used everywhere here as the dimmed
        // look for disabled items.
        redoMenu =  menu.findItem(R.id.redo_menu).setEnabled(false);
        redoMenu.getIcon().setAlpha(50);
        SubMenu subMenu = menu.findItem(R.id.sub_menu).getSubMenu();
        saveMenu =  subMenu.findItem(R.id.save_menu);
        shareMenu =  subMenu.findItem(R.id.share_menu);
        postMenu =  subMenu.findItem(R.id.post_menu);
        MenuItem libSave =  subMenu.findItem(R.id.libSave_menu);
        MenuItem lib =  subMenu.findItem(R.id.lib_menu);
        // The library needs mounted external storage. Without it both library items are dimmed,
        // and library save is left out of createItems so that setCreateMenuEnabled can never
        // enable it again.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        	{
        	createItems = new MenuItem[5];
        	createItems[4] = libSave;
        }else{
        	libSave.setEnabled(false);
        	libSave.getIcon().setAlpha(50);
        	lib.setEnabled(false);
        	lib.getIcon().setAlpha(50);
        	createItems = new MenuItem[4];
        }
        createItems[0] = undoMenu;
        createItems[1] = saveMenu;
        createItems[2] = shareMenu;
        createItems[3] = postMenu;
        // The create group starts enabled only when isSave is true; undo is then turned off
        // regardless, because a new menu has no undo history.
        for (MenuItem m : createItems) {
			m.setEnabled(isSave);
			m.getIcon().setAlpha((isSave) ? 255 : 50);
		}
        createItems[0].setEnabled(false);
        createItems[0].getIcon().setAlpha(50);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent toColorPicker = new Intent(this, ColorPickerActivity.class);
			toColorPicker.putExtra(ColorPickerActivity.RESULT_KEY, dotView.getColor());
			startActivityForResult(toColorPicker, REQUEST_COLOR);
			break;
		case R.id.brush_toggle_menu:
			if(tool == TOOL_MODE.PAINT){
				tool = TOOL_MODE.SPUIT;
				item.setIcon(getResources().getDrawable(R.drawable.btnspuit));
			}else if(tool == TOOL_MODE.SPUIT){
				tool = TOOL_MODE.FILL;
				item.setIcon(getResources().getDrawable(R.drawable.btnfill));
			}else{
				tool = TOOL_MODE.PAINT;
				item.setIcon(getResources().getDrawable(R.drawable.btnbrush));
			}
			dotView.setTool(tool);
			break;
		case R.id.undo_menu:
			dotView.undo();
			break;
		case R.id. redo_menu:
			dotView.redo();
			break;
		case R.id.grid_menu:
			// Switches the grid through GridLines's static method, then redraws so the change
			// appears at once.
			GridLines.gridSwitch();
			dotView.drawCanvas();
			break;
		case R.id.new_menu:
			CreateDialog dialog = new CreateDialog();
			// The dialog starts with the current canvas width as its size.
			dialog.setSize(dotView.getDotWidth());
			dialog.show(getSupportFragmentManager(), AbsDialogFragment.CREATE_DIALOG);
			break;
		case R.id.save_menu:
			imageSave();
			break;
		case R.id.lib_menu:
			Intent toLib = new Intent(this, GalleryActivity.class);
			String dir = getString(R.string.libray_seve_dir);
			// The library folder is the string resource placed under the external storage root.
			toLib.putExtra("dbDir", Environment.getExternalStorageDirectory() + dir);
			startActivityForResult(toLib , REQUEST_LIB);
			break;
		case R.id.libSave_menu:
			saveLib();
			break;
		case R.id.share_menu:
			sendImage();
			break;
		case R.id.post_menu:
			Intent intent = new Intent(this, PostActivity.class);
			// Passes the path of a freshly written PNG, or null if writing failed.
			intent.putExtra("filePath", createTempImage());
			startActivity(intent);
			break;
		case R.id.gallery_menu:
			Intent toGallery = new Intent(this, PostsGalleryViewer.class);
			toGallery.putExtra("appId", getResources().getInteger(R.integer.pgv_pixelartist_id));
			startActivity(toGallery);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Stores a thumbnail with one pixel per dot, using the dot width for both sides, together with
	 * the JSON pixel data, then recycles the scaled bitmap and reports success or failure in a
	 * toast.
	 */
	private void saveLib(){
		int size = dotView.getDotWidth();
		Bitmap bmp = dotView.getBitmapImg();
		bmp = Bitmap.createScaledBitmap(bmp, size, size, false);
		String data = getJsonString();
		boolean flg = GalleryUtils.saveLibrary(getApplicationContext(), R.string.libray_seve_dir, data, bmp);
		bmp.recycle();
		if(flg){
			Toast.makeText(getApplicationContext(), R.string.lib_save_success, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getApplicationContext(), R.string.lib_save_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Retints layer 1 of colorBox, setting another logo in between so that the action bar is
	 * handed the changed colorBox again.
	 */
	private void setColorbox(int color){
		mActionbar.setLogo(R.drawable.btnbrush);
		colorBox.getDrawable(1).setColorFilter(color, PorterDuff.Mode.SRC);
		mActionbar.setLogo(colorBox);
	}
	
	/**
	 * Writes temp.png into the app's files directory, in world-readable mode so that other apps
	 * can open it by path. The image is scaled to outputWidth square without filtering, which
	 * keeps pixel edges hard. It returns the absolute path, or null after any IO error.
	 */
	private String createTempImage(){
		FileOutputStream os = null;
		try {
			os = openFileOutput("temp.png",
					MODE_WORLD_READABLE);
			Bitmap bmp = dotView.getBitmapImg();
			bmp = Bitmap.createScaledBitmap(bmp, this.outputWidth,
					this.outputWidth, false);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			File file = getFileStreamPath("temp.png");
			return file.toString();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
	
	/**
	 * Registers the temp PNG in MediaStore by its file path to get a content Uri, then opens a
	 * chooser; the REQUEST_SHARE result later removes both the entry and the file.
	 */
	private void sendImage() {
		FileOutputStream os = null;
		boolean closeStream = false;
		try {
			String filePath = createTempImage();
			if (filePath != null) {
				// ContentValues
				ContentResolver contentResolver = getContentResolver();
				
				ContentValues contentValues = new ContentValues(6);
				contentValues.put(MediaStore.Images.Media.DATA, filePath);
				contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				contentValues.put(MediaStore.Images.Media.TITLE, "temp");
				// Uri
				_uri = contentResolver.insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						contentValues);
				// Intent
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setType("image/png");
				intent.putExtra(Intent.EXTRA_STREAM, _uri);
				startActivityForResult(
						Intent.createChooser(intent, "Send Image To:"), REQUEST_SHARE);
			}
		} finally {
			if (closeStream) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cleanup after sharing runs whatever the result code is, since the temp file is needed
		// only while the chooser is open.
		if(requestCode==REQUEST_SHARE){
			deleteContent();
			deleteFile("temp.png");
		}else if(requestCode==REQUEST_COLOR && resultCode == RESULT_OK){
			// Picking a colour leaves spuit mode, returns the tool and its icon to paint, and
			// updates the logo.
			touchUpSpuit();
			int color = intent.getIntExtra(ColorPickerActivity.RESULT_KEY, Color.BLACK);
			dotView.setColor(color, colorNum);
			setColorbox(color);
			tool = TOOL_MODE.PAINT;
			if(brushMenu != null) brushMenu.setIcon(getResources().getDrawable(R.drawable.btnbrush));
			dotView.setTool(tool);
		}else if(requestCode==REQUEST_LIB && resultCode == RESULT_OK){
			String file = intent.getStringExtra("filePath");
			if(file != null) {
				readDotFile(file);
			}
			
		}
	}
	
	/**
	 * Reads the whole file into one string, dropping line breaks, and decodes it as canvas data.
	 * After loading, the create group is enabled and undo and redo are disabled. A missing file
	 * shows a toast.
	 */
	private void readDotFile(String filePath){
		FileInputStream is = null;
		boolean closeStream = false;
		try {
			FileReader reader = new FileReader(filePath);
			BufferedReader br = new BufferedReader(reader); 
			StringBuilder builder =  new StringBuilder();
			String str = null;
			while((str = br.readLine()) != null){
				builder.append(str);
			}
			br.close();
			decodeJArray(builder.toString());
			setCreateMenuEnabled(true);
			redoFeasible(false);
			undoFeasible(false);
			isSave = true;
		} catch (FileNotFoundException e) {
			Toast.makeText(getApplicationContext(), R.string.libray_not_image, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (closeStream) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void redoFeasible(boolean feasible) {
		redoMenu.setEnabled(feasible);
		redoMenu.getIcon().setAlpha((feasible)? 255:50);
	}
	
	@Override
	public void undoFeasible(boolean feasible) {
		// Acts only when the state actually changes. Before the canvas counts as saved, the first
		// undoable stroke enables the whole create group, and losing all undo steps disables it
		// again.
		if(undoMenu.isEnabled() != feasible){
			if(!isSave){
				setCreateMenuEnabled(feasible);
			}else{
				undoMenu.setEnabled(feasible);
				undoMenu.getIcon().setAlpha((feasible)? 255: 50);
			}
		}
	}
	
	private void setCreateMenuEnabled(boolean isEnable) {
        for (MenuItem m : createItems) {
			m.getIcon().setAlpha((isEnable)? 255:50);
			m.setEnabled(isEnable);
		}
	}
	
	@Override
	public void maxBuffer() {
		isSave = true;
	}
	@Override
	public void touchUpSpuit() {
		tool = TOOL_MODE.PAINT;
		if(brushMenu != null) brushMenu.setIcon(getResources().getDrawable(R.drawable.btnbrush));
	}
	@Override
	public void sendSpuitColor(int color, float x, float y) {
		setColorbox(color);
	}

	/**
	 * Stores the dot dimensions and the JSON pixel string, using commit so the write finishes
	 * before returning; it does nothing for null data.
	 */
	private void writePref(String data) {
		if (data == null)
			return;
		int lenH = dotView.getDotWidth();
		int lenW = dotView.getDotHeight();
		SharedPreferences pref = getSharedPreferences("dotCreator",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("w", lenW).putInt("h", lenH)
				.putString("colorArray", data).commit();

	}

	private String readPref() {
		SharedPreferences pref = getSharedPreferences("dotCreator",
				MODE_PRIVATE);
		return pref.getString("colorArray", null);
	}

	/**
	 * Removes every key, including colorArray, so the next onCreate restores nothing.
	 */
	private void clearPref() {
		SharedPreferences pref = getSharedPreferences("dotCreator",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear().commit();
	}

	private void imageSave() {
		DialogFragment dialog = SaveDialog.newInstance(R.string.write_dialog_show_title);
		dialog.show(getSupportFragmentManager(), "save");

	}
	
	@Override
	public void onDialogPositiveButtonClicked(String tag , Object... objects) {
		if(AbsDialogFragment.CREATE_DIALOG.equals(tag)){
			dotView.canvasClear((Integer) objects[0],(Integer) objects[1]);
			clearPref();
			isSave = false;
			setCreateMenuEnabled(false);
			dotView.drawCanvas();
			// New-canvas confirmations are what drive the interstitial counter.
			displayInterstitial();
		}else if (tag.equals(AbsDialogFragment.FINISH_DIALOG)) {
			int type = (Integer) objects[0];
			if (type == FinishDialog.RESTORE) {
				writePref(getJsonString());
			} else {
				clearPref();
			}
			super.finish();
		}else if(TAG_SAVE.equals(tag)){
			AsyncWirteFile write;
			if((Integer)objects[0] == 1) write = new AsyncWirteFile(this, 128);
			else write = new AsyncWirteFile(this);
			write.execute(dotView.getBitmapImg());
		}
	}

	@Override
	public void onDialogNegativeButtonClicked(String tag) {
	}

	/**
	 * Empty scan callback.
	 */
	MediaScannerConnection.OnScanCompletedListener mScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
		@Override
		public void onScanCompleted(String path, Uri uri) {
		}
	};
	
	/**
	 * Finds MediaStore rows whose _data column equals the temp PNG path, deletes each one by a
	 * content Uri built from its _ID, and deletes the file itself.
	 */
	private void deleteContent() { 
		String fpath = getFileStreamPath("temp.png").toString();
		Cursor c = getContentResolver().query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			null,
			"_data = ?",
			new String[]{fpath}, 
			null
		);
	 
		for (boolean isCursor = c.moveToFirst(); isCursor; isCursor = c.moveToNext()) {
	
			String content = "content://media/external/images/media/" + c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
			ContentResolver resolver = getContentResolver();
			Uri uri = Uri.parse(content); 
			resolver.delete(uri, null, null);
	 		MyLog.d("file",content + "delete");
			deleteFile("temp.png");
		}	
		c.close();
	}

}
