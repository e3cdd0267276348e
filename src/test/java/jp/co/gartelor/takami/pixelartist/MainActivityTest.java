/*
 * Checks MainActivity's initial state: a blank 20x20 dot canvas drawn onto the supplied surface,
 * black as the brush swatch colour, and only the brush menu item enabled. Activity fields are read
 * by name through SurfaceHost's reflection helper.
 */
package jp.co.gartelor.takami.pixelartist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;

import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithWhiteTwentyByTwentyCanvasAndItsMenu() {
		SurfaceHost host = SurfaceHost.start();
		assertEquals(20, host.view.getDotWidth());
		assertEquals(20, host.view.getDotHeight());
		for (int c : host.view.getImg().getImg()) {
			assertEquals(Color.WHITE, c);
		}
		// The surface centre lies over the canvas, so a white pixel there shows the first frame
		// was drawn into the host bitmap.
		assertEquals(Color.WHITE, host.screen.getPixel(host.screen.getWidth() / 2, host.screen.getHeight() / 2));
		LayerDrawable swatch = (LayerDrawable) SurfaceHost.get(host.activity, "colorBox");
		// Layer 1 of the swatch is tinted by a colour filter whose colour is the current brush
		// colour.
		assertEquals(Color.BLACK, ((PorterDuffColorFilter) swatch.getDrawable(1).getColorFilter()).getColor());
		assertTrue(item(host, "brushMenu").isEnabled());
		// A fresh canvas has no history and no drawing, so undo, redo, save, share and post all
		// start disabled.
		for (String name : new String[] {"undoMenu", "redoMenu", "saveMenu", "shareMenu", "postMenu"}) {
			assertFalse(name, item(host, name).isEnabled());
		}
	}

	/**
	 * Reads a menu item stored in a named field of MainActivity, unlike SaveShareTest.item, which
	 * looks the item up by id.
	 */
	static MenuItem item(SurfaceHost host, String field) {
		return (MenuItem) SurfaceHost.get(host.activity, field);
	}
}
