/*
 * Shows a 20 by 20 grid of randomly colored square cells, each backed by its own bitmap. setup
 * first measures the display to get the cell width, then fills the color array and the bitmap list
 * in one pass. onDraw walks that list in the same order to place each bitmap, under a shared
 * Matrix that setScale replaces. The context must be an Activity, since the display size is read
 * through its window manager.
 */
package jp.co.gartelor.takami.pixelartist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * ドットを表示するView
 */
public class DotView extends View {

    private Context context;
    /**
     * Side of one cell in pixels, the screen width divided by 20; a 1080-pixel-wide screen gives
     * 54, so 20 cells span the width.
     */
    private int width;
    /**
     * Cell colors indexed [x][y], matching getPixelColor and the column order that onDraw uses for
     * bmpList.
     */
    private int[][] dots;
    private Paint paint;
    private List<Bitmap> bmpList;
    /**
     * 表示倍率を反映するMatrix.
     */
	private Matrix matrix;
	Bitmap bmp;

    public DotView(Context context) {
        super(context);
        this.context = context;
        setup();
    }

    public DotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setup();
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setup();
    }

    /**
     * 初期設定.
     */
    private void setup() {
    	dots = new int[20][20];
        paint = new Paint();
        bmpList = new ArrayList<Bitmap>();
        matrix = new Matrix();

        // 画面サイズの取得
        getDispSize();

        // 各ドットの大きさを決める.
        // 色を設定する.

        // 色の配列をまず設定する.
        Canvas canvas = new Canvas();

        Random rand = new Random();
        for (int i = 0; i < dots.length; i++) {
            for (int j = 0; j < dots[i].length; j++) {
                // nextInt(255) yields 0 to 254, so no channel reaches full intensity.
                dots[i][j] = Color.rgb(rand.nextInt(255), rand.nextInt(255),
                        rand.nextInt(255));
                // Relies on width already being set by getDispSize; each cell gets a fresh bitmap,
                // painted through the one reused canvas.
                Bitmap bmp = Bitmap.createBitmap(width, width,
                        Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bmp);
                canvas.drawColor(dots[i][j]);
                bmpList.add(bmp);
            }
        }
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
    }

    /**
     * 指定したマス目の位置の色を返す.
     *
     * @param x
     * @param y
     * @return
     */
    public int getPixelColor(int x, int y) {
        return dots[x][y];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.WHITE);
        // 移動を反映する.
        canvas.concat(matrix);

        for (int i = 0; i < dots.length; i++) {
            for (int j = 0; j < dots[i].length; j++) {
            }
        }

        // y advances with each bitmap and wraps every 20, moving x to the next column, so list
        // index 21 (i=1, j=1) lands at (width, width).
        int x = 0, y = 0;
        for (Bitmap b : bmpList) {
            canvas.drawBitmap(b, x * width, y * width, paint);
            y++;
            if (y % 20 == 0) {
                y = 0;
                x++;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 画面サイズを取得し、ドット1つの幅を求める.
     */
    private void getDispSize() {
        Display disp = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();

        try {
            Class<Display> c = Display.class;
            Class<?> t = Class.forName("android.graphics.Point");
            // Finds Display.getSize(Point) by reflection; when it is absent, the
            // NoSuchMethodException branch falls back to getWidth.
            Method m = c.getMethod("getSize", t);
            m.invoke(disp, size);
            width = size.x / 20;
        } catch (NoSuchMethodException e) {
            // getSizeが無い場合は旧APIで取得する
            width = disp.getWidth() / 20;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 表示倍率を設定する. Matrixで拡縮をかける.
     * 
     * @param scaleSize
     *            倍率
     */
    public void setScale(int scaleSize) {
        // Resetting first makes the scale absolute: setScale(3) after setScale(2) gives 3x, not
        // 6x.
        matrix.reset();
        matrix.postScale(scaleSize, scaleSize);

        // Also turns cell (0,0) white and repaints its bitmap so the next draw shows it.
        dots[0][0] = Color.WHITE;
        Bitmap bmp = bmpList.get(0);

        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(dots[0][0]);
        invalidate();
    }
}
