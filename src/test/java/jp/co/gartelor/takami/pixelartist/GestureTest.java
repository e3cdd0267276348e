/*
 * Drives the dot canvas with synthetic one- and two-finger touch streams through SurfaceHost and
 * checks both the view transform, read reflectively from the view's mMatrix, and the canvas
 * pixels. Each test starts from a fresh MainActivity whose default vertical offset is captured
 * first, because the Y expectations are relative to it. Two-finger gestures should move or zoom
 * the view without painting, and a one-finger drag should paint.
 */
package jp.co.gartelor.takami.pixelartist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	/**
	 * Puts pointer index 1 into the index bits of the action, so the event reports that the second
	 * pointer went down rather than the first.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN
			| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP
			| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	private SurfaceHost host;
	private MatrixSimlation matrix;
	private float defaultY;

	@Before
	public void start() {
		host = SurfaceHost.start();
		matrix = (MatrixSimlation) SurfaceHost.get(host.view, "mMatrix");
		// The default view centres the canvas vertically, so Y is not zero at rest and expected Y
		// values are derived from it.
		defaultY = matrix.getY();
	}

	/** Two fingers go down at a and b, move to a2 and b2, and lift. */
	private void twoFingers(float[] a, float[] b, float[] a2, float[] b2) {
		host.touch(MotionEvent.ACTION_DOWN, a);
		host.touch(SECOND_DOWN, a, b);
		host.touch(MotionEvent.ACTION_MOVE, a2, b2);
		host.touch(SECOND_UP, a2, b2);
		host.touch(MotionEvent.ACTION_UP, a2);
	}

	private void assertBlank() {
		for (int c : host.view.getImg().getImg()) {
			assertEquals(Color.WHITE, c);
		}
	}

	@Test
	public void pinchZoomsAroundItsFocus() {
		// The fingers are 100 apart and end 200 apart, so the scale is 2. Zooming around the
		// midpoint 160 moves X from 0 to 160 - 2 * 160 = -160, and Y becomes 180 - 2 * (180 -
		// defaultY).
		twoFingers(new float[] {110, 180}, new float[] {210, 180}, new float[] {60, 180}, new float[] {260, 180});
		assertEquals(2f, matrix.getScale(), 0.001f);
		// The focus (160, 180) stays where it was.
		assertEquals(-160f, matrix.getX(), 0.01f);
		assertEquals(2 * defaultY - 180, matrix.getY(), 0.01f);
		assertBlank();
	}

	@Test
	public void pinchPastTheLimitsIsDropped() {
		// Each pinch spreads the fingers from 20 apart to 319 apart, a ratio of 15.95. A second
		// pinch would reach about 254, and the unchanged scale shows that zoom is discarded rather
		// than clamped.
		twoFingers(new float[] {150, 180}, new float[] {170, 180}, new float[] {0, 180}, new float[] {319, 180});
		twoFingers(new float[] {150, 180}, new float[] {170, 180}, new float[] {0, 180}, new float[] {319, 180});
		assertEquals(15.95f, matrix.getScale(), 0.01f);
	}

	@Test
	public void twoFingerDragMovesTheCanvasAndPaintsNothing() {
		// Both fingers move by (30, 20) and stay 100 apart, so only a translation of (30, 20) is
		// expected.
		twoFingers(new float[] {100, 150}, new float[] {200, 150}, new float[] {130, 170}, new float[] {230, 170});
		assertEquals(1f, matrix.getScale(), 0.001f);
		assertEquals(30f, matrix.getX(), 0.01f);
		assertEquals(defaultY + 20, matrix.getY(), 0.01f);
		assertBlank();
	}

	@Test
	public void doubleTapAfterPinchLeavesNoDotsAndBringsBackTheDefaultView() {
		twoFingers(new float[] {110, 180}, new float[] {210, 180}, new float[] {60, 180}, new float[] {260, 180});
		host.touch(MotionEvent.ACTION_DOWN, new float[] {160, 180});
		host.touch(MotionEvent.ACTION_UP, new float[] {160, 180});
		// Advancing the main looper clock by 100 ms puts the second tap 100 ms after the first,
		// which is close enough to form a double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		host.touch(MotionEvent.ACTION_DOWN, new float[] {160, 180});
		host.touch(MotionEvent.ACTION_UP, new float[] {160, 180});
		assertBlank();
		assertEquals(1f, matrix.getScale(), 0.001f);
		assertEquals(0f, matrix.getX(), 0.001f);
		assertEquals(defaultY, matrix.getY(), 0.001f);
		// Painting goes on afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		host.tap(3, 3);
		assertEquals(Color.BLACK, host.dot(3, 3));
	}

	@Test
	public void oneFingerDragPaintsALine() {
		// The drag sends only a down at dot 2 and a move at dot 9, so a filled run from 2 to 9
		// shows the view fills in the dots between touch points.
		host.drag(2, 4, 9, 4);
		for (int col = 0; col < 20; col++) {
			assertEquals("dot " + col, col >= 2 && col <= 9 ? Color.BLACK : Color.WHITE, host.dot(col, 4));
		}
		assertEquals(Color.WHITE, host.dot(5, 5));
	}
}
