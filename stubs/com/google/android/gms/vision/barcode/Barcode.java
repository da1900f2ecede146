// Stand-in for Google Play Services Vision's Barcode (play-services-vision isn't served here):
// one decoded code, as BarcodeDetector delivers it.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int ALL_FORMATS = 0;

    /** The code's content as read. */
    public String rawValue;
}
