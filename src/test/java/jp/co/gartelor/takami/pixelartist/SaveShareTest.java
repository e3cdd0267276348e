/*
 * Covers saving the canvas as a PNG at a chosen size and sharing it through the media store.
 * Before each test, storage is mounted, AsyncTask work is routed to a single-thread executor the
 * test can wait on, and an in-memory provider stands in for the media store's image table. A
 * one-row stroke is then drawn. The static click and item helpers are shared with other test
 * classes for pressing MainActivity's action bar items.
 */
package jp.co.gartelor.takami.pixelartist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

	/**
	 * With one thread, tasks run in submission order, so an empty task queued later finishes only
	 * after the save.
	 */
	private final ExecutorService background = Executors.newSingleThreadExecutor();
	private SurfaceHost host;
	private File folder;

	@Before
	public void drawStroke() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Registered under the authority "media", the authority of the media store's image URIs,
		// so the activity's inserts and queries reach this table.
		Robolectric.buildContentProvider(Media.class).create("media");
		host = SurfaceHost.start();
		// Paints row 3 from column 2 to 17, giving the saved image both black and white dots.
		host.drag(2, 3, 17, 3);
		folder = new File(Environment.getExternalStorageDirectory(), "jp.co.tkm/PixelArtist");
	}

	@After
	public void stop() {
		background.shutdown();
	}

	@Test
	public void savesTheCanvasDotsAtTheChosenSize() throws Exception {
		assertSaved(128);
		assertSaved(480);
		// Each save adds exactly one file, so two sizes leave two entries.
		assertEquals(2, folder.list().length);
	}

	@Test
	public void reportsFailureWithoutMountedStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		save(128);
		assertEquals(host.activity.getString(R.string.write_dialog_result_miss),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// A failed save leaves no folder behind.
		assertFalse(folder.exists());
	}

	@Test
	public void sharesTempPngThroughMediaStoreAndCleansUpOnReturn() {
		// Sharing writes temp.png to app-private storage, registers it in the media table, and
		// starts a chooser around a send intent.
		click(host, R.id.share_menu);
		File temp = host.activity.getFileStreamPath("temp.png");
		assertTrue(temp.exists());
		IntentForResult chooser = shadowOf(host.activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI's last segment is the row id that Media.insert appended.
		Cursor c = media("_id = ?", uri.getLastPathSegment());
		assertTrue(c.moveToFirst());
		assertEquals(temp.getPath(), c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
		// Returning from the chooser, even cancelled, must delete the media row and the temp file.
		shadowOf(host.activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, media(null).getCount());
		assertFalse(temp.exists());
	}

	private void assertSaved(int size) throws Exception {
		save(size);
		// The success toast is the write_success text followed by the file path, so removing the
		// prefix leaves the path.
		String path = ShadowToast.getTextOfLatestToast().replace(host.activity.getString(R.string.write_success), "");
		assertEquals(folder, new File(path).getParentFile());
		Bitmap png = BitmapFactory.decodeFile(path);
		assertEquals(size, png.getWidth());
		assertEquals(size, png.getHeight());
		int w = host.view.getDotWidth();
		for (int row = 0; row < w; row++) {
			for (int col = 0; col < w; col++) {
				// Samples the centre of each dot. With size 128 and 20 dots, column 0 maps to
				// (int) 3.2 = 3 and column 19 maps to (int) 124.8 = 124. The dot width serves both
				// axes, matching the square canvas and the square file.
				int x = (int) ((col + 0.5f) * size / w), y = (int) ((row + 0.5f) * size / w);
				assertEquals(col + "," + row, host.dot(col, row), png.getPixel(x, y));
			}
		}
	}

	/** Chooses a size in the save dialog, confirms (its listener runs from the main looper), and waits for the write. */
	private void save(int size) throws Exception {
		click(host, R.id.save_menu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity.getString(R.string.write_dialog_show_title), shadowOf(dialog).getTitle());
		// Picks the list entry labelled like "128x128".
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(size + "x" + size));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first idle runs the work posted by the button, which starts the save task. Waiting
		// on an empty task then waits for the save, and the last idle runs its completion on the
		// main thread, which shows the toast or dialog.
		shadowOf(Looper.getMainLooper()).idle();
		background.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * With where null, the args array is empty and every row is returned.
	 */
	private Cursor media(String where, String... args) {
		return host.activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, where, args, null);
	}

	/** Selects an enabled item of MainActivity's action bar menu, as a tap on it does. */
	static void click(SurfaceHost host, int id) {
		MenuItem item = item(host, id);
		// Refuses to press a disabled item, since a tap on it would do nothing.
		assertTrue(item.isEnabled());
		host.activity.onMenuItemSelected(0, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MenuItem item(SurfaceHost host, int id) {
		// Reaches the menu held inside the action bar helper by reflection, then finds the item by
		// id.
		return ((Menu) SurfaceHost.get(SurfaceHost.get(host.activity, "mSherlock"), "mMenu")).findItem(id);
	}

	/** MediaStore's images table, in memory. */
	public static class Media extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Only _id is typed, so it gets the auto-assigned row ids that insert returns.
			db.execSQL("create table images (_id integer primary key, _data, mime_type, title)");
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the table URI with the new row id appended, which is the URI the activity
			// shares.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			return db.query("images", columns, where, args, null, null, order);
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			// Ignores where and args and deletes only the row whose id ends the URI, so deletion
			// needs an item URI.
			return db.delete("images", "_id = ?", new String[] {uri.getLastPathSegment()});
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
