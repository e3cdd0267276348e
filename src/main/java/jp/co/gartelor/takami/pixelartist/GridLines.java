package jp.co.gartelor.takami.pixelartist;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

public class GridLines{
    private Paint grayPaint, lightGray;
    private Path[] paths;
    private boolean is128;
    
    /**
     * Static, so one gridSwitch call turns the grid on or off for every GridLines instance at
     * once.
     */
    static boolean visible = false;

    /**
     * コンストラクタ
     * @param viewWidth
     * @param dotWidth
     */
    public GridLines(int viewWidth, int dotWidth) {

        // ペイントの設定
    	grayPaint = new Paint();
        grayPaint.setColor(Color.DKGRAY);
        grayPaint.setStyle(Paint.Style.STROKE);
        PathEffect pe = new DashPathEffect(new float[] { 2, 2 }, 0.0f);
        grayPaint.setPathEffect(pe);

        lightGray = new Paint();
        lightGray.setColor(Color.GRAY);
        lightGray.setStyle(Paint.Style.STROKE);
        
        if(dotWidth < 128) {
            // Phase 2 shifts these dashes into the gaps of the dark 2-on 2-off dashes, so the
            // lines alternate dark gray and gray.
            lightGray.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 2.0f));
        }
        
        if(dotWidth >= 128){
            is128 = true;
        }else{
            is128 = false;
        }
        

        // Spacing between lines in view pixels, e.g. 640 / 32 = 20.
        float spacing = (float) viewWidth / dotWidth;
        // 配列を作成
        paths = new Path[2];
        for (int p = 0; p < paths.length; p++) {
            paths[p] = new Path();
            for (int i = 0; i < dotWidth; i++) {
                // paths[0] holds the horizontal lines and paths[1] the vertical ones, at offsets 0
                // through (dotWidth - 1) * spacing.
                if(p == 0) {
                    paths[p].moveTo(0, i * spacing);
                    paths[p].lineTo(dotWidth * spacing, i * spacing);
                }else{
                    paths[p].moveTo(i * spacing, 0);
                    paths[p].lineTo(i * spacing, dotWidth * spacing);
                }
            }
        }
    }
    
    public static void gridSwitch(){
        visible = !visible;
    }

    /**
     * グリッド線を描く
     * 
     * @param canvas
     * @param scaleSize
     * @param positionX
     * @param positionY
     */
    public void drawGridLines(Canvas canvas, float scaleSize, float positionX, float positionY) {
        if (!visible || canvas == null) return;

        for (Path p : paths) {
            // At 128 dots or more, only solid light gray lines are drawn.
            if (!is128) {
                canvas.drawPath(p, grayPaint);
            }
            canvas.drawPath(p, lightGray);
        }
    }
}
