package com.melrerix.wabeandroid.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Signature surface: a DrawPlanView whose strokes are burned in black into its white, opaque
 * bitmap (saved as JPEG by FinishFragment), and which takes room to sign when its height is
 * WRAP_CONTENT.
 */
public class SignatureView extends DrawPlanView {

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

    private void init() {
        setSigColor(Color.BLACK);
        setSTROKE_WIDTH(6);
    }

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
}
