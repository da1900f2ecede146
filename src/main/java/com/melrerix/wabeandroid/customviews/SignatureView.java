package com.melrerix.wabeandroid.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature surface backed by a bitmap, built like DrawPlanView: finished strokes are burned in
 * black into a white, opaque mBitmap (saved as JPEG by FinishFragment); only the stroke in
 * progress lives in mPath.
 */
public class SignatureView extends View {

    //Variablen
    private Path mPath;
    private Paint mPaint;
    /**
     * Moves shorter than 4 px on both axes are ignored, which skips jitter and keeps the path
     * small.
     */
    private final static int TOUCH_TOLERANCE = 4;
    private float curX, curY;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    int STROKE_WIDTH = 6;

    //Konstruktoren
    public SignatureView(Context context) {
        super(context);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    //Initialisiert die benötigten Komponenten
    private void init() {
        setFocusable(true);
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    /**
     * The signature with all finished strokes, white where nothing was drawn.
     */
    public Bitmap getImage () {return mBitmap;}

    /**
     * Width follows the parent; with WRAP_CONTENT the height is the one offered by the parent
     * (the full-screen dialog), capped to the screen height, so there is room to sign.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int height = resolveSize(getResources().getDisplayMetrics().heightPixels * 3 / 4, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Bitmap newBitmap;

        int nw, nh, ow, oh;
        ow = 0;
        oh = 0;

        if (mBitmap != null) {ow = mBitmap.getWidth();}
        if (mBitmap != null) {oh = mBitmap.getHeight();}
        // The bitmap only grows, so the signature survives a rotation.
        if(ow < w || oh <h) {
            nw = ow < w ? w : ow;
            nh = oh < h ? h : oh;
            newBitmap = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
            newBitmap.eraseColor(Color.WHITE);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            if (mBitmap != null) {
                newCanvas.drawBitmap(mBitmap, 0, 0, null);
            }
            mBitmap = newBitmap;
            mCanvas = newCanvas;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //Hintergrundfarbe
        canvas.drawColor(Color.WHITE);
        //Die Bitmap wird auf das Kanvas gezeichnet
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        //Der aktuelle Malpfad wird gezeichnet
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Erhält die X und Y-Koordinaten
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchUp(x, y);
                break;
        }

        //Die Ansicht wird neu gezeichnet
        invalidate();
        return true;
    }

    //Das Zeichnen wird angefangen
    private void touchDown(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        curX = x;
        curY = y;
    }

    //Das Zeichnen wird fortgesetzt
    private void touchMove(float x, float y) {
        float dx = Math.abs(x - curX);
        float dy = Math.abs(y - curY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves through the midpoint of the last and current points to smooth the line.
            mPath.quadTo(curX, curY, (x + curX) / 2, (y + curY) / 2);
            curX = x;
            curY = y;
        }
    }

    //Das Zeichnen wird beendet
    private void touchUp(float x, float y) {
        mPath.lineTo(curX, curY);
        if (mCanvas != null) {
            mCanvas.drawPath(mPath, mPaint);
        }
        mPath.reset();
    }
}
