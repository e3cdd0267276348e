/*
 * Stands in for the window system that DotSurfaceView needs under Robolectric. It gives the view a
 * holder whose canvases draw into the screen bitmap, calls surfaceCreated, and waits for the first
 * frame. It also turns dot coordinates into view points and sends synthetic MotionEvents. After
 * each event, idle waits for the view's drawing executor and then the main looper, so tests can
 * read pixels right after a touch. The static reflective get and set helpers are shared by the
 * other tests.
 */
package jp.co.gartelor.takami.pixelartist;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for DotSurfaceView, which Robolectric leaves without a surface: a holder
 * whose canvas draws into a bitmap, and surfaceCreated. Also touches the canvas at dot positions.
 */
public class SurfaceHost {

	public final MainActivity activity;
	public final DotSurfaceView view;
	/** What the surface shows. */
	public final Bitmap screen;
	/**
	 * Time of the latest ACTION_DOWN, reused as the down time of every later event in the same
	 * gesture.
	 */
	private long downTime;

	public SurfaceHost(ActivityController<MainActivity> controller) {
		activity = controller.setup().get();
		view = (DotSurfaceView) activity.findViewById(R.id.dotView);
		// Sized to the laid-out view, so the whole surface fits one bitmap.
		screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Each lockCanvas call returns a fresh Canvas over screen. Every other holder call returns
		// null, so drawing stays in the bitmap.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) ->
						method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
		set(view, "holder", holder);
		// Surface creation is what starts the view drawing, and idle then waits for that first
		// frame.
		view.surfaceCreated(holder);
		idle();
	}

	public static SurfaceHost start() {
		return new SurfaceHost(Robolectric.buildActivity(MainActivity.class));
	}

	/** Waits for the queued frames, then runs what they posted. */
	public void idle() {
		// Submitting an empty task to the view's drawing executor and waiting on it blocks until
		// the frames queued before it have run.
		try {
			((ExecutorService) get(view, "mDrawCanvasService")).submit(() -> { }).get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public float cell() {
		// Dot size in view pixels when the canvas spans the full width. For example, a 320-wide
		// view with 20 dots gives 16.
		return (float) view.getWidth() / view.getDotWidth();
	}

	/** The view point over the middle of dot (col, row) in the default view. */
	public float[] at(int col, int row) {
		// The canvas is centred vertically. For a 320x480 view with 20 rows, top is (480 - 320) /
		// 2 = 80, and dot (3,4) lies at (56, 152).
		float top = (view.getHeight() - cell() * view.getDotHeight()) / 2;
		return new float[] {(col + 0.5f) * cell(), top + (row + 0.5f) * cell()};
	}

	/**
	 * Pointer ids are 0 to n-1 in argument order, so a secondary-pointer action must carry that
	 * pointer's index in its bits.
	 */
	public void touch(int action, float[]... points) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		// The event goes straight to onTouchEvent with zero meta, button, device, edge, source and
		// flag values and a precision of 1, then idle lets any redraw finish.
		view.onTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
				points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	public void tap(int col, int row) {
		touch(MotionEvent.ACTION_DOWN, at(col, row));
		touch(MotionEvent.ACTION_UP, at(col, row));
	}

	/** One finger from one dot to another. */
	public void drag(int col, int row, int toCol, int toRow) {
		touch(MotionEvent.ACTION_DOWN, at(col, row));
		touch(MotionEvent.ACTION_MOVE, at(toCol, toRow));
		touch(MotionEvent.ACTION_UP, at(toCol, toRow));
	}

	public int dot(int col, int row) {
		return view.getImg().getPixelColor(col, row);
	}

	/**
	 * Reads a field, private or inherited, by name. A missing field becomes an AssertionError, so
	 * the test fails at that point.
	 */
	public static Object get(Object target, String name) {
		try {
			Field f = field(target.getClass(), name);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		// Walks from the runtime class up to Object, so the nearest declaration wins when a
		// subclass redeclares the name.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}
}
