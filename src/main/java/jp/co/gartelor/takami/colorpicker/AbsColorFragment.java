/*
 * Pairs the host activity's ColorPickerListener with a custom-drawn color view placed inside an
 * inflated layout. onCreateView reads the old and selected colors, then adds the view from
 * createColorView into the colorView frame. ColorView paints a light gray background and two
 * white-framed swatches near the bottom, one for the current selection and one for the old color,
 * and then calls onDrawColors for the subclass's own drawing. Static paints and a four-entry
 * history list are shared by every instance and set up on the first onCreate.
 */
package jp.co.gartelor.takami.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsColorFragment extends Fragment {

	/**
	 * Null when the activity does not implement ColorPickerListener. In that case getSelectColor
	 * returns opaque black and setColor sends nothing.
	 */
	protected ColorPickerListener mListener;
	/**
	 * Becomes true after the first completed draw.
	 */
	protected boolean initializeDone;
	protected int selectColor;
	protected int oldColor;

	// ////////////////// color history list ///////////////////////
	protected static Paint historyColorPaint;
	protected static Paint historyColorPaintFrame;
	protected static List<Integer> historyColor = new ArrayList<>(4);
	// ////////////////// color history list end ///////////////////////
	View colorView;

	/**
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ColorPickerListener) {
			mListener = (ColorPickerListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ////////////////// color history list ///////////////////////
		if (historyColorPaint == null) {
			historyColorPaint = new Paint();
			historyColorPaint.setStyle(Paint.Style.FILL);

			historyColorPaintFrame = new Paint();
			historyColorPaintFrame.setStyle(Paint.Style.STROKE);
			historyColorPaintFrame.setColor(Color.WHITE);
			historyColorPaintFrame.setStrokeWidth(3.0f);

			historyColor.add(Color.WHITE);
			historyColor.add(Color.WHITE);
			historyColor.add(Color.WHITE);
			historyColor.add(Color.WHITE);
		}
		// ////////////////// color history list end ///////////////////////
	}

	abstract View createColorView(ViewGroup container);

	abstract String[] getLabelValues();

	abstract int[] getProgressValues();

	abstract int[] getMaxValues();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mListener != null) {
			// oldColor must be set before createColorView below, because the ColorView constructor
			// reads it into its paints.
			oldColor = mListener.getOldColor();
		}
		this.selectColor = getSelectColor();

		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.abs_color_select, container, false);
		FrameLayout fl = (FrameLayout) ll.findViewById(R.id.colorView);
		this.colorView = createColorView(container);
		fl.addView(colorView);

		return ll;
	}

	/**
	 * 現在の色を返す
	 */
	protected int getSelectColor() {
		return mListener != null ? mListener.getSelectColor() : 0xFF000000;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	protected void setText(String[] values) {
	}

	public abstract void updateView();

	protected void setColor() {
		if (mListener != null) {
			mListener.sendColor(selectColor);
		}
	}

	protected int convertCodeToRGB(int c) {
		// Keeps only the RGB channels and returns an opaque color: 0x80123456 becomes 0xFF123456.
		int _r = (c & 0x00FF0000) >> 16;
		int _g = (c & 0x0000FF00) >> 8;
		int _b = (c & 0x000000FF);
		return Color.rgb(_r, _g, _b);
	}

	abstract void initSeekBar(SeekBar[] seekBar);

	protected abstract class ColorView extends View {

		protected static final float BOUNDS_SIZE = 0.2f;
		protected static final float PADDING = 0.1f;
		protected static final float TOP_PADDING = 0.8f;
		private int oldHeight;
		protected RectF selectionBounds;
		protected RectF oldColorBounds;
		protected Paint selectPaint;
		protected Paint framePaint;
		protected Paint oldPaint;

		public ColorView(Context context) {
			super(context);
			selectPaint = new Paint();
			// This color is replaced on every draw. oldPaint keeps oldColor as it was at
			// construction.
			selectPaint.setColor(oldColor);
			selectPaint.setStyle(Paint.Style.FILL);

			framePaint = new Paint();
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3.0f);

			oldPaint = new Paint();
			oldPaint.setColor(oldColor);
			oldPaint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Layout is rebuilt only when the height grows past the last recorded height,
			// including the first draw, where oldHeight is 0. For a 500×1000 view, left is 50,
			// size 100, bottom 950 and height 100, giving swatches (50,850,100,950) and
			// (100,850,150,950).
			if (getHeight() > oldHeight) {
				final float left = getWidth() * PADDING;
				final int size = (int) (canvas.getWidth() * BOUNDS_SIZE);

				float _bottom = getHeight() * 0.95f;
				float height = getHeight() * 0.1f;
				selectionBounds = new RectF(left, _bottom - height, size / 2 + left, _bottom);
				oldColorBounds = new RectF(size / 2 + left, _bottom - height, size + left, _bottom);
				oldHeight = getHeight();
				// init runs after the swatch rectangles exist, so the subclass can rely on them.
				init();
			}
			canvas.drawColor(Color.LTGRAY);
			// The selection swatch is recolored each draw from the listener's current color, with
			// alpha forced opaque.
			selectPaint.setColor(convertCodeToRGB(getSelectColor()));
			canvas.drawRect(selectionBounds, selectPaint);
			canvas.drawRect(oldColorBounds, oldPaint);
			// The frames are drawn after the fills, so the white outlines stay visible.
			canvas.drawRect(selectionBounds, framePaint);
			canvas.drawRect(oldColorBounds, framePaint);

			// Subclass drawing comes last and lands on top of the swatches.
			onDrawColors(canvas);
			if (!initializeDone) {
				initializeDone = true;
			}
		}

		abstract void init();

		abstract void onDrawColors(Canvas canvas);
	}
}
