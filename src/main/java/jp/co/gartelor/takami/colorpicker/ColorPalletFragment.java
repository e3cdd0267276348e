/*
 * Shows a grid of colour swatches loaded from a resource array and lets a touch pick one.
 * createColorView converts each array entry with convertCodeToRGB, finds the swatch equal to the
 * current selectColor and returns the grid view. The view lays out 64 cells in init and draws them
 * with a dark outline around the cell at index. A touch copies the hit cell's colour into
 * selectColor and calls setColor. The slider-related overrides return null or do nothing.
 */
package jp.co.gartelor.takami.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class ColorPalletFragment extends AbsColorFragment {

	private int[] fcColors;
	private int index;


	@Override
	View createColorView(ViewGroup parent) {
		fcColors = getResources().getIntArray(R.array.fc_colors1);

		for (int i = 0; i < fcColors.length; i++) {
			fcColors[i] = convertCodeToRGB(fcColors[i]);
		}

		// -1 means the starting colour matched no swatch, and onDrawColors then draws no
		// highlight.
		index = -1;
		for (int i = 0; i < fcColors.length; i++) {
			if (fcColors[i] == selectColor) {
				index = i;
				break;
			}
		}

		return new FcColorPalletView(getActivity());
	}


	@Override
	int[] getProgressValues() {
		return null;
	}


	@Override
	String[] getLabelValues() {
		return null;
	}


	@Override
	void initSeekBar(SeekBar[] sliders) { }


	@Override
	int[] getMaxValues() {
		return null;
	}


	@Override
	public void updateView() { }


	private class FcColorPalletView extends ColorView {

		private static final int PALLET_SIZE = 64;
		private static final int PALLET_WIDTH = 8;

		private Paint paint = new Paint();
		private Paint frame;
		private RectF[] pallets;
		private List<RectF> rects;


		public FcColorPalletView(Context context) {
			super(context);
			paint.setStrokeWidth(3);
			frame = new Paint();
			frame.setColor(Color.WHITE);
			frame.setStyle(Paint.Style.STROKE);
			frame.setStrokeWidth(3);
			rects = new ArrayList<RectF>();
		}


		@Override
		void init() {
			pallets = new RectF[PALLET_SIZE];
			float padding_d = getWidth() * PADDING;
			// A cell is 80% of the view width over 8 columns and 75% of its height over 8 rows,
			// with the height capped at the width; e.g. a 480x400 view gives perWidth 48 and
			// perHeight 37.
			int perWidth = (int) (getWidth() * 0.8f / PALLET_WIDTH);
			int perHeight = (int) (getHeight() * 0.75f) / (PALLET_WIDTH);
			perHeight = perHeight > perWidth ? perWidth : perHeight;

			int j = 0;
			// j is the row and goes up each time i reaches a multiple of 8, so the 64 cells fill 8
			// rows of 8.
			for (int i = 0; i < PALLET_SIZE; i++) {
				if (i % PALLET_WIDTH == 0 && i > 0) {
					j++;
				}
				int x = (int) ((i % PALLET_WIDTH * perWidth) + padding_d);
				int y = (int) ((j * perHeight) + padding_d / 2);
				pallets[i] = new RectF(x, y, x + perWidth, y + perHeight);
				rects.add(pallets[i]);
			}
		}


		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches that arrive before init has built the cells are consumed without effect.
			if (pallets == null) {
				return true;
			}
			float x = event.getX();
			float y = event.getY();
			int i = 0;
			for (RectF rect : pallets) {
				if (rect.contains(x, y)) {
					selectColor = fcColors[i];
					setColor();
					index = i;
					invalidate();
					return true;
				}
				i++;
			}

			// Returning true on a miss too keeps the later events of the gesture coming to this
			// view.
			return true;
		}


		@Override
		void onDrawColors(Canvas canvas) {
			int i = 0;
			for (RectF rect : pallets) {
				paint.setColor(fcColors[i++]);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(rect, paint);
				canvas.drawRect(rect, frame);
			}

			// The highlight is drawn after every cell, so its dark stroke covers the white frame
			// of the selected cell.
			paint.setColor(Color.DKGRAY);
			paint.setStyle(Paint.Style.STROKE);
			if (index != -1) {
				canvas.drawRect(pallets[index], paint);
			}
		}


	}
}
