/*
 * Builds the HSV page of the color picker: a hue ring around a saturation/value square, drawn by
 * an inner view, plus three H, S and V sliders. The float array hsv is the shared state. It is
 * seeded from selectColor when the view is created, rewritten in place by touches on the ring or
 * the square, read back by getProgressValues for the sliders, and read again on every redraw. Each
 * touch event that reaches the handler sets selectColor and calls the fragment's setColor before
 * redrawing.
 */
package jp.co.gartelor.takami.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class HsvColorFragment extends AbsColorFragment {
    /**
     * Hue stops in reverse order (red, magenta, blue, cyan, green, yellow, red). With screen y
     * pointing down, the ring's SweepGradient runs clockwise, and interpColor turns a ring touch
     * into a color with these same stops, so the drawn ring and the picked color agree.
     */
    final int[] mColors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
            0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
    /**
     * Hue stops in increasing hue order, for the left-to-right hue slider.
     */
    final int[] hueColors = new int[]{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    HsvSelectView mView;
    /**
     * Current color as hue in degrees, with saturation and value in 0..1. The touch handler
     * mutates it in place, and the slider getters and drawing code read it.
     */
    private float[] hsv;
    private float selectHue = 0;
    /**
     * Scratch array returned by rgbToHSV; each call overwrites it.
     */
    private float[] tmpHsv = new float[3];

    @Override
    View createColorView(ViewGroup root) {
        LayoutInflater inf = LayoutInflater.from(getActivity());
        final RelativeLayout rl = (RelativeLayout) inf.inflate(R.layout.hsv_fragment, null);
        // The listener's array is only used as storage: its contents are overwritten from
        // selectColor right below.
        if (mListener != null) {
            hsv = mListener.getHsvColor();
        } else {
            hsv = new float[3];
        }
        Color.RGBToHSV(Color.red(selectColor), Color.green(selectColor),
                Color.blue(selectColor), hsv);
        mView = new HsvSelectView(getActivity());
        LinearLayout ll = (LinearLayout) rl.findViewById(R.id.colorView);
        ll.addView(mView);

        // Puts the HSV color bar, tagged "hsvbar", into the colorBar container; the toggle handler
        // finds the bars by these tags.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.colorBar,
                AbsColorBarFragment.HSVColorBarFragment.newInstance(selectColor), "hsvbar").commit();
        Button b = (Button) rl.findViewById(R.id.toggleBtn);
        // The button is hidden, so the handler below runs only if the button is made visible.
        b.setVisibility(View.GONE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment show = getActivity().getSupportFragmentManager().findFragmentById(R.id.colorBar);
                if (show != null) {
                    Fragment f = null;
                    String tag = show.getTag();
                    // From the HSV bar, switch to the RGB bar, creating it and adding it under
                    // "rgbbar" the first time; from any other bar, go back to the HSV bar.
                    if ("hsvbar".equals(tag)) {
                        f = getActivity().getSupportFragmentManager().
                                findFragmentByTag("rgbbar");
                        if (f == null) {
                            f = new AbsColorBarFragment.RGBColorBarFragment();
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ft.add(R.id.colorBar, f, "rgbbar").commit();
                        }
                    } else {
                        f = getActivity().getSupportFragmentManager().findFragmentByTag("hsvbar");
                    }
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_anim, R.anim.fragment_anim2);
                    // Detaching rather than removing keeps the hidden bar in the fragment manager,
                    // so the next toggle can find it by tag and reattach it.
                    ft.detach(show).attach(f).commit();
                }
            }
        });
        return rl;
    }

    public void updateView() {
        // Only schedules a redraw; the view reads hsv directly each time it draws.
        mView.invalidate();
    }

    /**
     * Bars 1 and 2 are tinted for pure red (hue 0, saturation and value 1). Saturation runs white
     * to red because value stays 1, and value runs black to red because saturation stays 1. They
     * do not follow the current hue.
     */
    void initSeekBar(SeekBar[] bars) {
        int startColor, endColor;
        GradientDrawable hDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                hueColors);
        bars[0].setProgressDrawable(hDraw);

        float[] tmp = rgbToHSV(0xffff0000);
        startColor = saturationToRGB(tmp, 0.0f);
        endColor = saturationToRGB(tmp, 1.0f);
        GradientDrawable sDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        bars[1].setProgressDrawable(sDraw);

        startColor = valueToRGB(tmp, 0.0f);
        endColor = valueToRGB(tmp, 1.0f);
        GradientDrawable vDraw = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        bars[2].setProgressDrawable(vDraw);
    }

    /**
     * Blends each ARGB channel linearly between neighbouring stops at position unit in 0..1. For 7
     * stops and unit 0.25: p = 1.5, so i = 1 and the fraction 0.5 mixes stops 1 and 2. With
     * mColors that is magenta and blue, giving red 255 + round(-127.5) = 128, green 0 and blue
     * 255. Values at or past either end return the first or last stop, which also keeps i + 1 in
     * range.
     */
    private int interpColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }

    /**
     * Returns the full-saturation, full-value color of hsv's hue, then restores hsv[1] and hsv[2]
     * so the caller's array is left as it was.
     */
    private int hueToRGB(float hsv[]) {
        float s = hsv[1];
        float v = hsv[2];
        hsv[1] = 1.0f;
        hsv[2] = 1.0f;
        int rgbColor = Color.HSVToColor(hsv);
        hsv[1] = s;
        hsv[2] = v;
        return rgbColor;
    }

    private float[] rgbToHSV(int rgbColor) {
        Color.colorToHSV(rgbColor, tmpHsv);
        return tmpHsv;
    }

    /**
     * Like hueToRGB, but swaps in only the given saturation and restores it afterwards.
     */
    private int saturationToRGB(float hsv[], float value) {
        float s = hsv[1];
        hsv[1] = value;
        int rgbColor = Color.HSVToColor(hsv);
        hsv[1] = s;
        return rgbColor;
    }

    /**
     * Same pattern as saturationToRGB, for the value component.
     */
    private int valueToRGB(float hsv[], float value) {
        float s = hsv[2];
        hsv[2] = value;
        int rgbColor = Color.HSVToColor(hsv);
        hsv[2] = s;
        return rgbColor;
    }

    @Override
    String[] getLabelValues() {
        return new String[]{"H", "S", "V",};
    }

    @Override
    int[] getMaxValues() {
        // These ranges match getProgressValues: hue in whole degrees, saturation and value as
        // percent.
        return new int[]{360, 100, 100,};
    }

    private int getHueFromInt() {
        return (int) hsv[0];
    }

    /**
     * Truncates, so a saturation of 0.456 reads as 45.
     */
    private int getSaturationFromInt() {
        return (int) (hsv[1] * 100);
    }

    private int getValueFromInt() {
        return (int) (hsv[2] * 100);
    }

    @Override
    int[] getProgressValues() {
        return new int[]{getHueFromInt(), getSaturationFromInt(), getValueFromInt(),};
    }

    private class HsvSelectView extends ColorView {
        /**
         * About pi / 180, for turning hue degrees into radians.
         */
        private static final float TO_RADIANS = 0.017453294f;
        private int CENTER_X;
        private int CENTER_Y;
        /**
         * Size in density-independent units, scaled to pixels in the constructor; used both as the
         * ring's stroke width and as the marker's radius.
         */
        private int CENTER_RADIUS = 12;
        private float angle;
        /**
         * Bounds of the saturation/value square relative to the view center, set by init.
         */
        private float OK_X0;
        private float OK_X1;
        private float OK_Y0;
        private float OK_Y1;
        private int[] mChroma;
        /**
         * Records which target the current gesture started on; cleared on release or cancel.
         */
        private boolean inRect;
        private boolean inOval;
        /**
         * Shadows the outer tmpHsv. getHSVColor returns this same array on every call, so each
         * result must be used before the next call.
         */
        private float[] tmpHsv = new float[3];

        private Paint mPaintC;private Paint ovalPaint;
        private Paint mPaintOld;
        private Paint mPaintFrame;
        private Paint mPickPaint;

        private Shader lg;  // 彩度（左右のグラデーション）の定義部分
        private Shader sg;  // 色の変化部分（外向きの円）

        private RectF svRect;
        private RectF ovalRect;
        private RectF[] historyColorBox;

        public HsvSelectView(Context context) {
            super(context);
            DisplayMetrics m = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);
            CENTER_RADIUS = (int) (CENTER_RADIUS * m.scaledDensity);
            selectHue = getHue(selectColor);
            mChroma = new int[]{0xFF000000, // 黒色
                    0xFF888888, // 灰色
                    0xFFFFFFFF};// 白色
            // Centered at the origin because onDrawColors translates the canvas to the view center
            // before drawing.
            sg = new SweepGradient(0, 0, mColors, null);
            ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ovalPaint.setStyle(Paint.Style.STROKE);
            ovalPaint.setShader(sg);
            ovalPaint.setStrokeWidth(CENTER_RADIUS);
            mPaintC = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaintC.setStyle(Paint.Style.FILL);
            mPaintC.setShader(lg);
            mPaintC.setStrokeWidth(5);
            mPaintOld = new Paint();
            mPaintOld.setStyle(Paint.Style.FILL);
            mPaintOld.setColor(oldColor);
            mPaintFrame = new Paint();
            mPaintFrame.setStyle(Paint.Style.STROKE);
            mPaintFrame.setColor(0xffffffff);
            mPaintFrame.setStrokeWidth(3);
            angle = hsv[0];
            mPickPaint = new Paint();
            mPickPaint.setStyle(Paint.Style.FILL);
            mPickPaint.setColor(hueToRGB(hsv));
            mPickPaint.setAntiAlias(true);
            mPickPaint.setStrokeWidth(2.0f * m.density);
        }

        /**
         * Lays out the shapes from the current size, in coordinates centered on the view. For a
         * 500 by 800 view with a 12 px stroke, minSize is 500, the ring radius r is 500 * 0.8 / 2
         * - 12 = 188, and the square spans -94..94 on both axes, so it sits inside the ring. With
         * a zero size every shape is empty.
         */
        void init() {
            int w = getWidth();
            int h = getHeight();
            int minSize = (w < h) ? w : h;
            CENTER_X = w / 2;
            CENTER_Y = h / 2;
            float r = (minSize * 0.8f / 2) - ovalPaint.getStrokeWidth();
            OK_X0 = -(r / 2);
            OK_X1 = (r / 2);
            OK_Y0 = -(r / 2);
            OK_Y1 = (r / 2);
            int margin = (int) (minSize * PADDING);
            int rect = (int) (minSize * BOUNDS_SIZE);
            ovalRect = new RectF(-r, -r, r, r);
            svRect = new RectF(OK_X0, OK_Y0, OK_X1, OK_Y1);
            historyColorBox = new RectF[4];
            // Four history boxes in a row, each half of rect wide, shifted into the same centered
            // coordinates by subtracting CENTER_X and CENTER_Y.
            for (int i = 0; i < 4; i++) {
                float l = rect * 2 + margin - CENTER_X + (rect * 0.5f * i);
                float t = h * TOP_PADDING - CENTER_Y + rect * 0.5f;
                RectF rf = new RectF(l, t, l + rect * 0.5f, t + rect * 0.5f);
                historyColorBox[i] = rf;
            }
        }

        private float getHue(int color) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            return hsv[0];
        }

        void onDrawColors(Canvas canvas) {
            // All drawing below uses center-relative coordinates, matching init and the touch
            // handler.
            canvas.translate(CENTER_X, CENTER_Y);
            canvas.drawOval(ovalRect, ovalPaint);
            drawSVRegion(canvas);
            // The marker sits on the ring stroke's center line. Hue 90 gives newY = -r (above the
            // center) and hue 270 gives newY = r (below it), because y is negated for screen
            // coordinates.
            angle = hsv[0];
            float rad = angle * TO_RADIANS;
            float cos = FloatMath.cos(rad);
            float sin = FloatMath.sin(rad);
            float r = ovalRect.width() / 2;
            mPickPaint.setColor(hueToRGB(hsv));
            mPickPaint.setStyle(Paint.Style.FILL);
            float newX = r * cos;
            float newY = -r * sin;
            canvas.translate(newX, newY);
            canvas.drawCircle(0, 0, ovalPaint.getStrokeWidth(), mPickPaint);
            // A second pass outlines the filled marker in white.
            mPickPaint.setColor(0xFFFFFFFF);
            mPickPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(0, 0, ovalPaint.getStrokeWidth(), mPickPaint);
        }

        private void drawSVRegion(Canvas canvas) {
            float _y = 0.0f;
            // Draws about 100 horizontal lines. Value grows from 0 on the top row to 1 at the
            // bottom. Each line has ten saturation stops, evenly from 0 to 1.
            for (; _y < 1.0f; _y += 0.01f) {
                mChroma = new int[10];
                float _x = 0;
                for (int i = 0; i < 10; i++) {
                    mChroma[i] = Color.HSVToColor(getHSVColor(hsv[0], _x, _y));
                    _x += 1.0f / 9;
                }
                // Each row gets its own shader spanning the square's width. The stops use the
                // current hue, so the square follows ring changes on the next redraw.
                lg = new LinearGradient(OK_X0, 0, OK_X1, 0, mChroma, null, Shader.TileMode.CLAMP);
                mPaintC.setShader(lg);
                // The row position uses the X bounds, which equal the Y bounds because the region
                // is square.
                float s_y = OK_X0 + (OK_X1 - OK_X0) * _y;
                canvas.drawLine(OK_X0, s_y, OK_X1, s_y, mPaintC);
            }
        }

        /**
         * Clamps each component into range (a hue of 360 or more becomes 359) and writes it into
         * the shared hsv, so drags outside the square pin to its edges.
         */
        private void setHSVColor(float hue, float saturation, float value) {
            if (hue >= 360.0f) {
                hue = 359;
            } else if (hue < 0.0f) {
                hue = 0.0f;
            }
            if (saturation > 1.0f) {
                saturation = 1.0f;
            } else if (saturation < 0.0f) {
                saturation = 0.0f;
            }
            if (value > 1.0f) {
                value = 1.0f;
            } else if (value < 0.0f) {
                value = 0.0f;
            }
            hsv[0] = hue;
            hsv[1] = saturation;
            hsv[2] = value;
        }

        /**
         * Same clamping as setHSVColor, but writes into the scratch array instead of the shared
         * state.
         */
        private float[] getHSVColor(float hue, float saturation, float value) {
            if (hue >= 360.0f) {
                hue = 359;
            } else if (hue < 0.0f) {
                hue = 0.0f;
            }
            if (saturation > 1.0f) {
                saturation = 1.0f;
            } else if (saturation < 0.0f) {
                saturation = 0.0f;
            }
            if (value > 1.0f) {
                value = 1.0f;
            } else if (value < 0.0f) {
                value = 0.0f;
            }
            tmpHsv[0] = hue;
            tmpHsv[1] = saturation;
            tmpHsv[2] = value;
            return tmpHsv;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean consumed = true;
            // Until the base view reports setup done, touches are passed to the base handler and
            // the color is left alone.
            if (!initializeDone) {
                consumed = super.onTouchEvent(event);
            } else {
                // The touch point relative to the view center, the same frame as svRect and
                // ovalRect.
                float _x = event.getX() - CENTER_X;
                float _y = event.getY() - CENTER_Y;
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        // The square is tested first because it lies inside the ring's bounds.
                        // ovalRect.contains tests the bounding square, so corners outside the ring
                        // also start a hue drag. Dimming the ring marks a square drag until
                        // release.
                        if (!inRect && svRect.contains(_x, _y)) {
                            inRect = true;
                            ovalPaint.setAlpha(40);
                        } else if (ovalRect.contains(_x, _y)) {
                            inOval = true;
                        }
                        // fall through: a press also picks the color at the touch point
                    case MotionEvent.ACTION_MOVE:
                        // A drag that began outside both shapes becomes a hue drag once it enters
                        // the ring's bounds.
                        if (!inOval && !inRect) {
                            if (ovalRect.contains(_x, _y)) {
                                inOval = true;
                            }
                        }
                        if (inOval) {
                            // In screen coordinates atan2 grows clockwise, and the result is
                            // mapped to 0..1 of a turn. Touching straight below the center gives
                            // pi/2 and unit 0.25, and interpColor yields (128, 0, 255), a hue of
                            // about 270, which draws the marker below the center.
                            float _angle = (float) Math.atan2(_y, _x);
                            float unit = (float) (_angle / (2 * Math.PI));
                            if (unit < 0) {
                                unit += 1;
                            }
                            float s = hsv[1];
                            float v = hsv[2];
                            int _color = interpColor(mColors, unit);
                            selectHue = getHue(_color);
                            hsv[0] = selectHue;
                            // Only the hue from this conversion is kept; the saved saturation and
                            // value are put back, so a ring drag changes hue alone.
                            Color.RGBToHSV(Color.red(_color), Color.green(_color), Color.blue(_color), hsv);
                            hsv[1] = s;
                            hsv[2] = v;
                            selectColor = Color.HSVToColor(hsv);
                        } else if (inRect) {
                            // Since OK_X1 equals -OK_X0, the first term is (_x - OK_X0) / width.
                            // With the square at -94..94, a touch at (0, 47) gives saturation 0.5
                            // and value 141 / 188 = 0.75.
                            setHSVColor(hsv[0], (OK_X1 + _x) / svRect.width(), (_y - OK_Y0) / svRect.height());
                            selectColor = Color.HSVToColor(hsv);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        inRect = false;
                        inOval = false;
                        // Undoes the dimming set when a square drag starts.
                        ovalPaint.setAlpha(255);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                }
                // Runs for every event handled here, including release, so selectColor is pushed
                // out even when it has not changed.
                HsvColorFragment.this.setColor();
                invalidate();
            }
            return consumed;
        }
    }
}
