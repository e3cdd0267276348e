package jp.co.gartelor.takami.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import jp.co.gartelor.takami.ColorSelector.RgbPalletFragment;
import jp.co.gartelor.takami.pixelartist.SurfaceHost;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

	/** fc_colors1[9], the palette cell in column 1, row 1. */
	static final int CELL_9 = 0xFF007800;

	@Test
	public void logoPicksPaletteColourForBrushAndSwatch() {
		SurfaceHost host = SurfaceHost.start();
		int brush = host.view.getColor();
		shadowOf(host.activity).clickMenuItem(android.R.id.home);
		ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
		assertEquals(ColorPickerActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(brush, started.intent.getIntExtra("color", 1));

		ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, started.intent).setup().get();
		assertEquals(brush, picker.getSelectColor());
		tapCell(((AbsColorFragment) shown(picker)).colorView, 9);
		shadowOf(picker).clickMenuItem(R.id.menu_enter);
		assertTrue(picker.isFinishing());
		shadowOf(host.activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());

		host.tap(3, 4);
		assertEquals(CELL_9, host.dot(3, 4));
		assertEquals(CELL_9, centre(((ImageView) host.activity.findViewById(android.R.id.home)).getDrawable()));
	}

	@Test
	public void upWithOkButtonShownReturnsNoColour() {
		ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
		tapCell(((AbsColorFragment) shown(picker)).colorView, 9);
		shadowOf(picker).clickMenuItem(android.R.id.home);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}

	@Test
	public void hsvWheelAndBarsAgree() {
		int start = 0xFF336699;
		float[] hsv = new float[3];
		Color.colorToHSV(start, hsv);
		ColorPickerActivity picker = hsvPicker(start);
		HsvColorFragment wheel = (HsvColorFragment) shown(picker);
		View view = wheel.mView;
		draw(view);
		float cx = view.getWidth() / 2, cy = view.getHeight() / 2;
		float r = Math.min(view.getWidth(), view.getHeight()) * 0.3f;

		// Left on the ring is cyan; S and V stay.
		touch(view, MotionEvent.ACTION_DOWN, cx - r, cy);
		touch(view, MotionEvent.ACTION_UP, cx - r, cy);
		assertEquals(Color.HSVToColor(new float[] {180, hsv[1], hsv[2]}), picker.getSelectColor());
		assertBars(picker, 180, 66, 60);

		// The centre of the SV square is half saturation, half value.
		touch(view, MotionEvent.ACTION_DOWN, cx, cy);
		touch(view, MotionEvent.ACTION_UP, cx, cy);
		assertEquals(Color.HSVToColor(new float[] {180, 0.5f, 0.5f}), picker.getSelectColor());
		assertBars(picker, 180, 50, 50);
	}

	@Test
	public void typedNumbersAndDraggedBarSetHsv() {
		ColorPickerActivity picker = hsvPicker(0xFF336699);
		Fragment wheel = shown(picker);
		AbsColorBarFragment bars = bars(picker);
		bars.topEdit.requestFocus();
		bars.topEdit.setText("120");
		bars.centerEdit.requestFocus();
		// "9" after "10" would make 109: S is held at 100.
		bars.centerEdit.setText("10");
		bars.centerEdit.getText().append("9");
		assertEquals("100", bars.centerEdit.getText().toString());
		bars.bottomEdit.requestFocus();
		assertEquals(Color.HSVToColor(new float[] {120, 1, 0.6f}), picker.getSelectColor());

		SeekBar v = bars.bottomBar;
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2);
		touch(v, MotionEvent.ACTION_MOVE, v.getWidth() * 3 / 4, v.getHeight() / 2);
		touch(v, MotionEvent.ACTION_UP, v.getWidth(), v.getHeight() / 2);
		assertEquals(Color.GREEN, picker.getSelectColor());
		assertBars(picker, 120, 100, 100);

		// The SV square picks in the hue that the bars set.
		View square = ((HsvColorFragment) wheel).mView;
		draw(square);
		touch(square, MotionEvent.ACTION_DOWN, square.getWidth() / 2, square.getHeight() / 2);
		touch(square, MotionEvent.ACTION_UP, square.getWidth() / 2, square.getHeight() / 2);
		assertEquals(Color.HSVToColor(new float[] {120, 0.5f, 0.5f}), picker.getSelectColor());

		// Shown again, the same wheel has a new bar set on the current colour.
		picker.getSupportActionBar().setSelectedNavigationItem(0);
		idle();
		picker.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		assertSame(wheel, shown(picker));
		assertNotSame(bars, bars(picker));
		assertBars(picker, 120, 50, 50);
	}

	@Test
	public void pickersReopenOnLastTab() {
		for (Class<? extends SherlockFragmentActivity> c : new Class[] {ColorPickerActivity.class,
				jp.co.gartelor.takami.ColorSelector.ColorPickerActivity.class}) {
			ActivityController<? extends SherlockFragmentActivity> first = Robolectric.buildActivity(c).setup();
			first.get().getSupportActionBar().setSelectedNavigationItem(1);
			idle();
			first.pause().stop().destroy();
			SherlockFragmentActivity again = Robolectric.buildActivity(c).setup().get();
			assertEquals(c.getName(), 1, again.getSupportActionBar().getSelectedNavigationIndex());
			assertEquals(c.getName(), "HsvColorFragment", shown(again).getClass().getSimpleName());
		}
	}

	@Test
	public void colorSelectorReturnsPaletteCellOnOkAndNothingOnCancel() {
		Intent intent = new Intent().putExtra("colorCode", 0xFF336699);
		for (int button = 0; button < 2; button++) {
			Activity selector = Robolectric.buildActivity(
					jp.co.gartelor.takami.ColorSelector.ColorPickerActivity.class, intent).setup().get();
			ViewGroup content = (ViewGroup) ((ViewGroup) shown(selector).getView()).getChildAt(0);
			tapCell(content.getChildAt(0), 9);
			((ViewGroup) content.getChildAt(1)).getChildAt(button).performClick();
			assertTrue(selector.isFinishing());
			Intent result = shadowOf(selector).getResultIntent();
			if (button == 0) {
				assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
				assertEquals(CELL_9, result.getIntExtra("selectColor", 1));
			} else {
				assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
				assertNull(result);
			}
		}
	}

	@Test
	public void colorSelectorSquareAndBlueBarPickTheColourDrawnThere() {
		Intent intent = new Intent().putExtra("colorCode", 0xFF336699);
		SherlockFragmentActivity selector = Robolectric.buildActivity(
				jp.co.gartelor.takami.ColorSelector.ColorPickerActivity.class, intent).setup().get();
		selector.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		ViewGroup content = (ViewGroup) ((ViewGroup) shown(selector).getView()).getChildAt(0);
		View square = content.getChildAt(0);
		draw(square);
		// The square's middle: touches are read from 30 px up and left of the drawing centre.
		float middle = square.getWidth() / 2 - 30;
		touch(square, MotionEvent.ACTION_DOWN, middle, middle);
		touch(square, MotionEvent.ACTION_UP, middle, middle);
		((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(Color.HSVToColor(new float[] {210, 0.5f, 0.5f}),
				shadowOf(selector).getResultIntent().getIntExtra("selectColor", 1));

		RgbPalletFragment rgb = new RgbPalletFragment();
		selector.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rgb).commit();
		idle();
		View bars = ((ViewGroup) ((ViewGroup) rgb.getView()).getChildAt(0)).getChildAt(0);
		draw(bars);
		int w = bars.getWidth();
		float blueMiddle = bars.getHeight() * 0.1f + (int) (w * 0.1f) * 4.5f;
		touch(bars, MotionEvent.ACTION_DOWN, ((int) (w * 0.1f) + (int) (w * 0.9f)) / 2f, blueMiddle);
		List<ShadowLog.LogItem> picked = ShadowLog.getLogsForTag("Color");
		assertEquals(String.valueOf(0xFF000080), picked.get(picked.size() - 1).msg);
	}

	@Test
	public void pickerAndBrushOpensOnPalette() {
		Fragment f = shown(Robolectric.buildActivity(ColorPickerAndBrushActivity.class).setup().get());
		assertTrue(f instanceof ColorPalletFragment);
		assertTrue(f.isVisible());
	}

	static ColorPickerActivity hsvPicker(int color) {
		Intent intent = new Intent().putExtra("color", color);
		ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
		picker.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		return picker;
	}

	static Fragment shown(Activity a) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.color_picker);
	}

	static AbsColorBarFragment bars(ColorPickerActivity picker) {
		AbsColorBarFragment f = (AbsColorBarFragment) picker.getSupportFragmentManager().findFragmentByTag("hsvbar");
		assertTrue(f.isVisible());
		return f;
	}

	static void assertBars(ColorPickerActivity picker, int h, int s, int v) {
		AbsColorBarFragment f = bars(picker);
		int[] want = {h, s, v};
		SeekBar[] bars = {f.topBar, f.centerBar, f.bottomBar};
		EditText[] edits = {f.topEdit, f.centerEdit, f.bottomEdit};
		int[] groups = {R.id.group1, R.id.group2, R.id.group3};
		for (int i = 0; i < 3; i++) {
			View label = f.getView().findViewById(groups[i]).findViewById(R.id.textView1);
			assertEquals("HSV".substring(i, i + 1), ((TextView) label).getText().toString());
			assertEquals(want[i], bars[i].getProgress());
			assertEquals(String.valueOf(want[i]), edits[i].getText().toString());
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void draw(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static int centre(android.graphics.drawable.Drawable d) {
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Draws a palette (its grid is built on the first draw) and taps its cell i, 8 to a row. */
	static void tapCell(View palette, int i) {
		draw(palette);
		int w = palette.getWidth();
		float side = (int) (w * 0.8f / 8);
		float x = w * 0.1f + (i % 8 + 0.5f) * side, y = w * 0.05f + (i / 8 + 0.5f) * side;
		touch(palette, MotionEvent.ACTION_DOWN, x, y);
		touch(palette, MotionEvent.ACTION_UP, x, y);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}
}
