// Stand-in for Google Play Services Vision's CameraSource (play-services-vision isn't served here).
// There is no camera: while started, it reads the image file named by the system property
// "wabe.camera.image" (e.g. a PNG of a QR code) about ten times a second on its own thread and
// hands each frame to the detector. Without that property, start() fails as a missing camera does.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    public static final String IMAGE_PROPERTY = "wabe.camera.image";
    private static final long FRAME_INTERVAL_MS = 100;

    private final Detector<?> detector;
    private volatile boolean running;
    private Thread frameThread;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (frameThread != null) {
            return this;
        }
        final String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) {
            throw new IOException("No camera: system property " + IMAGE_PROPERTY + " names no image");
        }
        running = true;
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    Bitmap frame = BitmapFactory.decodeFile(path);
                    if (frame != null && running) {
                        detector.receiveFrame(frame);
                    }
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CameraSource frames");
        frameThread.start();
        return this;
    }

    public synchronized void stop() {
        running = false;
        if (frameThread != null) {
            frameThread.interrupt();
            try {
                frameThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            frameThread = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
