/*
 * Draws on DrawPlanView with synthetic touch events and reads pixels from its image. The first
 * test strokes horizontally at y 100 from x 20 to 180 and expects (50, 100) to be coloured while
 * (100, 20) stays white. The second test clears the view to white, then checks that strokes made
 * after setImage land in the supplied bitmap object itself.
 */
package com.melrerix.wabeandroid.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawPlanViewTest {

    @Test
    public void aStrokeIsBurnedIntoTheSketch() {
        DrawPlanView view = new DrawPlanView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // A 200 by 200 px layout gives the view its size; every stroke point lies inside it.
        view.layout(0, 0, 200, 200);
        view.setSigColor(Color.BLACK);
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one down time and are 10 ms apart; (50, 100) lies on the segment
        // from (20, 100) to (100, 100).
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 100, 0));

        assertNotEquals(Color.WHITE, view.getImage().getPixel(50, 100));
        assertEquals(Color.WHITE, view.getImage().getPixel(100, 20));
    }

    @Test
    public void clearingWhitensTheSketchAndASetImageTakesTheNextStrokes() {
        DrawPlanView view = new DrawPlanView(RuntimeEnvironment.getApplication());
        // Lays the view out without measuring it first.
        view.layout(0, 0, 200, 200);
        view.setSigColor(Color.BLACK);
        assertTrue(view.clearSignature());
        assertEquals(Color.WHITE, view.getImage().getPixel(100, 100));

        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        // The bitmap is first filled with white, and the check reads image rather than getImage(),
        // so the stroke must be drawn into this same object.
        view.setImage(image);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 100, 0));
        assertNotEquals(Color.WHITE, image.getPixel(50, 100));
    }
}
