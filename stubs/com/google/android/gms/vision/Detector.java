// Stand-in for Google Play Services Vision's Detector (play-services-vision isn't served here).
// A frame is a Bitmap; each frame's findings go to the processor on the caller's (camera) thread,
// as with the real library, so processors post UI work to the main thread themselves.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {

    private volatile Processor<T> processor;

    /** Finds the items in one frame. */
    public abstract SparseArray<T> detect(Bitmap frame);

    /** Runs detection on one frame and hands the result to the processor. */
    public void receiveFrame(Bitmap frame) {
        Processor<T> p = processor;
        if (p != null) {
            p.receiveDetections(new Detections<>(detect(frame)));
        }
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        Processor<T> p = processor;
        if (p != null) {
            p.release();
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
