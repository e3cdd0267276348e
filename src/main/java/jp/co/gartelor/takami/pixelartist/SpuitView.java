/*
 * An ImageView that shows three stacked eyedropper layers. setMaskColor tints the middle mask
 * layer and puts the layers into a new LayerDrawable. layout(float, float) places the view so that
 * its centre falls on a given point.
 */
package jp.co.gartelor.takami.pixelartist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SpuitView extends ImageView {

	Drawable[] layerDrawable;
	int width;
	int height;

	public SpuitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public SpuitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SpuitView(Context context) {
		super(context);
		initialize();
	}

	private void initialize() {
		// The array order is the drawing order: bottom first, mask in the middle, cover drawn last
		// on top.
		layerDrawable = new Drawable[3];
		layerDrawable[1] = getResources().getDrawable(R.drawable.spuitmask);
		layerDrawable[0] = getResources().getDrawable(R.drawable.spuitbottom);
		layerDrawable[2] = getResources().getDrawable(R.drawable.spuitcover);
	}

	public void setMaskColor(int color) {
		layerDrawable[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
		// A new LayerDrawable is built on every call, wrapping the same three Drawable objects.
		LayerDrawable lay = new LayerDrawable(layerDrawable);
		this.setImageDrawable(lay);
	}

	/**
	 * スポイトの結先位置を中心にに使用、レイアウトをカーソルに合うようにする。
	 * 
	 * @param X
	 * @param Y
	 */
	public void layout(final float X, final float Y) {
		// Half sizes are cached on the first call that finds width 0; if the view is still
		// unmeasured, getWidth() returns 0 and the cache is filled on a later call. At 80x60,
		// point (200, 100) gives layout(160, 70, 240, 130).
		if (width == 0) {
			width = getWidth() / 2;
			height = getHeight() / 2;
		}
		int x = (int) X;
		int y = (int) Y;
		layout(x - width, y - height, width + x, height + y);
	}

}
