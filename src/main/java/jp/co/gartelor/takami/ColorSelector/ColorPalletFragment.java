/*
 * Palette picker that draws 64 swatches from the fc_colors1 resource array in an 8-by-8 grid from
 * the top of the view. Tapping a swatch makes its code the selection. The static index keeps the
 * last tapped swatch across fragment instances. The view's constructor preselects that swatch,
 * which overrides the color read from the intent.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.pixelartist.R;

public class ColorPalletFragment extends AbsColorFragment {
    private static final String TAG = "ColorFragment";
    /**
     * Static, so it starts at 0 and outlives the fragment; it must stay below the array's length.
     */
    private static int index;
    private class FcColorPalletView extends ColorView{

        private RectF[] pallets;
        private Paint paint = new Paint();
        private Paint frame;
        private static final int PALLET_SIZE = 64;
        private static final int PALLET_WIDTH = 8;
        private List<RectF> rects;
        public FcColorPalletView(final Context context) {
            super(context);
            paint.setStrokeWidth(3);
            frame = new Paint();
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(3);
            // The resource array needs at least PALLET_SIZE entries, since drawing and touch index
            // it up to 63.
            int colorCode = getResources().getIntArray(R.array.fc_colors1)[index];
            selectColor = colorCode;
            _selectColor = colorCode;
            rects = new ArrayList<RectF>();
        }
        @Override
        protected void onDraw(final Canvas canvas) {

            // Drawn first so the swatches paint over the shared background and preview boxes.
            super.onDraw(canvas);

            // Swatch rectangles depend on the width, so they are built on the first draw. With
            // width 480: margin 48, side (480-96)/8 = 48, and swatch 9 lands in column 1, row 1 at
            // (96,72)-(144,120).
            if(pallets == null){
                pallets = new RectF[PALLET_SIZE];
                float margin = getWidth() * PADDING;
                int rectSize = (int) ((getWidth() - margin*2) / PALLET_WIDTH);
                int j = 0;
                for(int i=0; i<PALLET_SIZE; i++){
                    if(i % PALLET_WIDTH == 0){
                        if(i > 0){
                            j++;
                        }
                    }
                    int left = (int) ((i%PALLET_WIDTH) * rectSize + margin);
                    int top = (int) ((j * rectSize) + margin/2);
                    pallets[i] = new RectF(left, top, left + rectSize, top + rectSize);
                    rects.add(pallets[i]);
                }
            }
            int i=0;
            for(RectF r : pallets){
                int colorCode = getResources().getIntArray(R.array.fc_colors1)[i];
                paint.setColor(convertCodeToRGB(colorCode));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(r, paint); //color
                canvas.drawRect(r, frame);
                i++;
            }
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.STROKE);
            // Gives the tapped swatch a dark gray outline over its white frame.
            if(index != -1){
                canvas.drawRect(pallets[index], paint); //frame
            }
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            // Before the first draw there are no rectangles, so touches are ignored; true is
            // returned either way so later events of the gesture still arrive.
            if(pallets != null){
                int i =0;
                final float x = event.getX();
                final float y = event.getY();
                for(RectF r : pallets){
                    if(r.contains(x, y)){
                        int colorCode = getResources().getIntArray(R.array.fc_colors1)[i];
                        // selectColor gets the opaque color for the preview, while _selectColor
                        // keeps the raw code that OK converts.
                        selectColor = convertCodeToRGB(colorCode);
                        index = i;
                        _selectColor = colorCode;
                        invalidate();
                        break;
                    }
                    i++;
                }
                return true;
            }
            return true;
        }
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView must run first because it creates the layout that setView adds to.
        super.setView(new FcColorPalletView(getActivity()));
        return v;
    }
}
