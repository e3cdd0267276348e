/*
 * Draws the eyedropper cursor from a layered drawable resource sized spuit_size. setSpuit tints
 * the mask layer with the picked colour and moves the bounds so the cursor's centre sits on the
 * given point.
 */
package jp.co.gartelor.takami.pixelartist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * カーソル部分の<br>
 * スポイトを描写するクラス
 */
public class SpuitDrawable {
	private LayerDrawable layerDrawable;
	private Rect rect;
	/**
	 * Half of spuit_size in pixels, rounded down by integer division, e.g. 49 gives 24.
	 */
	int halfSize;

	public SpuitDrawable(Context context) {
		layerDrawable = (LayerDrawable) context.getResources().getDrawable(
				R.drawable.spuit);
		int size = context.getResources().getDimensionPixelSize(
				R.dimen.spuit_size);
		rect = new Rect(0, 0, size, size);
		halfSize = size / 2;
		layerDrawable.setBounds(rect);
	}

	public void setSpuit(int x, int y, int color) {
		Drawable mask = layerDrawable.findDrawableByLayerId(R.id.mask);
		// SRC_IN keeps the mask's shape and replaces its pixels with the given colour.
		mask.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		layerDrawable.setDrawableByLayerId(R.id.mask, mask);
		layerDrawable.invalidateSelf();

		// カーソルの中心を(x, y)に合わせる.
		x = x - rect.left - halfSize;
		y = y - rect.top - halfSize;
		// offset() moves the rect by a relative amount, so the current left/top is subtracted
		// first: left 10, halfSize 24 and x 100 give dx 66, new left 76, centre 100.
		rect.offset(x, y);
		layerDrawable.setBounds(rect);
	}

	public LayerDrawable getDrawable() {
		return layerDrawable;
	}

}
