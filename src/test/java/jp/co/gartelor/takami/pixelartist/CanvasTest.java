package jp.co.gartelor.takami.pixelartist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CanvasTest {

	private SurfaceHost host;

	@Before
	public void start() {
		host = SurfaceHost.start();
	}

	private boolean enabled(String field) {
		return MainActivityTest.item(host, field).isEnabled();
	}

	private void click(int id) {
		SaveShareTest.click(host, id);
		host.idle();
	}

	private ShadowAlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		host.idle();
	}

	@Test
	public void paintUndoAndRedoWithTheirMenuRules() {
		host.tap(3, 3);
		assertEquals(Color.BLACK, host.dot(3, 3));
		assertTrue(enabled("undoMenu") && enabled("saveMenu") && enabled("shareMenu") && enabled("postMenu"));
		assertFalse(enabled("redoMenu"));
		host.drag(5, 6, 8, 6);
		assertEquals(Color.BLACK, host.dot(7, 6));

		click(R.id.undo_menu);
		assertEquals(Color.WHITE, host.dot(7, 6));
		assertEquals(Color.BLACK, host.dot(3, 3));
		assertTrue(enabled("undoMenu") && enabled("redoMenu"));
		click(R.id.undo_menu);
		assertEquals(Color.WHITE, host.dot(3, 3));
		// Back on the blank canvas, undo and the create items go off together.
		assertFalse(enabled("undoMenu") || enabled("saveMenu"));

		click(R.id.redo_menu);
		click(R.id.redo_menu);
		assertEquals(Color.BLACK, host.dot(7, 6));
		assertFalse(enabled("redoMenu"));
		int cell = (int) host.cell();
		float[] at = host.at(7, 6);
		assertEquals(Color.BLACK, host.screen.getPixel((int) at[0], (int) at[1]));
		assertEquals(Color.WHITE, host.screen.getPixel((int) at[0] + 2 * cell, (int) at[1]));
	}

	private void tapLastViewPixel(int col, int row) {
		float[] at = {(float) Math.ceil((col + 1) * host.cell()) - 1, host.at(col, row)[1]};
		host.touch(MotionEvent.ACTION_DOWN, at);
		host.touch(MotionEvent.ACTION_UP, at);
		assertEquals(Color.BLACK, host.dot(col, row));
		assertEquals(Color.WHITE, host.dot(col + 1, row));
	}

	@Test
	public void aTapOnTheLastViewPixelOfADotPaintsThatDot() {
		tapLastViewPixel(2, 3);
		click(R.id.new_menu);
		dialog().clickOnItem(3);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(128, host.view.getDotWidth());
		// Past the double-tap time, so the next tap paints.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tapLastViewPixel(2, 3);
	}

	@Test
	public void aStrokeDraggedPastAnEdgeStopsThere() {
		host.drag(17, 5, 22, 5);
		assertEquals(Color.BLACK, host.dot(19, 5));
		assertEquals(Color.WHITE, host.dot(0, 6));
		host.drag(2, 8, -3, 8);
		assertEquals(Color.BLACK, host.dot(0, 8));
		assertEquals(Color.WHITE, host.dot(19, 7));
	}

	@Test
	public void aDoubleTapAcrossNewCanvasLeavesTheNewCanvasBlank() {
		host.tap(3, 3);
		click(R.id.new_menu);
		dialog().clickOnItem(0);
		press(DialogInterface.BUTTON_POSITIVE);
		// Within the double-tap time of the tap before, so it toggles the view and paints nothing.
		host.tap(3, 3);
		assertEquals(Color.WHITE, host.dot(3, 3));
		assertFalse(enabled("undoMenu"));
	}

	@Test
	public void brushCyclesAndTheEyedropperPicksUnderTheFinger() {
		click(R.id.brush_toggle_menu);
		assertEquals(MainActivity.TOOL_MODE.SPUIT, SurfaceHost.get(host.view, "mode"));
		host.touch(MotionEvent.ACTION_DOWN, host.at(4, 4));
		assertEquals(Color.WHITE, host.view.getColor());
		LayerDrawable swatch = (LayerDrawable) SurfaceHost.get(host.activity, "colorBox");
		assertEquals(Color.WHITE, ((PorterDuffColorFilter) swatch.getDrawable(1).getColorFilter()).getColor());
		host.touch(MotionEvent.ACTION_UP, host.at(4, 4));
		assertEquals(MainActivity.TOOL_MODE.PAINT, SurfaceHost.get(host.view, "mode"));
		assertEquals(MainActivity.TOOL_MODE.PAINT, SurfaceHost.get(host.activity, "tool"));

		click(R.id.brush_toggle_menu);
		click(R.id.brush_toggle_menu);
		assertEquals(MainActivity.TOOL_MODE.FILL, SurfaceHost.get(host.view, "mode"));
		click(R.id.brush_toggle_menu);
		assertEquals(MainActivity.TOOL_MODE.PAINT, SurfaceHost.get(host.view, "mode"));
	}

	@Test
	public void fillFloodsTheTouchedRegionAndUndoTakesItBack() {
		host.drag(10, 0, 10, 19);
		click(R.id.brush_toggle_menu);
		click(R.id.brush_toggle_menu);
		host.tap(2, 2);
		for (int row = 0; row < 20; row++) {
			assertEquals(Color.BLACK, host.dot(0, row));
			assertEquals(Color.BLACK, host.dot(9, row));
			assertEquals(Color.WHITE, host.dot(11, row));
		}
		assertTrue(enabled("undoMenu"));
		click(R.id.undo_menu);
		assertEquals(Color.WHITE, host.dot(0, 0));
		assertEquals(Color.BLACK, host.dot(10, 0));
	}

	private int greyPixels() {
		int count = 0;
		for (int y = 0; y < host.screen.getHeight(); y++) {
			for (int x = 0; x < host.screen.getWidth(); x++) {
				int c = host.screen.getPixel(x, y);
				count += c != Color.WHITE && c != 0xFFCCCCCC ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void gridTurnsOnAndOff() {
		assertEquals(0, greyPixels());
		click(R.id.grid_menu);
		assertNotEquals(0, greyPixels());
		click(R.id.grid_menu);
		assertEquals(0, greyPixels());
	}

	@Test
	public void newCanvasHasTheChosenSizeAndForgetsTheKeptOne() {
		host.tap(3, 3);
		host.activity.getSharedPreferences("dotCreator", Context.MODE_PRIVATE).edit().putString("colorArray", "[1]").commit();
		click(R.id.new_menu);
		dialog().clickOnItem(2);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(64, host.view.getDotWidth());
		assertEquals(64 * 64, host.view.getImg().getImg().length);
		assertEquals(Color.WHITE, host.dot(3, 3));
		assertNull(host.activity.getSharedPreferences("dotCreator", Context.MODE_PRIVATE).getString("colorArray", null));
		assertFalse(enabled("saveMenu"));
	}

	@Test
	public void leavingKeepsClearsOrStays() {
		host.tap(3, 3);
		host.activity.finish();
		dialog();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(host.activity.isFinishing());

		host.activity.finish();
		dialog();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.activity.isFinishing());
		SurfaceHost next = SurfaceHost.start();
		assertEquals(Color.BLACK, next.dot(3, 3));
		assertTrue(MainActivityTest.item(next, "saveMenu").isEnabled());

		next.activity.finish();
		dialog();
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Color.WHITE, SurfaceHost.start().dot(3, 3));
	}
}
