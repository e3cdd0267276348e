/*
 * Builds a LinearLayout that slides in and out along one edge by scrolling its own content with a
 * Scroller. The opened, location, duration and distance values come from XML attributes. toggle()
 * sets the closed and open scroll positions and starts a scroll. computeScroll() then moves the
 * content one frame at a time until the Scroller finishes. The listener hears onSlideStart when a
 * slide begins from rest and onSlideEnd on the frame where the scroll finishes.
 */
package jp.co.gartelor.takami.pixelartist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SlideBarView extends LinearLayout {
	/**
	 * Values of the location attribute.
	 */
	private static final int TOP = 0;
	private static final int RIGHT = 1;
	private static final int BOTTOM = 2;
	private static final int LEFT = 3;
	/**
	 * Scroll length in milliseconds for animated open and close.
	 */
	private int duration = 500;
	private int location = TOP;
	/**
	 * Set to the target state as soon as a slide starts, not when it finishes.
	 */
	private boolean opened = true;

	private boolean init_opened;

	private int distance;

	private Scroller mScroller;

	/**
	 * startX/startY give the closed scroll position and finalX/finalY the open one; if the view
	 * starts closed, the constructor's close(false) uses these initial values and jumps to (0,
	 * -700).
	 */
	private int startX;

	private int startY = -700;

	private int finalX;

	private int finalY;

	private Animation mAnimation;

	enum State {
		OPNE, ANIME, CLOCE
	}

	private State state;

	private onSlideBarListener mListener;

	interface onSlideBarListener {
		void onSlideStart();

		void onSlideEnd();
	}

	public SlideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SlideBarView);

		init_opened = a.getBoolean(R.styleable.SlideBarView_opened, init_opened);
		location = a.getInt(R.styleable.SlideBarView_location, location);
		duration = a.getInt(R.styleable.SlideBarView_duration, duration);
		distance = a.getDimensionPixelSize(R.styleable.SlideBarView_distance, distance);
		a.recycle();

		// Only TOP and BOTTOM switch to vertical; RIGHT and LEFT keep LinearLayout's default
		// horizontal orientation.
		switch (location) {
		case TOP:
		case BOTTOM:
			this.setOrientation(LinearLayout.VERTICAL);
			break;
		}
		// A zero-duration scroll jumps straight to closed; opened is set separately because
		// close() does not change it.
		if (!init_opened) {
			close(false);
			opened = false;
		}
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public void setOnSlideBarListener(onSlideBarListener l) {
		mListener = l;
	}

	public void removeOnSlideBarListener() {
		mListener = null;
	}

	public boolean isOpened() {
		return opened;
	}

	public synchronized void toggle() {
		setVisibility(View.VISIBLE);
		// Positions are computed only once, from the size at the first toggle, e.g. TOP with
		// height 300 gives startY = -300 and finalY = 0; later size changes are not picked up.
		if (mAnimation == null) {
			switch (location) {
			case TOP:
				startX = 0;
				finalX = 0;
				startY = -getHeight();
				finalY = 0;
				break;
			case RIGHT:
				startX = getWidth();
				finalX = 0;
				startY = 0;
				finalY = 0;
				break;
			case BOTTOM:
				startX = 0;
				finalX = 0;
				startY = getHeight();
				finalY = 0;
				break;
			case LEFT:
				startX = -getWidth();
				finalX = 0;
				startY = 0;
				finalY = 0;
				break;
			}
			mAnimation = new TranslateAnimation(startX, finalX, startY, finalY);
			mAnimation.setDuration(duration);
		}
		// A toggle during a slide reverses it from the current position, e.g. closing at y = -120
		// of -300 then scrolls by +120 back to 0; this path uses the Scroller's default duration
		// and does not call onSlideStart.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			// ここで残りどこまで移動したか計算
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();

			if (opened) {
				mScroller.startScroll(x, y, startX - x, startY - y);
				opened = false;
			} else {
				mScroller.startScroll(x, y, finalX - x, finalY - y);
				opened = true;
			}
			invalidate();
		} else {
			if (opened) {
				close(true);
				opened = false;
			} else {
				open(true);
				opened = true;
			}
			invalidate();
			if (mListener != null)
				mListener.onSlideStart();
		}
	}

	@Override
	public void computeScroll() {
		// While the scroll runs, postInvalidate() asks for another frame, which calls
		// computeScroll() again; this loop ends when computeScrollOffset() returns false.
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
			scrollTo(x, y);
			postInvalidate();
			if (mScroller.isFinished() && mListener != null) {
				mListener.onSlideEnd();
			}
		}
	}

	private void open(boolean animation) {
		// Scrolls from the closed position to the open one; with animation off, the duration is 0
		// and the move happens in one step.
		mScroller.startScroll(startX, startY, finalX - startX, finalY
				- startY, animation ? duration : 0);
		invalidate();
	}

	private void close(boolean animation) {
		mScroller.startScroll(finalX, finalY, startX - finalX, startY
				- finalY, animation ? duration : 0);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch, so touches on the bar never reach views beneath it.
		return true;
	}
}
