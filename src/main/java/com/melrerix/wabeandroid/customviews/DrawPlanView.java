package com.melrerix.wabeandroid.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Drawing surface backed by a bitmap. Finished strokes are burned into mBitmap; only the stroke in
 * progress lives in mPath. drawMode 0 draws freehand, and drawMode 1 draws a straight line from
 * the touch-down point to the touch-up point.
 */
public class DrawPlanView extends View {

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
    private Paint bgPaint=new Paint(0);
    int drawMode = 0;
    int STROKE_WIDTH = 4;

    ArrayList<PointF> points = new ArrayList<PointF>();

    //Konstruktoren
    public DrawPlanView(Context context) {
        super(context);
        init();
    }

    public DrawPlanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawPlanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    //Initialisiert die benötigten Komponenten
    private void init() {
        setFocusable(true);
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        bgPaint.setColor(Color.WHITE);
    }

    public void setSigColor(int val) {
        mPaint.setColor(val);
    }

    public void setSigColor(int a, int r, int g, int b) {
        mPaint.setARGB(a, r, g, b);
    }

    public int getSTROKE_WIDTH() {
        return STROKE_WIDTH;
    }

    /**
     * Also updates the paint. Strokes already burned into the bitmap keep their old width.
     */
    public void setSTROKE_WIDTH(int STROKE_WIDTH) {
        this.STROKE_WIDTH = STROKE_WIDTH;
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    //Diese Funktion dient dazu, um die Farbe des Stiftes ändern zu können
    public void setDrawColor(int color) {
        mPaint.setColor(color);
    }

    public int getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(int mode) {
        drawMode = mode;
    }

    /**
     * Any mode other than 0 switches to 0.
     */
    public void toggleDrawMode() {
        if (drawMode == 0) {
            drawMode = 1;
        }
        else {
            drawMode = 0;
        }
    }

    //Setzt die Zeichnung auf der Zeichenfläche zurück
    public boolean clearSignature() {
        if (mBitmap != null) {
            // Runs a tap at (1, 1) through onTouchEvent so the stroke in progress is ended. The
            // dot this leaves is painted over by the fill that follows, which is why this step
            // comes first.
            createFakeMotionEvents ();
        }
        if (mCanvas != null) {
            //Die Hintergrundfarbe wird gesetzt
            mCanvas.drawColor(Color.WHITE);
            mCanvas.drawPaint(bgPaint);
            mPath.reset();
            invalidate();
            return true;
        } else {
            // Returns false when no canvas exists yet, before the first size change or finished
            // stroke.
            return false;
        }
    }

    public Bitmap getImage () {return mBitmap;}

    public void setImage (Bitmap image) {
        mBitmap = image;
        // The next stroke makes a canvas on the new bitmap.
        mCanvas = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Bitmap newBitmap;

        int nw, nh, ow, oh;
        ow = 0;
        oh = 0;

        if (mBitmap != null) {ow = mBitmap.getWidth();}
        if (mBitmap != null) {oh = mBitmap.getHeight();}
        // The bitmap only grows: each side becomes the larger of the old and new size, so the
        // drawing survives a rotation. Example: old 800×600, new view 600×900, giving 800×900.
        if(ow < w || oh <h) {

            // Create the new bitmap, large enough for the old bitmap and the view

            nw = ow < w ? w : ow;
            nh = oh < h ? h : oh;
            newBitmap = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
            newBitmap.eraseColor(Color.WHITE);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            if (mBitmap != null) {
                // The old drawing is copied to the top-left corner; the added area stays white.
                newCanvas.drawBitmap(mBitmap, 0, 0, null);
            }
            mBitmap = newBitmap;
            mCanvas = newCanvas;
        }
    }

    //Sendet ein künstliches Antippen (Down und Up), um den aktuellen Pfad abzuschließen
    private void createFakeMotionEvents () {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                1.0f,
                1.0f,
                metaState
        );
        MotionEvent motionEvent2 = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                1.0f,
                1.0f,
                metaState
        );
        onTouchEvent(motionEvent);
        onTouchEvent(motionEvent2);
        motionEvent.recycle();
        motionEvent2.recycle();
    }


    /**
     * mBitmap must be set by onSizeChanged or setImage before the first draw, because drawBitmap
     * does not accept null.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //Hintergrundfarbe
        canvas.drawColor(Color.WHITE);
        //Die Bitmap wird auf das Kanvas gezeichnet
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        //Der aktuelle Malpfad wird gezeichnet
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Erhält die X und Y-Koordinaten
        float x = event.getX();
        float y = event.getY();

        //Je nachdem, wo man auf der Zeichenfläche klickt, wird entsprechend reagiert
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //Ruft die Methode touchDown auf, um das zeichnen zu beginnen
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                //Ruft die Methode touchMove auf, um das zeichnen fortzusetzen
                touchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                //Ruft die Methode touchUp auf, um das zeichnen zu beenden
                touchUp(x, y);
                break;
        }

        //Die Ansicht wird neu gezeichnet
        invalidate();
        // Returning true keeps the MOVE and UP events of this gesture coming to this view.
        return true;
    }

    //Das Zeichnen wird angefangen
    private void touchDown(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        curX = x;
        curY = y;

        if(drawMode == 1) {
            // Start point of the straight line, read back in touchUp. A gesture that ended
            // without an up event leaves its start point behind, so it is dropped first.
            points.clear();
            points.add(new PointF(x, y));
        }
    }

    //Das Zeichnen wird fortgesetzt
    private void touchMove(float x, float y) {
        float dx = Math.abs(x - curX);
        float dy = Math.abs(y - curY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves through the midpoint of the last and current points to smooth the line.
            // Example: last (10, 10), now (20, 30); the segment ends at (15, 20) with (10, 10) as
            // the control point.
            mPath.quadTo(curX, curY, (x + curX) / 2, (y + curY) / 2);
            curX = x;
            curY = y;
        }
    }

    //Das Zeichnen wird beendet
    private void touchUp(float x, float y) {
        mPath.lineTo(curX, curY);
        //Falls noch keine Leinwand existiert, wird sie für die Bitmap angelegt
        if (mCanvas == null) {
            // Only reached if no size change has created a canvas yet, or setImage has set a new
            // bitmap. Canvas.setBitmap needs a mutable bitmap.
            mCanvas = new Canvas();
            mCanvas.setBitmap(mBitmap);
        }
        // In mode 1 the freehand path is discarded and only the straight line below is kept.
        if (drawMode == 0)
            mCanvas.drawPath(mPath, mPaint);
        mPath.reset();


        if(drawMode ==1) {
            // Index 0 is the point stored by touchDown and index 1 is this one. drawMode must stay
            // 1 between down and up, or index 1 is missing.
            points.add(new PointF(x, y));

            //The end points clicked
            mCanvas.drawLine(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, mPaint);
            points.clear();
        }


    }
}
