/*
 * Base fragment for the color pickers. onCreateView reads the starting color from the host
 * activity's intent and builds a vertical layout that ends in an OK/Cancel row. Subclasses then
 * call setView to put their drawing view above that row. ColorView paints a gray background with
 * two preview boxes, one for selectColor and one for _oldColor. OK turns _selectColor into an
 * opaque color, adds it to a four-entry history and returns it as the activity result. The paints,
 * history, selectColor and _oldColor are static, so every instance in the process shares them.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.pixelartist.R;

/**
 * 色選択機能を提供する基底フラグメント
 *
 */
public abstract class AbsColorFragment extends Fragment {
    private static final String TAG = "ColorFragment";
    /** 左右の空白サイズ */
    protected static final float PADDING = 0.1f;

    /**それ以下の領域を色選択範囲とする。(0.0→(0,0)<->(1,1)1.0)*/
    protected static final float TOP_PADDING = 0.8f;

    /**色選択範囲の1辺の長さ(0.0→(0,0)<->(1,1)1.0)*/
    protected static final float BOUNDS_SIZE = 0.2f;

    /**
     * Created on the first onCreateView, and the history is seeded at the same time; the null
     * check on historyColorPaint makes that setup run once.
     */
    protected static Paint historyColorPaint = null;
    protected static Paint historyColorPaintFrame = null;

    /**
     * The oldest color is at index 0; the four white seeds plus remove-then-add on OK keep exactly
     * four entries.
     */
    protected static List<Integer> historyColor = new ArrayList<Integer>(4);

    /**Paletteで選択された色*/
    protected  static int selectColor;
    /**
     * 伝達コードorRGB(option)で選択された色
     */
    protected int _selectColor;
    /**
     * Reset from the intent on every onCreateView; ColorView constructors read it, so it must be
     * set before those views are built.
     */
    protected static int _oldColor;

    /**
     * Null until onCreateView creates it, and setView adds into it.
     */
    private LinearLayout ll;

    protected abstract class ColorView extends View {
        private Paint selectPaint = new Paint();
        private Paint framePaint;
        private Paint oldPaint;
        private RectF selectionBounds;
        private RectF oldColorBounds;
        public ColorView(final Context context) {
            super(context);
            selectPaint.setColor(_oldColor);
            selectPaint.setStyle(Paint.Style.FILL);
            framePaint = new Paint();
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3);
            oldPaint = new Paint();
            oldPaint.setColor(_oldColor);
            oldPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            // The bounds need the view's size, which is only known at draw time, so they are built
            // on the first draw. With width 480 and height 800: margin 48, side 96, new-color box
            // (48,640)-(144,736), old-color box (144,640)-(240,736).
            if(selectionBounds == null){
                float margin = getWidth()*PADDING;
                int rect = (int) (canvas.getWidth()*BOUNDS_SIZE);
                selectionBounds = new RectF(margin, getHeight()*TOP_PADDING, margin + rect, getHeight()*TOP_PADDING + rect);
                oldColorBounds = new RectF(rect + margin, getHeight()*TOP_PADDING, rect*2 + margin, getHeight()*TOP_PADDING + rect);
            }
            canvas.drawColor(Color.LTGRAY);
            // selectColor may hold a raw code or an ARGB value, depending on which subclass wrote
            // it; the conversion gives an opaque color either way.
            selectPaint.setColor(convertCodeToRGB(selectColor));
            canvas.drawRect(selectionBounds, selectPaint);
            canvas.drawRect(oldColorBounds, oldPaint);
            canvas.drawRect(selectionBounds, framePaint);
            canvas.drawRect(oldColorBounds, framePaint);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        if(historyColorPaint == null){
            historyColorPaint = new Paint();
            historyColorPaint.setStyle(Paint.Style.FILL);
            historyColorPaintFrame = new Paint();
            historyColorPaintFrame.setStyle(Paint.Style.STROKE);
            historyColorPaintFrame.setColor(Color.WHITE);
            historyColorPaintFrame.setStrokeWidth(3);
            historyColor.add(Color.WHITE);
            historyColor.add(Color.WHITE);
            historyColor.add(Color.WHITE);
            historyColor.add(Color.WHITE);
        }

        Intent intent = getActivity().getIntent();
        // Falls back to opaque black when the caller passed no color.
        _oldColor = intent.getIntExtra(ColorPickerActivity.COLOR_CODE, 0xff000000);
        _selectColor = _oldColor;
        ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.LTGRAY);

        LinearLayout lh = new LinearLayout(getActivity());
        lh.setOrientation(LinearLayout.HORIZONTAL);

        ll.addView(lh);

        LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

        Button positiveBtn = new Button(getActivity());
        positiveBtn.setText(R.string.dot_ok);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                int color = convertCodeToRGB(_selectColor);
                // Drops the oldest entry so the list stays at four colors.
                if(historyColor.size() >= 4){
                    historyColor.remove(0);
                }
                historyColor.add(color);
                Activity parentActivity = getActivity();
                Intent intent = new Intent();
                intent.putExtra(ColorPickerActivity.SELECT_COLOR_KEY, color);
                parentActivity.setResult(Activity.RESULT_OK, intent);
                parentActivity.finish();
            }
        });
        Button negativeBtn = new Button(getActivity());
        negativeBtn.setText(R.string.dot_cancel);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                getActivity().finish();
            }
        });

        lh.addView(positiveBtn, lp);
        lh.addView(negativeBtn, lp);
        return ll;
    }

    /**
     * 伝達コードとして指定された値をRGB値に変換。
     */
    protected int convertCodeToRGB(final int code){
        // Only the low 24 bits are used and alpha is forced to 255; e.g. 0x80123456 gives r 0x12,
        // g 0x34, b 0x56 and returns 0xFF123456.
        final int _r = (code & 0xff0000) >> 16;
        final int _g = (code & 0x00ff00) >> 8;
        final int _b = (code &0x0000ff);
        return Color.rgb(_r, _g, _b);
    }

    /**
     * 選択領域以外を生成
     */
    protected void setView(final View view){
        // Inserted at index 0 with weight 1, so the view fills the space above the button row; ll
        // must already exist, so this is called after onCreateView.
        ll.addView(view, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

}
