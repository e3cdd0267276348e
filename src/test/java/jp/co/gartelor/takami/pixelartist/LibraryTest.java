/*
 * Exercises the drawing library: saving the canvas into a folder on external storage, browsing
 * thumbnails in GalleryActivity, and loading a picked drawing back onto the canvas. Saving comes
 * first in most tests. Opening the gallery captures the started-for-result intent, so the
 * gallery's result can later be delivered back to MainActivity. Storage is marked mounted before
 * the activity starts, because its state at start decides whether the library menu items are
 * enabled.
 */
package jp.co.gartelor.takami.pixelartist;

import static jp.co.gartelor.takami.pixelartist.SaveShareTest.click;
import static jp.co.gartelor.takami.pixelartist.SaveShareTest.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import jp.co.gartelor.takami.gridgallery.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private SurfaceHost host;
	private File folder;
	/** The two drawings saved, in saving order. */
	private int[][] drawings = new int[2][];
	private IntentForResult request;
	private GalleryActivity gallery;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = SurfaceHost.start();
		// Library folder relative to the external storage root, where saves are expected to
		// appear.
		folder = new File(Environment.getExternalStorageDirectory(), "jp.co.tkm/PixelArtist/library");
	}

	@Test
	public void savesEachDrawingAsDataBesideThumbnail() {
		// Sorting puts each drawing's .png directly before its .txt, since both share a base name,
		// so the pairs can be checked two at a time.
		saveTwo();
		String[] names = folder.list();
		Arrays.sort(names);
		assertEquals(4, names.length);
		for (int i = 0; i < 4; i += 2) {
			assertTrue(names[i].endsWith(".png"));
			assertEquals(names[i].replace(".png", ".txt"), names[i + 1]);
		}
	}

	@Test
	public void showsAThumbnailPerDrawingAndBackReturnsNothing() {
		saveTwo();
		GridView grid = openLibrary();
		// One grid child per saved drawing, in saving order, so child i is compared against
		// drawings[i].
		assertEquals(2, grid.getChildCount());
		for (int i = 0; i < 2; i++) {
			Bitmap thumb = ((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap();
			int[] pixels = new int[400];
			// A stride of 20 reads the 20x20 thumbnail row by row into 400 ints, the same layout
			// the canvas image array uses.
			thumb.getPixels(pixels, 0, 20, 0, 0, 20, 20);
			assertArrayEquals(drawings[i], pixels);
		}
		// Leaving with back must finish the gallery with RESULT_CANCELED and no data, so the
		// canvas receives no drawing.
		gallery.onBackPressed();
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
		assertNull(shadowOf(gallery).getResultIntent());
	}

	@Test
	public void pickingADrawingPutsItsColoursOnTheCanvas() {
		saveTwo();
		pick(0);
		assertArrayEquals(drawings[0], host.view.getImg().getImg());
	}

	@Test
	public void pickingADrawingWhoseDataIsGoneLeavesTheCanvas() {
		saveTwo();
		// Only the data files are removed, so the thumbnails still fill the grid and the pick
		// reaches the loading step.
		for (File f : folder.listFiles()) {
			if (f.getName().endsWith(".txt")) f.delete();
		}
		pick(0);
		assertEquals(host.activity.getString(R.string.libray_not_image), ShadowToast.getTextOfLatestToast());
		// The canvas still holds the second drawing, because that was the last thing drawn before
		// opening the library.
		assertArrayEquals(drawings[1], host.view.getImg().getImg());
	}

	@Test
	public void withoutMountedStorageSavingFailsAndTheLibraryIsGreyedOut() {
		host.drag(0, 0, 19, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(host, R.id.libSave_menu);
		assertEquals(host.activity.getString(R.string.lib_save_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(folder.exists());
		// A new activity started while storage is unmounted shows the library items disabled,
		// which confirms enablement is decided at start.
		host = SurfaceHost.start();
		assertFalse(item(host, R.id.libSave_menu).isEnabled());
		assertFalse(item(host, R.id.lib_menu).isEnabled());
	}

	/** Saves a top row, then that plus a right column, each to the library. */
	private void saveTwo() {
		for (int i = 0; i < 2; i++) {
			// For i = 0 this drags (0,0) to (19,0), the top row. For i = 1 it drags (19,1) to
			// (19,19) on the same canvas, adding the right column to the first drawing.
			host.drag(19 * i, i, 19, 19 * i);
			// The snapshot is taken before saving, so it holds exactly the dots that were saved.
			drawings[i] = host.view.getImg().copy();
			click(host, R.id.libSave_menu);
			assertEquals(host.activity.getString(R.string.lib_save_success), ShadowToast.getTextOfLatestToast());
		}
		// The two drawings must differ, or the thumbnail-order and pick checks could pass with the
		// wrong item.
		assertFalse(Arrays.equals(drawings[0], drawings[1]));
	}

	/** Opens the library from the menu, starting GalleryActivity with the intent sent. */
	private GridView openLibrary() {
		click(host, R.id.lib_menu);
		// The request is kept because its intent is needed to route the gallery's result back to
		// MainActivity.
		request = shadowOf(host.activity).getNextStartedActivityForResult();
		gallery = Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
		return (GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Opens the library, taps its item at position and hands the result back to the canvas. */
	private void pick(int position) {
		GridView grid = openLibrary();
		grid.performItemClick(grid.getChildAt(position), position, position);
		assertTrue(gallery.isFinishing());
		// Delivers the gallery's result code and data to MainActivity's result handling, matched
		// by the original request intent.
		shadowOf(host.activity).receiveResult(request.intent, shadowOf(gallery).getResultCode(),
				shadowOf(gallery).getResultIntent());
	}
}
