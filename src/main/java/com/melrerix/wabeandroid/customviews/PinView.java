/*
 * Draws numbered trap pins over a zoomable, pannable image. On each redraw, onDraw maps each pin's
 * source-image point to view coordinates with sourceToViewCoord and draws the pin bitmap with its
 * bottom-centre on that point. Pins from the list given to setTrapPinList are drawn first, each
 * with its trap number in a white circle and a red ring when its infestation is not "0". The
 * single pin set by setPin is drawn last, so it sits on top; it is labelled with its id only when
 * the id is non-empty. Label sizes scale by globals.trapPinSize when it is at least 1.
 */
package com.melrerix.wabeandroid.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melrerix.wabeandroid.data.trapPin;
import com.melrerix.wabeandroid.helper.globals;

import java.util.ArrayList;

public class PinView extends SubsamplingScaleImageView {

    //region Attribute
    private PointF sPin;

    private Bitmap pin;

    private final Paint paint = new Paint();
    /**
     * Scratch point that sourceToViewCoord fills for each pin during a draw, so no new point is
     * allocated per pin. It is only valid right after that call.
     */
    private final PointF vPin = new PointF();

    private ArrayList<trapPin> trapPinList;

    /**
     * Starts empty, so the single pin is drawn without a label until setPin supplies an id.
     */
    private String id = "";

    //endregion

    public PinView(Context context, AttributeSet attr) {
        super(context, attr);

        initialise();
    }

    public PinView(Context context) {
        this(context, null);
    }

    /**
     * invalidate makes the view redraw, so the new pin appears at once.
     */
    public void setPin(PointF sPin, Bitmap pinBitmap, String pinId) {
        this.sPin = sPin;
        id = pinId;

        initialisePin(pinBitmap);

        invalidate();
    }

    /**
     * No invalidate is called here, so the removed pin stays on screen until the next redraw.
     */
    public void clearPin() {
        sPin = null;
        pin = null;
    }

    /**
     * The list is kept by reference, so changes the caller makes to it show on the next redraw.
     */
    public void setTrapPinList(ArrayList<trapPin> trapPinList) {
        this.trapPinList = trapPinList;
    }

    public ArrayList<trapPin> getTrapPinList() {
        return this.trapPinList;
    }

    public void initialisePin(Bitmap pinBitmap) {

        pin = pinBitmap;
    }

    private void initialise() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until the image has loaded and its scale is known, source points cannot be mapped to the
        // view, so no pins are drawn.
        if (!isReady()) {
            return;
        }

        paint.setAntiAlias(true);
        Typeface tp = Typeface.DEFAULT_BOLD;
        final Paint text = new Paint();
        text.setAntiAlias(true);
        // With trapPinSize 1.5 the base size is 22 * 1.5 = 33. Any value below 1 keeps the plain
        // 22, so labels never scale below 22.
        if(globals.trapPinSize < 1)
            text.setTextSize(22);
        else
            text.setTextSize(22*(float)globals.trapPinSize);
        // The base size is kept so that each pin starts from it. Otherwise a size set by the
        // length checks for one pin would carry over to the next pin.
        final float baseTextSize = text.getTextSize();
        text.setTypeface(tp);

        final Paint circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);

        final Paint infestedPaint = new Paint();
        infestedPaint.setColor(Color.RED);
        infestedPaint.setStyle(Paint.Style.STROKE);
        infestedPaint.setStrokeWidth(4);

        if (trapPinList != null){
            if (!trapPinList.isEmpty()){

                for (int i = 0; i < trapPinList.size(); i++) {
                    sourceToViewCoord(trapPinList.get(i).getsPin(), vPin);

                    // The point marks the pin's tip, so the bitmap is shifted left by half its
                    // width (integer division, so 41 becomes 20) and up by its full height.
                    float pinLeft =  vPin.x - (trapPinList.get(i).getPinBitmap().getWidth() / 2);
                    float pinTop = vPin.y - (trapPinList.get(i).getPinBitmap().getHeight());

                    canvas.drawBitmap(trapPinList.get(i).getPinBitmap(),pinLeft,pinTop,paint);

                    // Longer trap numbers get smaller base sizes (2 characters 20, 3 characters
                    // 18, 4 characters 16) so they fit inside the pin; other lengths keep 22.
                    text.setTextSize(baseTextSize);
                    if (trapPinList.get(i).getTrapNumber().length() == 2){
                        if(globals.trapPinSize < 1)
                            text.setTextSize(20);
                        else
                            text.setTextSize(20*(float)globals.trapPinSize);
                    }

                    if (trapPinList.get(i).getTrapNumber().length() == 3){
                        if(globals.trapPinSize < 1)
                            text.setTextSize(18);
                        else
                            text.setTextSize(18*(float)globals.trapPinSize);
                    }

                    if (trapPinList.get(i).getTrapNumber().length() == 4){
                        if(globals.trapPinSize < 1)
                            text.setTextSize(16);
                        else
                            text.setTextSize(16*(float)globals.trapPinSize);
                    }

                    Rect textBounds = new Rect();
                    text.getTextBounds(trapPinList.get(i).getTrapNumber(), 0, trapPinList.get(i).getTrapNumber().length(), textBounds);
                    // Centres the text horizontally. textTop is the text baseline: adding half of
                    // (pin height + text height) puts the text's middle at the pin's centre, and
                    // it is then raised by an eighth of the pin height. For a pin 80 high with
                    // text 16 high, the baseline is pinTop - 10 + 48 = pinTop + 38.
                    float textLeft = pinLeft + ((trapPinList.get(i).getPinBitmap().getWidth() - textBounds.width()) / 2.0f);
                    float textTop  = (pinTop - (trapPinList.get(i).getPinBitmap().getHeight()*0.125f) + ((trapPinList.get(i).getPinBitmap().getHeight() +textBounds.height() ) / 2.0f));

                    // The circle is centred on the text box, with a radius of half the text's
                    // larger side plus 5 px. It is drawn before the text so the number shows on
                    // top of it.
                    float circleRadius = (Math.max(textBounds.width(), textBounds.height()) / 2.0f) + 5f;
                    float circleCenterX = textLeft + (textBounds.width() / 2.0f);
                    float circleCenterY = textTop - (textBounds.height() / 2.0f);

                    canvas.drawCircle(circleCenterX, circleCenterY, circleRadius , circlePaint);
                    canvas.drawText(trapPinList.get(i).getTrapNumber(),textLeft,textTop,text);

                    if (!trapPinList.get(i).getInfestation().equals("0")){
                        // The ring's radius is half the bitmap's larger side, centred on the
                        // bitmap. It is drawn after the label, so it lies over both.
                        circleRadius = Math.max(trapPinList.get(i).getPinBitmap().getWidth(), trapPinList.get(i).getPinBitmap().getHeight()) / 2.0f;
                        circleCenterX = pinLeft + (trapPinList.get(i).getPinBitmap().getWidth() / 2.0f);
                        circleCenterY = pinTop + (trapPinList.get(i).getPinBitmap().getHeight() / 2.0f);

                        canvas.drawCircle(circleCenterX,circleCenterY, circleRadius, infestedPaint);
                    }
                }
            }
        }

        // The single pin is drawn after the list, so it sits above any trap pin at the same spot.
        if (id.equals("")){
            if (sPin != null && pin != null) {
                sourceToViewCoord(sPin, vPin);
                float vX = vPin.x - (pin.getWidth() / 2); //Offset of the base of the pin to align the bitmap
                float vY = vPin.y - pin.getHeight(); //Offset of the base of the pin to align the bitmap
                canvas.drawBitmap(pin, vX, vY, paint);
            }
        }else{
            if (sPin != null && pin != null) {
                sourceToViewCoord(sPin, vPin);

                float vX = vPin.x - (pin.getWidth() / 2); //Offset of the base of the pin to align the bitmap
                float vY = vPin.y - pin.getHeight(); //Offset of the base of the pin to align the bitmap

                canvas.drawBitmap(pin, vX, vY, paint);

                text.setTextSize(baseTextSize);
                if (id.length() == 2){
                    if(globals.trapPinSize < 1)
                        text.setTextSize(20);
                    else
                        text.setTextSize(20*(float)globals.trapPinSize);
                }

                if (id.length() == 3){
                    if(globals.trapPinSize < 1)
                        text.setTextSize(18);
                    else
                        text.setTextSize(18*(float)globals.trapPinSize);
                }

                if (id.length() == 4){
                    if(globals.trapPinSize < 1)
                        text.setTextSize(16);
                    else
                        text.setTextSize(16*(float)globals.trapPinSize);
                }

                Rect textBounds = new Rect();
                text.getTextBounds(id, 0, id.length(), textBounds);
                float textX = vX + ((pin.getWidth() - textBounds.width()) / 2.0f);
                // Same vertical centring as the list labels, but raised by a tenth of the pin
                // height, and with no white circle behind the text.
                float textY = (vY - (pin.getHeight()*0.1f) + ((pin.getHeight() +textBounds.height() ) / 2.0f));

                canvas.drawText(id,textX,textY,text);
            }
        }
    }
}
