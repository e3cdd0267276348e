/*
 * RGB page of the color picker: inflates the rgb_fragment layout with an inner view that draws
 * nothing, and drives three R, G and B sliders ranged 0..255. The slider positions are read
 * straight from selectColor. Each slider's track is a gradient from black to its primary color.
 */
package jp.co.gartelor.takami.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class RgbColorFragment extends AbsColorFragment {
    private View mView;
    private int[] tempColor = new int[3];

    @Override
    View createColorView(ViewGroup root) {
        LayoutInflater inf = LayoutInflater.from(getActivity());
        View v = inf.inflate(R.layout.rgb_fragment, root, false);
        mView = new RgbSelectView(getActivity());
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.colorView);
        ll.addView(mView);
        return v;
    }

    void initSeekBar(SeekBar[] bars) {
        int startColor, endColor;
        startColor = 0xff000000;
        endColor = 0xffff0000;
        GradientDrawable rDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        bars[0].setProgressDrawable(rDraw);

        endColor = 0xff00ff00;
        GradientDrawable gDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        bars[1].setProgressDrawable(gDraw);

        endColor = 0xff0000ff;
        GradientDrawable bDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        bars[2].setProgressDrawable(bDraw);
    }

    /**
     * Caches selectColor's channels so setSelectColor can change one channel while keeping the
     * others.
     */
    private void setTempColor() {
        tempColor[0] = Color.red(selectColor);
        tempColor[1] = Color.green(selectColor);
        tempColor[2] = Color.blue(selectColor);
    }

    /**
     * type indexes tempColor as 0 red, 1 green, 2 blue. The result is rebuilt with Color.rgb, so
     * it is always opaque. Any channel not yet cached by setTempColor reads as 0.
     */
    private void setSelectColor(int type, int value) {
        tempColor[type] = value;
        selectColor = Color.rgb(tempColor[0], tempColor[1], tempColor[2]);
    }

    @Override
    String[] getLabelValues() {
        return new String[]{"R", "G", "B"};
    }

    @Override
    int[] getMaxValues() {
        return new int[]{255, 255, 255};
    }

    @Override
    int[] getProgressValues() {
        return new int[]{Color.red(selectColor), Color.green(selectColor), Color.blue(selectColor)};
    }

    /**
     * Nothing to redraw: the select view draws nothing.
     */
    @Override
    public void updateView() {

    }

    private class RgbSelectView extends ColorView {

        public RgbSelectView(Context context) {
            super(context);
        }

        @Override
        void onDrawColors(Canvas canvas) {

        }

        @Override
        void init() {

        }
    }
}
