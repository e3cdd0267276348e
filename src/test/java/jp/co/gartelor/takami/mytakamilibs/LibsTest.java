package jp.co.gartelor.takami.mytakamilibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.time.Duration;

import jp.co.gartelor.takami.mytakamilibs.utils.UriUtis;
import jp.co.gartelor.takami.mytakamilibs.view.AppIconView;
import jp.co.gartelor.takami.mytakamilibs.view.AppsScrollView;
import jp.co.gartelor.takami.mytakamilibs.view.BlockScrollView;
import jp.co.gartelor.takami.pixelartist.DotView;
import jp.co.gartelor.takami.pixelartist.SaveShareTest;
import jp.co.gartelor.takami.pixelartist.SlideBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private Uri insert(String path) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Test
	public void fromFileFindsImageUriAndDeleteContentRemovesItsRow() throws Exception {
		Robolectric.buildContentProvider(SaveShareTest.Media.class).create("media");
		String a = activity.getExternalFilesDir(null) + "/a.png";
		String b = activity.getExternalFilesDir(null) + "/b.png";
		new File(a).createNewFile();
		insert(a);
		Uri uriB = insert(b);
		assertEquals(uriB, UriUtis.fromFile(activity, b));
		assertNull(UriUtis.fromFile(activity, "/none.png"));
		UriUtis.deleteContent(a, activity);
		assertNull(UriUtis.fromFile(activity, a));
		assertFalse(new File(a).exists());
		assertEquals(uriB, UriUtis.fromFile(activity, b));
		// A path with no row logs nothing.
		UriUtis.showUriContent(activity, a);
	}

	@Test
	public void appsScrollViewDropsOnlyTheIconWithItsId() {
		assertEquals(0, bar("@integer/pgv_pixelartist_id").getChildCount());
		assertEquals(1, bar("2").getChildCount());
	}

	private LinearLayout bar(String dropAppId) {
		return (LinearLayout) new AppsScrollView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.dropAppId, dropAppId).build()).findViewById(R.id.appBar1);
	}

	@Test
	public void appIconClickOpensItsUriAndLongPressToastsItsName() {
		View icon = ((LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_apps, null)
				.findViewById(R.id.appBar1)).getChildAt(0);
		assertTrue(icon instanceof AppIconView);
		icon.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=jp.co.gartelor.takami.pixelartist"), intent.getData());
		icon.performLongClick();
		assertEquals("Pixel Artist", ShadowToast.getTextOfLatestToast());
		new AppIconView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.appName, "No link").build())
				.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void blockScrollViewWithoutMeasuredBlocksDoesNotSnap() {
		BlockScrollView scroll = new BlockScrollView(activity);
		scroll.addView(new LinearLayout(activity));
		activity.setContentView(scroll);
		long now = SystemClock.uptimeMillis();
		scroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		scroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, scroll.getScrollX());
	}

	/** The frame drawn once the slide's time is over. */
	private static void frameAfter(SlideBarView slide) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		slide.computeScroll();
	}

	@Test
	public void slideBarToggleClosesAndOpens() {
		SlideBarView slide = new SlideBarView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.opened, "true").build());
		activity.setContentView(slide);
		shadowOf(Looper.getMainLooper()).idle();
		int height = slide.getHeight();
		assertTrue(height > 0);
		slide.toggle();
		frameAfter(slide);
		assertFalse(slide.isOpened());
		assertEquals(-height, slide.getScrollY());
		slide.toggle();
		frameAfter(slide);
		assertTrue(slide.isOpened());
		assertEquals(0, slide.getScrollY());
	}

	@Test
	public void dotViewPixelColorIsTheDotDrawnAtThatColumnAndRow() {
		DotView dots = new DotView(activity);
		int side = activity.getResources().getDisplayMetrics().widthPixels;
		Bitmap drawn = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(drawn));
		int cell = side / 20;
		assertEquals(drawn.getPixel(3 * cell + cell / 2, cell / 2), dots.getPixelColor(3, 0));
	}
}
