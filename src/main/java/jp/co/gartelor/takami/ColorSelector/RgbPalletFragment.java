/*
 * Draws three horizontal gradient bars, running from black to full red, green and blue, inside a
 * fragment's color view, and logs the color under a touch on the blue bar. onCreateView hands a
 * new RgbSelectView to the base class through setView. The bar rectangles and shaders are built on
 * the first onDraw, because the view's size is known only then. Touch handling reads bRect, which
 * exists only after that first draw.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class RgbPalletFragment extends AbsColorFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		super.setView(new RgbSelectView(getActivity()));
		return v;
	}

	private class RgbSelectView extends ColorView {

		/**
		 * Each bar runs from black to that channel at full strength.
		 */
		private int[] rColor = {Color.BLACK, 0xFFFF0000},
				gColor = {Color.BLACK, 0xFF00FF00},
				bColor = {Color.BLACK, 0xFF0000FF};

		private Shader b, g, r;
		private RectF rRect, gRect, bRect;
		private Paint mPaint;

		public RgbSelectView(Context context) {
			super(context);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			//初回のみRectF初期化
			if (rRect == null) {
				final int width = getWidth();
				// The bars span 10% to 90% of the width. Their height, boundSize, comes from the
				// width, while their top offset comes from the height.
				final int left = (int) (width * PADDING);
				final int right = (int) (width * 0.9f);

				final int height = getHeight();
				final int top = (int) (height * PADDING);
				final int boundSize = (int) (width * BOUNDS_SIZE * 0.5f);
				// The rows sit at top to top+s, top+2s to 3s, and top+4s to 5s, where s is
				// boundSize, so each bar has a gap of one bar height below it.
				rRect = new RectF(left, top, right, top + boundSize);
				gRect = new RectF(left, top + boundSize * 2f, right, top + boundSize * 3f);
				bRect = new RectF(left, top + boundSize * 4f, right, top + boundSize * 5f);

				// The gradient runs from left to right. CLAMP holds the end colors outside that
				// span, so the bar edges show pure black and the full channel.
				r = new LinearGradient(left, 0, right, 1, rColor, null, Shader.TileMode.CLAMP);
				g = new LinearGradient(left, 0f, right, 1f, gColor, null, Shader.TileMode.CLAMP);
				b = new LinearGradient(left, 0f, right, 1f, bColor, null, Shader.TileMode.CLAMP);
			}

			//RGBそれぞれの表示
			mPaint.setShader(r);
			canvas.drawRect(rRect, mPaint);

			mPaint.setShader(g);
			canvas.drawRect(gRect, mPaint);

			mPaint.setShader(b);
			canvas.drawRect(bRect, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// fall through
				case MotionEvent.ACTION_MOVE:
					// Only the blue bar responds. unit is the touch's fraction across the bar, so
					// a touch halfway across gives 0.5.
					if (bRect.contains(event.getX(), event.getY())) {
						final float unit = (event.getX() - bRect.left) / bRect.width();
						Log.d("Color", "" + interpColor(bColor, unit));
					}
					break;
				default:
					break;
			}
			// Returning true for every event keeps the MOVE events coming after DOWN.
			return true;
		}

		/**
		 * Blends the two stops around the position, as the bar's gradient is drawn. With two
		 * stops, 0.5 from black to blue gives 0xFF000080.
		 */
		private int interpColor(int[] colors, float unit) {
			// The end guards also keep the index in range: at unit 1.0, (int) p + 1 would read
			// past the last stop.
			if (unit <= 0.0f) {
				return colors[0];
			}
			if (unit >= 1.0f) {
				return colors[colors.length - 1];
			}
			// p picks the segment and the position within it. With three stops and unit 0.75, p is
			// 1.5, so colors[1] and colors[2] are blended half and half.
			float p = unit * (colors.length - 1);
			int c0 = colors[(int) p];
			int c1 = colors[(int) p + 1];
			p -= (int) p;
			return Color.argb(Color.alpha(c0) + Math.round(p * (Color.alpha(c1) - Color.alpha(c0))),
					Color.red(c0) + Math.round(p * (Color.red(c1) - Color.red(c0))),
					Color.green(c0) + Math.round(p * (Color.green(c1) - Color.green(c0))),
					Color.blue(c0) + Math.round(p * (Color.blue(c1) - Color.blue(c0))));
		}
	}
}
