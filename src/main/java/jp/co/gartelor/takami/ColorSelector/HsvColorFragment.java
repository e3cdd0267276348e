/*
 * HSV picker with a hue ring drawn by a sweep gradient around a point at the top center, and a
 * saturation/value square inside it tinted by the current hue. The first event of a gesture that
 * lands on the ring or the square decides which one it drives until the finger lifts. Ring touches
 * set selectColor and selectHue from the touch angle. Square touches set selectColor from the hue
 * plus S and V read off the position. Every down or move copies selectColor into _selectColor for
 * the OK button.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class HsvColorFragment extends AbsColorFragment {

    private class HsvSelectView extends ColorView{
        private int[] mChroma;
        private int CENTER_X;
        private int CENTER_Y;
        /**
         * Ring stroke width, scaled by scaledDensity in the constructor; e.g. 48 px at
         * scaledDensity 2.
         */
        private int CENTER_RADIUS = 24;
        private float selectHue = 0;
        private float OK_X0;
        private float OK_X1;
        private float OK_Y0;
        private float OK_Y1;
        private RectF ovalRect;
        private Paint mPaint;
        private Paint mPaintC;
        private Paint mPaintS;
        private final int[] mColors;
        private boolean inRect;
        private boolean inOval;
        private boolean rectMove;
        /**
         * Touch coordinates are measured from a point this many pixels up and left of the drawn
         * center, and the ring hit band is widened by twice this value.
         */
        private final int CORRECTION = 30;
        private Paint mPaintWaku;
        private Shader lg;
        private Shader sg;
        private RectF[] historyColorBox;
        private Paint mPaintOld;
        public HsvSelectView(final Context context, final int color) {
            super(context);
            DisplayMetrics m = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);
            CENTER_RADIUS *=m.scaledDensity;
            selectColor = color;
            selectHue = getHue(selectColor);
            mColors = new int[]{
                    0xFFFF0000,0xFFFF00FF,0xFF0000FF,0xFF00FFFF,
                    0xFF00FF00,0xFFFFFF00,0xFFFF0000
            };

            mChroma = new int[]{
                    0xFF000000,Color.GRAY,0xFFFFFFFF
            };
            // Centered at the origin because onDraw translates the canvas to the ring's center;
            // red is both the first and last stop, so the ring closes without a seam.
            sg = new SweepGradient(0,0, mColors, null);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setShader(sg);
            mPaint.setStrokeWidth(CENTER_RADIUS);

            mPaintC = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaintC.setStyle(Paint.Style.FILL);
            mPaintC.setShader(lg);
            mPaintC.setStrokeWidth(5);

            mPaintOld = new Paint();
            mPaintOld.setStyle(Paint.Style.FILL);
            mPaintOld.setColor(_oldColor);

            mPaintS = new Paint();
            mPaintS.setStyle(Paint.Style.FILL);
            mPaintS.setColor(selectColor);

            mPaintWaku = new Paint();
            mPaintWaku.setStyle(Paint.Style.STROKE);
            mPaintWaku.setColor(Color.WHITE);
            mPaintWaku.setStrokeWidth(3);
        }

        private float getHue(final int color){
            //仮のHSV配列
            float[] hsv = new float[3];
            //RGBからHSVへ変換
            Color.colorToHSV(color, hsv);
            return hsv[0];
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            // The geometry needs the width, so it is set up on the first draw. With w = 480:
            // center (240,240), the square spans -96 to 96 on both axes, and with a 48 px stroke
            // the ring radius is 240-24-48 = 168.
            if(ovalRect == null){
                int w = getWidth();
                int h = getHeight();
                CENTER_X = w/2;
                CENTER_Y = CENTER_X;
                OK_X0 = -(CENTER_X-w*PADDING)/2;
                OK_X1 = (CENTER_X-w*PADDING)/2;
                OK_Y0 = (int) (CENTER_Y-w*PADDING/2);
                OK_Y1 = (int) (CENTER_Y-w*PADDING/2);
                float r = CENTER_X-mPaint.getStrokeWidth()*0.5f-w*PADDING;
                int margin = (int) (w*PADDING);
                int rect = (int) (w*BOUNDS_SIZE);
                lg = new LinearGradient(OK_X0, 0, OK_X1, 0, mChroma, null, Shader.TileMode.CLAMP);
                ovalRect = new RectF(-r, -r, r, r);
                historyColorBox = new RectF[4];
                // Four half-size boxes in a row beside the old-color preview, relative to the
                // translated center; with w = 480 and h = 800, box i spans (48i,448)-(48i+48,496).
                for(int i=0; i<4; i++){
                    float l = rect*2 + margin - CENTER_X + rect*0.5f*i;
                    float t = h*TOP_PADDING - CENTER_Y + rect*0.5f;
                    RectF rf = new RectF(l, t, l+rect*0.5f,
                            t+rect*0.5f);
                    historyColorBox[i] = rf;
                }
            }

            final float r  = CENTER_X-mPaint.getStrokeWidth()*0.5f;
            // Everything after this is drawn relative to the center; super.onDraw has already
            // painted the preview boxes in view coordinates.
            canvas.translate(CENTER_X, CENTER_Y);
            if(ovalRect == null){
                ovalRect = new RectF(-r, -r, r, r);
            }

            // Fades the ring to alpha 40 while a drag runs in the square; ACTION_UP clears
            // rectMove.
            if(rectMove){
                mPaint.setAlpha(40);
            }else{
                mPaint.setAlpha(0xFF);
            }
            canvas.drawOval(ovalRect, mPaint);

            // SV成分の選択領域を描画
            drawSVRegion(canvas);
        }

        // SV平面を描画
        private void drawSVRegion(final Canvas canvas) {
            // Drawn as horizontal lines, each a ten-stop gradient from S 0 to 1 at V = y. Each
            // line sits at OK_X0 + (OK_X1-OK_X0)*y, e.g. y 0.5 gives 0.
            for (float y = 0; y < 1; y += 0.01f){
                // x軸でS、y軸でVを変化させる、色相についてはselectHueのまま変化しない
                mChroma = new int[10];
                // Ten stops at S = 0, 1/9, and so on up to about 1, all at the current hue; y is
                // V, so the top line is black and the bottom line is at full value.
                float x2 = 0;
                for(int i=0; i<10; x2+=1.0f/9, i++){
                    mChroma[i] = setHSVColor(selectHue, x2, y);
                }
                lg = new LinearGradient(OK_X0, 0, OK_X1, 0, mChroma, null, Shader.TileMode.CLAMP);
                mPaintC.setShader(lg);
                canvas.drawLine(OK_X0, OK_X0+(OK_X1-OK_X0)*y, OK_X1, OK_X0+(OK_X1-OK_X0)*y, mPaintC);
            }
        }

        // HSV値からRGB値を取得
        private int setHSVColor(float h, float s, float v) {
            float[] HSV = new float[3];

            // Clamps inputs so an out-of-range touch still gives a valid color: hue to 0..359, S
            // and V to 0..1. A finger past the square's right edge gives S above 1, which becomes
            // 1.
            if(h>=360.0f){
                h=359.0f;
            }
            else if(h<0.0f){
                h=0.0f;
            }
            if(s>1.0f){
                s=1.0f;
            }
            else if(s<0.0f){
                s=0.0f;
            }
            if(v>1.0f){
                v=1.0f;
            }
            else if(v<0.0f){
                v=0.0f;
            }
            HSV[0]=h;
            HSV[1]=s;
            HSV[2]=v;
            return Color.HSVToColor(HSV);    // HSV値からRGB値を取得
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            final float x = event.getX()-(CENTER_X-CORRECTION);
            final float y = event.getY()-(CENTER_Y-CORRECTION);

            final float r = (float) Math.sqrt(x*x + y*y);

            // A target is only chosen while no square drag is active. Once inOval is set the ring
            // keeps the gesture, and the square can only be taken when the ring was not. A gesture
            // that starts outside both can pick one up as it moves in.
            if(!inRect && r <= CENTER_X){
                // Ring band: with w = 480 and a 48 px stroke, 132 < r <= 240 from the shifted
                // origin.
                if(r > CENTER_X-CORRECTION*2-CENTER_RADIUS){
                    inOval = true;
                }
                else if(!inOval && x >= OK_X0 && x < OK_X1 && y >= OK_X0 && y < OK_X1){
                    inRect = true;
                }
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // No break: a move updates the color exactly like a down, after flagging a square
                // drag.
                case MotionEvent.ACTION_MOVE:
                    if(inRect){
                        rectMove = true;
                    }
                case MotionEvent.ACTION_DOWN:
                    if(inOval){
                        float angle = (float) Math.atan2(y, x);   // アークタンジェント

                        // atan2 gives -π..π clockwise on screen from the positive x axis; dividing
                        // by 2π and adding 1 to negatives maps it to 0..1, e.g. straight below the
                        // origin gives 0.25.
                        float unit = (float) (angle/(2*Math.PI));
                                                    //　→ (2*Math.PI)で割って対応する色（mColor参照）の位置を調べる

                        if (unit < 0) {
                            unit += 1;
                        }

                        selectColor = interpColor(mColors, unit);   //中心の色（mPaintS)にRGB値を渡す（引数：選択範囲の色mColors、x軸（360°）に対しての角度）
                        mPaintS.setColor(selectColor);
                        selectHue = getHue(selectColor);
                        invalidate();
                    }
                    else if(inRect){
                        // S and V run 0..1 across the square's span and are then clamped. With
                        // w = 480, x = 0 gives (0+96)/192 = 0.5.
                        selectColor = setHSVColor( selectHue,( x - OK_X0 ) / (OK_X1 - OK_X0) , ( y - OK_X0 ) / (OK_X1 - OK_X0) );
                        mPaintS.setColor(selectColor);
                        invalidate();
                    }
                    // Both branches store an opaque ARGB value, which OK's conversion leaves
                    // unchanged.
                    _selectColor = selectColor;
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting ends the gesture, so the next down picks its target afresh.
                    inRect = false;
                    inOval = false;
                    rectMove = false;
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }

        private int interpColor(int[] colors, float unit) {
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length-1];
            }

            // Scales unit to the segments between stops and blends each channel of the two
            // neighbouring stops. For unit 0.25 over the seven ring colors, p = 1.5, halfway
            // between 0xFFFF00FF and 0xFF0000FF, which gives 0xFF8000FF (Math.round takes -127.5
            // to -127).
            float p = unit * (colors.length - 1);
            int i = (int)p;
            p -= i;

            int c0 = colors[i];
            int c1 = colors[i+1];
            int a = ave(Color.alpha(c0), Color.alpha(c1), p);
            int r = ave(Color.red(c0), Color.red(c1), p);
            int g = ave(Color.green(c0), Color.green(c1), p);
            int b = ave(Color.blue(c0), Color.blue(c1), p);

            return Color.argb(a, r, g, b);
        }

        private int ave(final int s, final int d, final float p) {
            return s + Math.round(p * (d - s));
        }
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // _oldColor was just read from the intent by super.onCreateView, which also created the
        // layout that setView needs.
        super.setView(new HsvSelectView(getActivity(), _oldColor));
        return v;
    }
}
