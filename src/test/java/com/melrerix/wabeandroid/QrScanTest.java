/*
 * Drives QrActivity with the camera allowed. setUp signs in and loads customer 3's traps into the
 * globals. scan sets the code the camera will see, starts the activity with an optional TrapID,
 * fires surfaceCreated by hand and waits until the activity finishes or the barcode text changes.
 * Without a TrapID a known code opens its trap in TrapActivity. With a TrapID the scanned code is
 * saved on that trap unless another trap already uses it or the trap already has it.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.melrerix.wabeandroid.helper.globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** J17 scan a trap's QR code to open it, J21 link a QR code to a trap (camera: an image file). */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Before
    public void setUp() {
        AppState.signedIn();
        // Customer 3's traps carry the codes WB-3-1 and WB-3-2 that the tests scan.
        globals.currentTrapList = AppState.traps("3");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens the scanner, lets the surface come up and waits until the scan has shown or closed something. */
    private ActivityController<QrActivity> scan(String trapId, String code) throws Exception {
        AppState.cameraSees(code);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrActivity.class);
        if (trapId != null) {
            intent.putExtra("TrapID", trapId);
        }
        ActivityController<QrActivity> controller = Robolectric.buildActivity(QrActivity.class, intent).setup();
        QrActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        TextView text = activity.findViewById(R.id.txtBarcodeValue);
        // The text is read before scanning so a change to it counts as a scan result.
        CharSequence before = text.getText();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        AppState.idleUntil(() -> activity.isFinishing() || !before.equals(text.getText()));
        return controller;
    }

    private static String shown(ActivityController<QrActivity> controller) {
        return ((TextView) controller.get().findViewById(R.id.txtBarcodeValue)).getText().toString();
    }

    @Test
    public void j17_aScannedTrapCodeOpensThatTrapAndClosesTheScanner() throws Exception {
        ActivityController<QrActivity> controller = scan(null, "WB-3-2");

        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TrapActivity.class.getName(), next.getComponent().getClassName());
        // WB-3-2 resolves to trap 2, whose ID is passed on to TrapActivity.
        assertEquals("2", next.getStringExtra("TrapID"));
        // Pausing stops the scanner and shows the stopped toast.
        controller.pause();
        assertEquals("Der QR-Code-Scanner wurde beendet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j17_anUnknownCodeIsShownAndTheScannerKeepsRunning() throws Exception {
        ActivityController<QrActivity> controller = scan(null, "FREMD-1");

        // An unknown code is echoed in the text view, and the scanner stays open.
        assertEquals("Kein gültiger Code: FREMD-1", shown(controller));
        assertFalse(controller.get().isFinishing());
        controller.pause();
    }

    @Test
    public void j17_theScanStartsOnceTheCameraIsAllowedInTheDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AppState.cameraSees("WB-3-2");
        // Started without extras, so a scan here opens a trap rather than linking a code.
        ActivityController<QrActivity> controller = Robolectric.buildActivity(QrActivity.class).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) controller.get().findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the permission dialog pauses the scanner and keeps its surface
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.resume();
        // After the resume with the permission granted, the scan of WB-3-2 finishes the activity
        // without new surface callbacks.
        AppState.idleUntil(() -> controller.get().isFinishing());
        controller.pause();
    }

    @Test
    public void j21_aNewCodeIsSavedOnTheTrap() throws Exception {
        ActivityController<QrActivity> controller = scan("1", "NEU-77");

        assertTrue(controller.get().isFinishing());
        assertEquals("QR-Code gespeichert", ShadowToast.getTextOfLatestToast());
        // The new code is stored under traps/3/1/qrCode.
        assertEquals("NEU-77", AppState.read("traps/3/1/qrCode", String.class));
        controller.pause();
    }

    @Test
    public void j21_aCodeInUseIsNotSaved() throws Exception {
        ActivityController<QrActivity> other = scan("1", "WB-3-2");
        // A code owned by another trap is refused with that trap's ID and name, and the scanner
        // stays open.
        assertEquals("Dieser QR-Code wird bereits verwendet für Falle 2 / Köderbox2", shown(other));
        assertFalse(other.get().isFinishing());
        other.pause();

        ActivityController<QrActivity> same = scan("1", "WB-3-1");
        assertEquals("Dieser QR-Code ist dieser Falle bereits zugeordnet.", shown(same));
        same.pause();
        // Both refusals leave trap 1's stored code unchanged.
        assertEquals("WB-3-1", AppState.read("traps/3/1/qrCode", String.class));
    }
}
