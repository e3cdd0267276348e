/*
 * Implements a pixel-art editing surface that keeps the picture as a dot grid (DotImage) and
 * mirrors it into a Bitmap drawn through a pan/zoom matrix with grid lines on top. Touches go
 * first to MultiTouchGesture for two-finger pan, pinch and multi-tap; otherwise they become dot
 * coordinates for the current tool (paint, eyedropper "spuit" or fill). Every frame is drawn by a
 * Runnable on a single-thread executor, which also re-queues itself to ease the view back when it
 * has been dragged past the image. Finished strokes and fills push snapshots onto ReunDoBuffer,
 * and DotCanvasCallback is told when undo and redo become available. Flags such as reundo, fillFlg
 * and isSetup hand work from the UI thread to the render thread, which acts on them in its next
 * frame.
 */
package jp.co.gartelor.takami.pixelartist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DotSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "dotSurfaceView";
    /**
     * The editable dot grid; the bitmap is refreshed from it during rendering.
     */
    private DotImage dotImg;
    private MatrixSimlation mMatrix;
    private SurfaceHolder holder;
    private Paint paint;
    private Matrix bmpMatrix;
    private GridLines gridLines;
    private ReunDoBuffer<int[]> imgBuffer;
    /**
     * Start dot of the current line segment; in fill mode it is also the fill target, around which
     * the preview is centered.
     */
    private Point sPoint;
    private Point ePoint;
    private int selectColor;
    private int secondColor;
    private SpuitDrawable spuitImg;
    private MainActivity.TOOL_MODE mode;
    private DotCanvasCallback callback;
    /**
     * Bitmap with one pixel per dot, scaled to the screen by bmpMatrix.
     */
    private Bitmap bmp;

    // One render thread at most; it ends after a second without frames, so none outlives the view.
    private ExecutorService mDrawCanvasService = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private Canvas offScreen;

    private boolean isMultiTouch;
    private MultiTouchGesture mGesture;

    private float fitScaleSizeW;
    private float fitScaleSizeH;
    private float gridLength;

    /**
     * Y offset that centers the image vertically at scale 1, computed in setup and used as the
     * default view for multi-tap.
     */
    private float defaultPositionY;

    private float viewWidth;
    private float viewHeight;
    private float imgWidth;
    private float imgHeight;
    private int dotWidth;
    private int dotHeight;

    /**
     * View position and scale saved by multi-tap so a second multi-tap can restore them.
     */
    private float oldPositionX;
    private float oldPositionY;
    private float oldScale;
    private Paint fillPaint;
    private Paint fillFrame1;
    private Paint fillFrame2;
    private Paint fillBasePaint;
    private Rect fillPoint;
    private Rect fillRect;
    private int oldColor;
    /**
     * Side length, in dots, of the square region shown magnified in the fill preview.
     */
    private final int FILL_VIEW_WIDTH=5;
    /**
     * Set by canvasClear so the next frame reruns setup on the render thread.
     */
    boolean isSetup;
    /**
     * Set by fillSet on touch-up; the render thread performs the fill and clears it.
     */
    private boolean fillFlg;
    /**
     * Set by undo and redo so the next single-touch frame copies the restored grid into the
     * bitmap.
     */
    private boolean reundo;
    private boolean isDestroyed;
    /**
     * True until surfaceCreated finishes; until then touches are passed to the superclass.
     */
    private boolean initialize = true;
    /**
     * Lets the image reset at the start of a multi-touch gesture run only once per gesture.
     */
    private boolean undoFlg = true;
    /**
     * True when the current stroke has changed at least one dot, which decides whether touch-up
     * pushes an undo snapshot.
     */
    private boolean drawCanvas = false;

    private static final float VELOCITY = 0.5f;

    public static final int FIRST_COLOR = 1;
    public static final int SECOND_COLOR = 2;

    private boolean doubleTapFlg = false;


    private MultiTouchGesture.OnMultiTouchListener onMultiTouchListener = new MultiTouchGesture.OnMultiTouchListener() {

        @Override
        public void multiScroll(float moveX, float moveY) {
            moveCanvas(moveX, moveY);
        }

        @Override
        public void onPinch(float scaleFactor,float _focusX,float _focusY) {
            // The new scale is checked before it is applied, so a pinch step that would leave 0.5
            // to 40 is ignored entirely rather than clamped.
            float scale = mMatrix.getScale() * scaleFactor;
            if (scale < 0.5f || scale > 40f) {
                return;
            }
            mMatrix.setFocusScale(scaleFactor,scaleFactor,_focusX,_focusY);
            drawCanvas();
        }

        @Override
        public void multiTouchEnd() {
            drawCanvas();
        }
    };

    private MultiTouchGesture.OnSimpleGestureListener onSimpleGestureListener = new MultiTouchGesture.OnSimpleGestureListener() {
        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public void onDown(MotionEvent event) {
        }

        @Override
        public void onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
        }

        @Override
        public void onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public void onSingleTapUp(MotionEvent event) {
        }

        @Override
        public void onSingleTapConfirmed(MotionEvent event) {
        }

        @Override
        public void onMultiTap(MotionEvent event) {

            //現在の倍率,位置を取ってくる
            float scaleSize = mMatrix.getScale();
            float positionX = mMatrix.getX();
            float positionY = mMatrix.getY();

            //デフォの倍率、位置だったら
            if (scaleSize == 1.0f && positionX == 0.0f && positionY ==defaultPositionY) {

                //一つ前の倍率,位置に戻る
                scaleSize = oldScale;
                positionX = oldPositionX;
                positionY = oldPositionY;

                mMatrix.setData(positionX, positionY, scaleSize);
            } else {
                //現在の倍率などを保存しデフォ状態に
                oldScale = scaleSize;
                oldPositionX = positionX;
                oldPositionY = positionY;

                scaleSize = 1.0f;
                positionX = 0.0f;
                positionY = defaultPositionY;
                mMatrix.setData(positionX, positionY, scaleSize);
            }

            MyLog.d(TAG,"doble" + doubleTapFlg);
            // A tap in the gesture may already have painted a dot; this rolls the image back
            // without a new undo entry and refreshes the undo/redo state.
            if(drawCanvas) {
                dotImg.setImage(imgBuffer.noStackUndo());
                reundoCall();
            }
            doubleTapFlg = false;
            drawCanvas = false;
            drawCanvas();
        }

        @Override
        public void onDoubleTap(MotionEvent event) {
        }

        @Override
        public void onDoubleTapEvent(MotionEvent event) {
        }

        @Override
        public void onMultiDown(MotionEvent event) {
        }

        @Override
        public void onSingleUP(MotionEvent event) {
        }

        @Override
        public void onTouchFinish() {
        }

    };

    public int getColor() {
        return selectColor;
    }

    public DotSurfaceView(Context context) {
        super(context);
        initialize(context);
    }

    public DotSurfaceView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public DotSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Shared by all three constructors: registers for surface callbacks, wires both gesture
     * listeners and builds the paints used by the fill preview.
     */
    private void initialize(Context context) {
        holder = getHolder();
        holder.addCallback(this);

        paint = new Paint();
        paint.setStrokeWidth(1);

        mGesture = new MultiTouchGesture(context);
        mGesture.setOnMultiTouchListener(onMultiTouchListener);
        mGesture.setSimpleGestureListener(onSimpleGestureListener);

        bmpMatrix = new Matrix();
        imgBuffer = new ReunDoBuffer<int[]>();

        sPoint = new Point();
        ePoint = new Point();

        selectColor = Color.BLACK;
        secondColor = Color.WHITE;

        spuitImg = new SpuitDrawable(context);

        mode = MainActivity.TOOL_MODE.PAINT;
        mMatrix = new MatrixSimlation();

        // The base drawable is tiled as the backdrop of the fill preview, visible where preview
        // pixels are transparent.
        Shader fillSpace = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.drawable.base), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        fillBasePaint = new Paint();
        fillBasePaint.setShader(fillSpace);

        fillPaint = new Paint();
        fillFrame1 = new Paint();
        fillFrame1.setColor(Color.RED);
        fillFrame1.setStyle(Paint.Style.STROKE);
        // The two dashed outlines share an 8-on/8-off pattern, with the second offset by 8, so
        // their dashes alternate between red and dark red.
        fillFrame1.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 0));
        fillFrame1.setStrokeWidth(4f);

        fillFrame2 = new Paint();
        fillFrame2.setColor(Color.rgb(175, 0, 0));
        fillFrame2.setStyle(Paint.Style.STROKE);
        fillFrame2.setPathEffect(new DashPathEffect(new float[] { 8, 8 }, 8));
        fillFrame2.setStrokeWidth(4f);

    }

    //スレッドを呼び出す前に初期化しておく
    private void setup() {
        // Keeps an image already given by setImageData; a new white grid is made only when there
        // is none.
        if (dotImg == null) {
            dotImg = new DotImage(dotWidth, dotHeight, Color.WHITE);
        }

        // The undo history is restarted with the current image as its only entry.
        imgBuffer.release();
        imgBuffer.push(dotImg.copy());

        Canvas c = new Canvas();
        bmp = Bitmap.createBitmap(dotWidth, dotHeight, Bitmap.Config.ARGB_8888);
        c.setBitmap(bmp);

        for (int i = 0; i < dotHeight; i++) {
            for (int j = 0; j < dotWidth; j++) {
                bmp.setPixel(j, i, dotImg.getPixelColor(j, i));
            }
        }

        // The scale fits the width and is reused for the height so dots stay square; e.g. a
        // 1080-pixel-wide view and 20 dots give 54 pixels per dot.
        fitScaleSizeW = viewWidth / dotWidth;
        fitScaleSizeH = fitScaleSizeW;
        bmpMatrix.setScale(fitScaleSizeW,fitScaleSizeH);

        gridLength = viewWidth / dotWidth;
        imgWidth = gridLength * dotWidth;
        imgHeight = gridLength * dotHeight;

        oldScale = 1.0f;
        oldPositionX = 0.0f;
        // Centers the image vertically: with a 1920-high view and 20 rows of 54 pixels, (960 -
        // 540) = 420.
        oldPositionY = (viewHeight * 0.5f) - (imgHeight * 0.5f);
        defaultPositionY = oldPositionY;

        mMatrix.resetMatrix();
        mMatrix.setTranslate(oldPositionX, oldPositionY);

        if(gridLines != null){
            gridLines = null;
        }

        gridLines = new GridLines((int)viewWidth,dotWidth);

    }

    public void resume() {
        onMultiTouchListener.multiTouchEnd();
    }

    /**
     * colorArray is row-major: for w = 3, index 5 is row 1, column 2.
     */
    public void setImageData(int w, int h, int[] colorArray) {
        int[][] colorArrays = new int[h][w];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                colorArrays[i][j] = colorArray[i * w + j];
            }
        }

        dotImg = new DotImage(colorArrays);

        // Only the size and grid are stored here; the bitmap is rebuilt when setup next runs.
        setWH(w, h);
    }

    public void setCallbackListener(DotCanvasCallback listener) {
        callback = listener;
    }

    public void removeCallbackListener() {
        callback = null;
    }

    public DotImage getImg() {
        return dotImg;
    }

    public void setWH(int w, int h) {
        dotWidth = w;
        dotHeight = h;
    }

    public int getDotWidth(){
        return dotWidth;
    }

    public int getDotHeight(){
        return dotHeight;
    }



    public void setTool(MainActivity.TOOL_MODE mode) {
        this.mode = mode;
        drawCanvas();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MyLog.d("surface", "create");
        isDestroyed = false;
        // The canvas is locked once only to read the surface size and clear it to grey.
        Canvas c = holder.lockCanvas();
        viewWidth = c.getWidth();
        viewHeight = c.getHeight();

        // The fill preview box is a quarter of the view width, near the top-right corner;
        // fillPoint is one dot of its 5-dot side, offset by 40% so it frames the center dot.
        fillRect = new Rect(0, 0, getWidth()/4, getWidth()/4);
        fillRect.offset((int)(getWidth()*0.7f),(int)(getHeight()*0.05f));
        fillPoint = new Rect(0, 0, (getWidth()/4)/FILL_VIEW_WIDTH, (getWidth()/4)/FILL_VIEW_WIDTH);
        fillPoint.offset((fillRect.left + (int)(fillRect.width()*0.4)),(fillRect.top + (int)(fillRect.height()*0.4)));

        // A surface created before any size was set defaults to a 20 by 20 grid.
        if(dotWidth == 0){
            dotWidth = 20;
            dotHeight = 20;
        }

        MyLog.d(TAG, "w"+viewWidth + ",h" + viewHeight);
        c.drawColor(0xFFCCCCCC);
        holder.unlockCanvasAndPost(c);

        // A surface recreated while the bitmap still exists only redraws; the first creation
        // builds everything in setup.
        if (bmp != null) {
            resume();
        } else {
            setup();
        }
        drawCanvas();
        initialize = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Frames still queued check this flag and return without locking the destroyed surface.
        isDestroyed = true;
    }

    public synchronized void drawCanvas() {
        mDrawCanvasService.execute(new Runnable() {
            @Override
            public void run() {
                // lockCanvas can return null, in which case the frame is skipped.
                if (isDestroyed) {
                    return;
                }

                Canvas c = holder.lockCanvas();
                if (c != null) {
                    if (isSetup) {
                        setup();
                        isSetup = false;
                    }

                    c.drawColor(0XFFCCCCCC);
                    c.save();
                    if (!isMultiTouch) {
                        // While no multi-touch is active, a frame that finds the view outside the
                        // image queues itself again, giving a spring-back animation until
                        // scanCanvasPosition returns false.
                        if (scanCanvasPosition()) {
                            mDrawCanvasService.execute(this);
                        }
                    }

                    // The grid bitmap and grid lines are drawn through the pan/zoom matrix; after
                    // restore, the eyedropper and fill overlays use screen coordinates.
                    c.setMatrix(mMatrix.getMatrix());
                    //取り消し/やり直し時またはペイントモードのときbitmapを更新
                    if (((!isMultiTouch) && reundo) || mode == MainActivity.TOOL_MODE.PAINT ) {

                        if(dotImg != null){
                            reundo = false;
                            int[] array = dotImg.getImg();
                            bmp.setPixels(array, 0, dotWidth, 0, 0, dotWidth, dotHeight);
                        }
                    }

                    // The fill runs here on the render thread, then a snapshot of the filled image
                    // is pushed for undo.
                    if (fillFlg) {
                        dotImg.fillStart();
                        imgBuffer.push(dotImg.copy());
                        bmp.setPixels(dotImg.getImg(), 0, dotWidth, 0, 0, dotWidth, dotHeight);
                        fillFlg = false;
                    }

                    c.drawBitmap(bmp, bmpMatrix, null);
                    gridLines.drawGridLines(c,mMatrix.getScale(),mMatrix.getX(),mMatrix.getY());

                    c.restore();

                    if (mode == MainActivity.TOOL_MODE.SPUIT && !isMultiTouch) {
                        spuitImg.getDrawable().draw(c);
                    }

                    if (mode == MainActivity.TOOL_MODE.FILL) {

                        int x = (int) mMatrix.getX();
                        if(x < 0){
                            x = 0;
                        }
                        if(x > dotWidth - FILL_VIEW_WIDTH){
                            x = dotWidth - FILL_VIEW_WIDTH;
                        }

                        int y = (int) mMatrix.getY();
                        if(y > dotHeight - FILL_VIEW_WIDTH){
                            y = dotHeight - FILL_VIEW_WIDTH;
                        }

                        // The preview samples the 5 by 5 bitmap region centered on the fill
                        // target, e.g. target (7,3) uses dots 5..9 by 1..5.
                        x = sPoint.x-2;
                        y = sPoint.y-2;

                        c.drawRect(fillRect,fillBasePaint);
                        c.drawBitmap(bmp,new Rect(x,y,x+FILL_VIEW_WIDTH,y+FILL_VIEW_WIDTH),fillRect,null);
                        fillPaint.setColor(Color.BLACK);
                        fillPaint.setStyle(Paint.Style.STROKE);
                        fillPaint.setStrokeWidth(4f);
                        c.drawRect(fillRect,fillPaint);
                        c.drawRect(fillPoint,fillFrame1);
                        c.drawRect(fillPoint,fillFrame2);

                    }

                    holder.unlockCanvasAndPost(c);
                }
            }
        });
    }

    /**
     * Maps a screen coordinate into image space by undoing translation then scale: with tx 40,
     * scale 2 and x 140, the result is (140 - 40) / 2 = 50.
     */
    public  float getMatrixXPosition( float x){
        float tx = mMatrix.getX();
        float s = mMatrix.getScale();
        return (-tx) / s + ((x)/s);

    }

    public  float getMatrixYPosition( float y){
        float ty = mMatrix.getY();
        float s = mMatrix.getScale();
        return (-ty) / s + ((y)/s);
    }

    /**
     * Measures how far the view center lies outside the image and moves back by a tenth of it;
     * e.g. center x 120 with image width 100 gives a step of 2.
     */
    private boolean scanCanvasPosition() {
        float centerX =getMatrixXPosition(viewWidth/2.0f);
        float centerY =getMatrixYPosition(viewHeight/2.0f);

        float velocity = 0;
        float velocityVertical = 0.0f;

        if (centerX < 0.0f) {
            velocity = centerX * 0.1f;
        } else if (centerX > imgWidth) {
            velocity = (centerX - imgWidth) * 0.1f;
        }

        if (centerY < 0.0f) {
            velocityVertical = centerY * 0.1f;
        } else if (centerY > imgHeight) {
            velocityVertical = (centerY - imgHeight) * 0.1f;
        }

        return boundCanvas(centerX, centerY, velocity, velocityVertical);

    }

    /**
     * Applies the step, waits 20 ms to pace the animation, then returns true while the estimated
     * center is still outside the image, which keeps the frame loop going.
     */
    private boolean boundCanvas(float centerX, float centerY, float velocity, float velocityVertical) {
        mMatrix.setTranslate(velocity, velocityVertical);

        float imgCenterX = centerX + velocity + (velocity > 0.0f ? 0.5f: -0.5f);
        float imgCenterY = centerY + velocityVertical + (velocityVertical > 0.0f ? 0.5f: -0.5f);

        float imgRight = imgCenterX + imgWidth;
        float imgBottom = imgCenterY + imgHeight;

        float offsetX = 0.0f;
        float offsetY = 0.0f;

        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (imgCenterX < 0.0f) {
            offsetX = -(imgCenterX * 0.1f);
        } else if (imgCenterX > imgWidth) {
            offsetX = -(imgRight * 0.1f);
        }

        if (imgCenterY < 0.0f) {
            offsetY = -(imgCenterY * 0.1f);
        } else if (imgCenterY > imgHeight) {
            offsetY = -(imgBottom * 0.1f);
        }

        return offsetX != 0.0f || offsetY != 0.0f;
    }




    /**
     * Runs on the render thread between frames and waits for it, so no frame sees the new size
     * with the old bitmap.
     */
    public void canvasClear(final int w, final int h){
        try {
            mDrawCanvasService.submit(new Runnable() {
                @Override
                public void run() {
                    dotWidth = w;
                    dotHeight = h;
                    dotImg = null;
                    isSetup = true;
                    setup();
                }
            }).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            // An exception from setup is rethrown on the calling thread with its original cause.
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Numbers other than FIRST_COLOR and SECOND_COLOR are ignored.
     */
    public void setColor(int color, int number) {
        if (number == FIRST_COLOR) {
            selectColor = color;
        } else if (number == SECOND_COLOR) {
            secondColor = color;
        }
    }

    /**
     * The restored grid reaches the bitmap in the next frame through the reundo flag.
     */
    public void undo() {
        dotImg.setImage(imgBuffer.undo());
        reundo = true;
        drawCanvas();
        reundoCall();
    }

    public void redo() {
        dotImg.setImage(imgBuffer.redo());
        reundo = true;
        drawCanvas();
        reundoCall();

    }

    /**
     * Undo is disabled at the oldest entry of the buffer and redo at the newest.
     */
    private void reundoCall() {
        if (callback != null) {
            callback.undoFeasible(!imgBuffer.isBufferTop());
            callback.redoFeasible(!imgBuffer.isBufferEnd());
        }
    }

    /**
     * Used once a fill is requested: a new entry is about to be pushed, so undo becomes possible
     * and redo history no longer applies.
     */
    private void topBuffer(){
        if (callback != null) {
            callback.undoFeasible(true);
            callback.redoFeasible(false);
        }
    }

    public Bitmap getBitmapImg() {
        // Returns a mutable copy, so callers cannot change the bitmap being rendered.
        return bmp.copy(Bitmap.Config.ARGB_8888, true);
    }

    public int spuit(){
        selectColor = oldColor;
        return selectColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (initialize) {
            return super.onTouchEvent(event);
        }

        // When a second finger joins, any stroke begun by the first is dropped by reloading the
        // image from the buffer, once per gesture; single-touch handling stays off until the final
        // ACTION_UP.
        if (mGesture.onTouchEvent(event)) {
            if (!isMultiTouch) {
                undoFlg = false;
                drawCanvas = false;
            }
            if (!undoFlg) {
                int[] ca = imgBuffer.copy();
                if(ca != null){
                    dotImg.setImage(ca);
                }
                undoFlg = true;

            }
            isMultiTouch = true;

            return true;
        }

        // Screen position becomes a dot index through the inverse matrix and the dot size, e.g.
        // image x 110 with 54-pixel dots gives column 2.
        int x = (int) (getMatrixXPosition(event.getX()) / gridLength);
        int y = (int) (getMatrixYPosition(event.getY()) / gridLength);

        if (!isMultiTouch) {
            final int action = MotionEventCompat.getActionMasked(event);

            if (mode == MainActivity.TOOL_MODE.PAINT) {
                paintDraw(event, x, y);

            } else if (mode == MainActivity.TOOL_MODE.SPUIT) {
                spuitMode(event, x, y);
                // The eyedropper is one-shot: lifting the finger reports it and returns to paint
                // mode.
                if (action == MotionEvent.ACTION_UP) {
                    callback.touchUpSpuit();
                    mode = MainActivity.TOOL_MODE.PAINT;
                    drawCanvas();
                }
            } else if (mode == MainActivity.TOOL_MODE.FILL) {
                fillSet(event, x, y);
                drawCanvas();
            }
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    isMultiTouch = false;
                    drawCanvas();
                    break;
            }
        }

        return true;
    }

    private void paintDraw(MotionEvent event, int x, int y) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                try {

                    // Touching outside the grid throws; the stroke then starts with nothing drawn.
                    oldColor = dotImg.getPixelColor(x, y);

                    dotImg.setPixelColor(x, y, selectColor);

                    drawCanvas = true;
                } catch (ArrayIndexOutOfBoundsException e) {
                    drawCanvas = false;
                }

                sPoint.set(x, y);

                break;
            case MotionEvent.ACTION_MOVE:

                // Each move joins the previous dot to the new one, so fast drags leave no gaps.
                ePoint.set(x, y);
                drawLine();
                sPoint.set(x, y);
                drawCanvas();
                break;
            case MotionEvent.ACTION_UP:
                ePoint.set(x, y);
                drawLine();
                // A stroke that changed nothing adds no undo entry.
                if (drawCanvas) {
                    drawCanvas();
                    imgBuffer.push(dotImg.copy());
                    // Once the buffer reaches its maximum size the callback is told.
                    if(imgBuffer.getBufferSize() >= ReunDoBuffer.MAX_BUFFER_SIZE){
                        callback.maxBuffer();
                    }
                    reundoCall();
                    doubleTapFlg = true;
                }
                break;
        }

    }

    private void spuitMode(MotionEvent event, int x, int y) {

        // Outside the grid the lookup throws and the current color is kept.
        try{
            selectColor = dotImg.getPixelColor(x, y);
        } catch (ArrayIndexOutOfBoundsException e) {
            // キャンバス外では色を変えない
        }

        // The indicator position is clamped to the view, while the callback receives the raw touch
        // coordinates.
        float event_x = event.getX();
        if (event_x < 0.0f) {
            event_x = 0.0f;
        } else if (event_x > viewWidth) {
            event_x = viewWidth;
        }

        float event_y = event.getY();
        if (event_y < 0.0f) {
            event_y = 0.0f;
        } else if (event_y > viewHeight) {
            event_y = viewHeight;
        }

        spuitImg.setSpuit((int)event_x, (int)event_y ,selectColor);
        callback.sendSpuitColor(selectColor, event.getX(), event.getY());

        drawCanvas();
    }

    private void fillSet(MotionEvent event, int x, int y) {
        final int action = MotionEventCompat.getActionMasked(event);

        // The target is clamped into the grid, so a touch off the image still picks its nearest
        // edge dot.
        if (x < 0) {
            x = 0;
        } else if (x >= dotWidth) {
            x = dotWidth - 1;
        }

        if (y < 0) {
            y = 0;
        } else if (y >= dotHeight) {
            y = dotHeight - 1;
        }

        if(action == MotionEvent.ACTION_UP) {
            dotImg.setFillState(x, y, selectColor);
            fillFlg = true;
            topBuffer();
        }
        sPoint.set(x, y);
        drawCanvas();

    }

    // ブレゼンハムのアルゴリズムで始点から終点まで線を引く
    private void drawLine() {

        int d_x = ePoint.x - sPoint.x;
        int d_y = ePoint.y - sPoint.y;

        int x, y, e_x, e_y, xAdd, yAdd;
        double e;
        x = sPoint.x;
        y = sPoint.y;
        e_x = ePoint.x;
        e_y = ePoint.y;
        xAdd = (d_x >= 0) ? 1 : -1;
        yAdd = (d_y >= 0) ? 1 : -1;
        d_x = Math.abs(d_x);
        d_y = Math.abs(d_y);

        try {
            if (d_x > d_y) {
                e = d_x;
                while (x != e_x) {
                    x += xAdd;
                    e += 2 * d_y;
                    if (e >= 2 * d_x) {
                        y += yAdd;
                        e -= 2 * d_x;
                    }

                    // The first dot outside the image throws and ends the line.
                    dotImg.setPixelColor(x, y, selectColor);
                    drawCanvas = true;
                }
            } else {
                e = d_y;

                while (y != e_y) {
                    y += yAdd;
                    e += 2 * d_x;
                    if (e >= 2 * d_y) {
                        x += xAdd;
                        e -= 2 * d_y;
                    }
                    dotImg.setPixelColor(x, y, selectColor);
                    drawCanvas = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e2) {
            // キャンバス外に出たら描画を打ち切る
        }
    }

    /**
     * When the view center is past the image edge, the drag on that axis is halved, so a 10-pixel
     * move shifts it by 5.
     */
    private void moveCanvas(float moveX, float moveY) {
        float centerX =getMatrixXPosition(viewWidth/2.0f);
        float centerY =getMatrixYPosition(viewHeight/2.0f);

        if (centerX < 0.0f) {
            moveX /= 2.0f;
        } else if (centerX > imgWidth) {
            moveX /= 2.0f;
        }

        if (centerY < 0.0f) {
            moveY /= 2.0f;
        } else if (centerY > imgHeight) {
            moveY /= 2.0f;
        }

        mMatrix.setTranslate(moveX,moveY);
        drawCanvas();
    }

    /**
     * Implemented by the host to follow eyedropper picks, undo/redo availability and a full undo
     * buffer.
     */
    public static interface DotCanvasCallback {
        void sendSpuitColor(int color, float x, float y);
        void touchUpSpuit();
        void undoFeasible(boolean enabled);
        void redoFeasible(boolean enabled);
        void maxBuffer();
    }
}
