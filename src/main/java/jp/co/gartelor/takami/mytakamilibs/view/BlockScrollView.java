/*
 * Snaps a HorizontalScrollView's single LinearLayout child to equal-width blocks. A one-shot
 * layout listener pads the child so a block can sit centred, stores the block width and starts the
 * snap check, which each touch lift restarts; scrollerTask polls scrollX every INTERVAL ms until
 * it stops changing, picks the nearest block and starts the Scroller, and task steps it to the end
 * before calling onScrollStop. Only the two-argument constructor registers that listener;
 * otherwise childViewWidth stays 0 and nothing snaps.
 */
package jp.co.gartelor.takami.mytakamilibs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class BlockScrollView extends HorizontalScrollView {
	private static final String TAG = "BlockScrollView";

	private int initPosition;
	private int oldPosition;

	private int childViewWidth;
	private int viewCenter;



	private LinearLayout child;

	private OnBlockScrollListner mListener;

	private static final int INTERVAL = 100;


	private ViewTreeObserver.OnGlobalLayoutListener observer = new ViewTreeObserver.OnGlobalLayoutListener() {

		@SuppressLint("NewApi")
		@Override
		public void onGlobalLayout() {

			child = (LinearLayout) getChildAt(0);
			int childCount = child.getChildCount();
			// 3333 is a marker right padding; layout is adjusted only once
			if (child.getPaddingRight() != 3333 || childCount < 1) {

				return;
			}

			int llWidth = child.getWidth() - 3333;

			int blockWidth = llWidth / childCount;

			int viewWidth = getWidth();

			// Equal side padding lets one block sit centred: a child width of 3633 with 3 blocks
			// gives 300 / 3 = 100, and a 400-wide view gives (400 - 100) / 2 = 150 on each side.
			int sub = (viewWidth - blockWidth) / 2;

			child.setPadding(sub, 0, sub, 0);
			childViewWidth = blockWidth;
			viewCenter = childViewWidth / 2;



			postDelayed(scrollerTask, INTERVAL);

			// Removing the listener here makes the adjustment run once; API 16 renamed the removal
			// method, hence the version check.
			if (Build.VERSION.SDK_INT >= 16)
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			else
				getViewTreeObserver().removeGlobalOnLayoutListener(this);

		}
	};
	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			// スクロールの連続判定
			int newPosition = getScrollX();
			// scrollX unchanged across one INTERVAL wait means the fling has ended. Otherwise
			// record it and check again. childViewWidth must already be set by the layout
			// listener.
			if (oldPosition - newPosition == 0) {
				int childCount = child.getChildCount();
				int position = getScrollX() % childViewWidth;

				int move;
				// Snapping rounds to the nearer block edge: with blocks of 100, scrollX 260 leaves
				// 60, which is not below the centre of 50, so the target is 300, capped at 200
				// when only 3 blocks exist.
				if(position < viewCenter){
					move = (getScrollX() / childViewWidth) *childViewWidth;
				}else {


					move = ( (getScrollX() / childViewWidth) + 1) *childViewWidth;
					move = Math.min(move, childViewWidth * (childCount -1));

				}
				// startScroll only records the motion; task must be posted to advance the Scroller
				// and apply each offset.
				mScroller.startScroll(getScrollX(), 0, move - getScrollX(), 0);
				post(task);

			} else {
				oldPosition = getScrollX();
				postDelayed(this, INTERVAL);
			}

		}
	};
	/**
	 * Reposts itself on each message loop turn until the Scroller finishes, then reports the stop
	 * to the listener if one is set.
	 */
	private Runnable task = new Runnable() {
		public void run() {
			mScroller.computeScrollOffset();
			scrollTo(mScroller.getCurrX(), 0);
			if (!mScroller.isFinished()) {
				post(this);
			} else {
				Log.d(TAG, "Scroll停止" + getCenterIndex());
				if ( mListener != null) {
					mListener.onScrollStop();
				}
			}
		}
	};
	private Scroller mScroller = new Scroller(getContext(), new DecelerateInterpolator());

	public BlockScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
	}

	public BlockScrollView(Context context, AttributeSet attrs) {
		super(context,attrs);

		getViewTreeObserver().addOnGlobalLayoutListener(observer);
	}

	public BlockScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeOnBlockScrollListener();
		removeCallbacks(task);
	}
	public void setOnBlockScrollListner(OnBlockScrollListner listener){
		mListener =listener;
	}
	public void removeOnBlockScrollListener(){
		mListener = null;
	}
	/**
	 * Seeds oldPosition, which the first scrollerTask run compares with scrollX.
	 */
	public void initPosition(int index) {
		initPosition = index;
		oldPosition = initPosition;

	}


	private void setPosition(int index, int width) {

		Rect corners = new Rect(0, 0, 0, 0);
		Point offset = new Point(0, 0);

		View selectView = child.getChildAt(index);
		getChildVisibleRect(selectView, corners, offset);
		scrollTo(selectView.getWidth() * index, 0);
	}



	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			if (mListener != null)
				mListener.onScrollStart();
			break;

		case MotionEvent.ACTION_UP:
			// The snap check starts only on a lift, once the layout listener has measured the
			// blocks, and replaces one still pending. ACTION_CANCEL does not start it.
			if (childViewWidth > 0) {
				removeCallbacks(scrollerTask);
				postDelayed(scrollerTask, INTERVAL);
			}
			break;
		}

		return super.onTouchEvent(ev);
	}



	public interface OnBlockScrollListner{
		void 	onScrollStart();
		void onScrollStop();
	}

	/**
	 * Derives the block width from the child's width minus twice its left padding, relying on the
	 * equal side padding set at layout: width 600, padding 150 and 3 blocks give 100, so scrollX
	 * 200 is index 2.
	 */
	public int getCenterIndex(){
		LinearLayout ll = (LinearLayout)getChildAt(0);
		int w = ll.getWidth();

		int childPadding = ll.getPaddingLeft();

		int imgW = (w - (childPadding * 2)) / ll.getChildCount();

		return getScrollX() / imgW;
	}
}
