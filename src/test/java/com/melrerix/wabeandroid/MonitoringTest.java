/*
 * Exercises the monitoring tab of a running visit under Robolectric. Each test starts the visit
 * through the fixture, clicks views inside rows of the monitoring RecyclerView and answers the
 * dialogs that open. It then asserts on the trap objects held by the MonitoringFragment singleton
 * and on what reached the trap cache or AppState. The private helpers lay out the list so view
 * holders exist, look traps up by name, and poll for results that arrive later, such as the cache
 * write, the plan image and the scanner's dialogs. Plan tests sign in with a stored plan image
 * first and use native graphics so the image can be decoded and drawn.
 */
package com.melrerix.wabeandroid;

import static com.melrerix.wabeandroid.MeetingFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import com.melrerix.wabeandroid.customviews.PinView;
import com.melrerix.wabeandroid.data.trapPin;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.fragments.MonitoringFragment;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.helper.trapDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs J29-J37: the monitoring tab of a running visit (customer with two traps). */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    /**
     * Runs after every test, so the image path that j36 sets for the camera is not seen by the
     * tests that follow.
     */
    @After
    public void noCamera() {
        System.clearProperty("wabe.camera.image");
    }

    /**
     * The adapter count of this list is the number of traps still open; completed traps drop out
     * of it.
     */
    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.recyclerView_activeMeeting_Monitoring);
    }

    /**
     * Measuring and laying out at 1000 x 3000 pixels makes the RecyclerView bind view holders;
     * without a layout pass findViewHolderForAdapterPosition returns null and reading itemView
     * throws.
     */
    private static View row(Activity a, int pos) {
        RecyclerView rv = rows(a);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Tests keep elements of this list and assert on them after later clicks. j31 and j35 still
     * find completed traps here, so it also holds traps the adapter no longer shows.
     */
    private static List<trap> shown() {
        return MonitoringFragment.GetInstance().getCustomerTrapsFinal();
    }

    /**
     * Exact, case-sensitive name match; yields null when no trap in the list has that name.
     */
    private static trap find(String name) {
        for (trap t : shown()) if (t.getTrapName().equals(name)) return t;
        return null;
    }

    /**
     * Idles after the click so dialogs and updates posted by the click have run before the next
     * assertion.
     */
    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    /** Ticks the first shown row and completes it; waits for the trap cache to be written. */
    private static trap completeFirst(Activity a) throws InterruptedException {
        // Picks the trap expected in row 0: the unfinished trap whose name is smallest by
        // String.compareTo. This relies on the list showing open traps in that order.
        trap t = (trap) MonitoringFragment.GetInstance().getCustomerTrapsFinal().stream()
                .filter(x -> x.getFinishTime().isEmpty()).sorted((p, q) -> p.getTrapName().compareTo(q.getTrapName())).findFirst().get();
        click(row(a, 0), R.id.checkBox_Monitoring_Trap);
        a.findViewById(R.id.button_activeMeeting_Monitoring_finishTrap).performClick();
        idle();
        // The cache key is the customer id followed by "trapList".
        String key = CUSTOMER + "trapList";
        // Polls at most 100 times with 20 ms sleeps (about 2 s). It returns the shown instance as
        // soon as the cached copy of that trap has a finish time, and otherwise fails.
        for (int i = 0; i < 100; i++) {
            for (Object o : new trapDB(a).getListObject(key, trap.class)) {
                if (((trap) o).getTrapName().equals(t.getTrapName()) && !((trap) o).getFinishTime().isEmpty()) return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("trap cache not written");
    }

    @Test
    public void j29_consumptionBaitAndRenewalAreRecordedPerTrap() {
        ActiveMeetingActivity a = startVisit();
        // Customer with two traps, so two rows before anything is completed.
        assertEquals(2, rows(a).getAdapter().getItemCount());
        click(row(a, 0), R.id.textview_card_monitoring_decoyFra); // Giftköderstation: Gramm, 0..1000 step 5
        // 0..1000 in steps of 5 gives 1000 / 5 + 1 = 201 choices.
        assertEquals(201, dialog().getListView().getAdapter().getCount());
        // Choices are 0, 5, 10, ..., so position 2 is 10.
        pickItem(2);
        trap station = find("Giftköderstation1");
        assertEquals("10", station.getDecoyFra());
        assertTrue(station.getDataChangeDescription().contains("Anpassung Köderfraß"));
        click(row(a, 1), R.id.textview_card_monitoring_decoyFra); // Köderbox: %, 0..100 step 5
        // 0..100 in steps of 5 gives 100 / 5 + 1 = 21 choices.
        assertEquals(21, dialog().getListView().getAdapter().getCount());

        click(row(a, 0), R.id.textview_card_monitoring_decoyName);
        pickItem(0); // another bait; a tox bait opens the amount dialog (showDecoyAmount)
        // The expected note names the old bait, "Difenacoum-Blockköder Block", and then the name
        // and type of the first entry in the decoy list, joined by the two localized phrases.
        String tag = str(R.string.changeBaitTypeFromToV1) + " Difenacoum-Blockköder Block " + str(R.string.changeBaitTypeFromToV2) + " "
                + globals.currentDecoyList.get(0).getName() + " " + globals.currentDecoyList.get(0).getType();
        assertTrue(station.getDataChangeDescription().toString(), station.getDataChangeDescription().contains(tag));
        // Judging by the asserts below, the first field of the amount dialog is pieces and the
        // second is grams.
        List<EditText> amounts = dialogViews(EditText.class);
        amounts.get(0).setText("2");
        amounts.get(1).setText("40");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", station.getDecoyPieces());
        assertEquals("40", station.getDecoyGrams());

        click(row(a, 0), R.id.toggleButton_Monitoring_Trap);
        assertTrue(station.getDataChangeDescription().contains("Köder erneuert"));
        // A second press undoes the renewal and removes its note again.
        click(row(a, 0), R.id.toggleButton_Monitoring_Trap);
        assertFalse(station.getDataChangeDescription().contains("Köder erneuert"));

        station.setDecoy(null); // without bait: renewed without the amount dialog, which a long press still opens
        click(row(a, 0), R.id.toggleButton_Monitoring_Trap);
        assertTrue(station.getDataChangeDescription().contains("Köder erneuert"));
        row(a, 0).findViewById(R.id.decoychange_textview_monitoring).performLongClick();
        dialogViews(EditText.class).get(0).setText("3");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("3", station.getDecoyPieces());

        globals.currentAnimalLists.forEach(x -> x.setTypeFra("ml")); // another unit: 0..1000 step 1
        // Rebinds the rows so the new unit of measure is used when the consumption dialog opens.
        rows(a).getAdapter().notifyDataSetChanged();
        click(row(a, 0), R.id.textview_card_monitoring_decoyFra);
        // With step 1 the choices are 0, 1, 2, ..., so position 7 is 7.
        pickItem(7);
        assertEquals("7", station.getDecoyFra());
    }

    @Test
    public void j30_infestationStatusAndOneTimeComment() {
        signIn();
        // Turns on the setting that makes the full comment field visible; the test below checks
        // that it stays hidden without this setting.
        globals.currentMonitoringSettings.setShowBigFuckingDescription(true);
        ActiveMeetingActivity a = startVisitSignedIn();
        trap station = find("Giftköderstation1");
        click(row(a, 0), R.id.textview_card_monitoring_befall);
        pickItem(2);
        // Position 0 is "----", so position 2 maps to option index 1.
        assertEquals(globals.currentVariousMonitoringOptions.get(1), station.getBefall());
        assertTrue(station.getDataChangeDescription().contains("Anmerkung"));
        click(row(a, 0), R.id.textview_card_monitoring_befall);
        pickItem(0); // "----" clears
        assertEquals("", station.getBefall());

        click(row(a, 0), R.id.toggleButton_Monitoring_status);
        assertTrue(station.getDataChangeDescription().contains("Status geändert"));

        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.textview_card_monitoring_descriptionFull).getVisibility());
        click(row(a, 0), R.id.textview_card_monitoring_descriptionFull);
        // The dialog's first field sets the one-time description and the second sets the place.
        List<EditText> fields = dialogViews(EditText.class);
        fields.get(0).setText("Köder angefressen, bitte beobachten");
        fields.get(1).setText("Rampe Nord, hinter dem Tor");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Köder angefressen, bitte beobachten", station.getOneTimeDescription());
        assertEquals("Rampe Nord, hinter dem Tor", station.getPlace());
    }

    @Test
    public void j30_withoutTheSettingTheCommentIsHidden() {
        ActiveMeetingActivity a = startVisit();
        // Started without this test's sign-in and setting, the comment block is GONE, not merely
        // invisible.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.textview_card_monitoring_descriptionLinearLayout).getVisibility());
    }

    @Test
    public void j31_completedTrapsLeaveTheListAndSurviveAResume() throws Exception {
        ActiveMeetingActivity a = startVisit();
        click(row(a, 0), R.id.textview_card_monitoring_decoyFra);
        // Position 4 on the 0..1000 step 5 scale is 20; the same value is checked after the
        // resume.
        pickItem(4);
        trap done = completeFirst(a);
        // The finish time is stored as two-digit hours and minutes, e.g. "09:41".
        assertTrue(done.getFinishTime().matches("\\d\\d:\\d\\d"));
        assertEquals(1, rows(a).getAdapter().getItemCount());

        // A second activity is started with the same intent. It must rebuild the list from the
        // trap cache, so the completed trap stays out of the rows but keeps its time and
        // consumption.
        ActiveMeetingActivity resumed = start(ActiveMeetingActivity.class, a.getIntent()).get();
        assertEquals(1, rows(resumed).getAdapter().getItemCount());
        trap back = find(done.getTrapName());
        assertEquals(done.getFinishTime(), back.getFinishTime());
        assertEquals("20", back.getDecoyFra());
    }

    @Test
    public void j31_markAllAndSearch() {
        ActiveMeetingActivity a = startVisit();
        ((SearchView) a.findViewById(R.id.searchViewMonitoring)).setQuery("köderbox", false);
        idle();
        assertEquals(1, rows(a).getAdapter().getItemCount());
        ((SearchView) a.findViewById(R.id.searchViewMonitoring)).setQuery("", false);
        a.findViewById(R.id.checkBox_markAllTraps).performClick();
        a.findViewById(R.id.button_activeMeeting_Monitoring_finishTrap).performClick();
        idle();
        assertEquals(0, rows(a).getAdapter().getItemCount());
        // With no open rows left, the fragment reports the monitoring as finished.
        assertTrue(MonitoringFragment.GetInstance().isMonitoringFinish());
    }

    @Test
    public void trapsAreSortedByNameThenNumber() {
        startVisit();
        // NameSorter is an inner class, so it needs the fragment instance that startVisit creates.
        MonitoringFragment.NameSorter sorter = MonitoringFragment.GetInstance().new NameSorter();
        trap a2 = new trap(), a10 = new trap(), aLong = new trap(), b = new trap(), b1 = new trap();
        a2.setTrapName("Box2");
        a10.setTrapName("Box10");
        aLong.setTrapName("Box20261217001");
        b.setTrapName("Falle");
        b1.setTrapName("Falle1");
        List<trap> l = new ArrayList<>(List.of(b1, aLong, b, a10, a2));
        l.sort(sorter);
        // Expected order: Box2 before Box10, so trailing numbers compare by value and not as text.
        // A name with no number comes before the same name with one. The 11-digit number is larger
        // than Integer.MAX_VALUE (2147483647), so it must be compared without overflowing an int.
        assertEquals(List.of(a2, a10, aLong, b, b1), l);
    }

    @Test
    public void j32_aCompletedTrapIsReset() throws Exception {
        ActiveMeetingActivity a = startVisit();
        trap done = completeFirst(a);
        a.findViewById(R.id.button_activeMeeting_resetTraps).performClick();
        // The reset dialog lists only completed traps, which here is just the one completed above.
        assertEquals(1, dialog().getListView().getAdapter().getCount());
        pickItem(0);
        assertEquals("", done.getFinishTime());
        // The reset trap has an empty finish time again and returns to the rows, giving two again.
        assertEquals(2, rows(a).getAdapter().getItemCount());
    }

    @Test
    public void j33_aTrapPhotoIsStoredAndTagged() throws Exception {
        ActiveMeetingActivity a = startVisit();
        click(row(a, 0), R.id.button_Monitoring_TrapPhoto); // no permission: only asked for
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        // The second click, after the grant, must start the camera capture.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(row(a, 0), R.id.button_Monitoring_TrapPhoto);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Acts as the camera by writing a 40 x 20 JPEG to the URI that the capture intent passes
        // in EXTRA_OUTPUT.
        try (OutputStream out = a.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Result code 1888 with null data: the photo is taken from the output URI, not from the
        // result intent.
        MonitoringFragment.GetInstance().onActivityResult(1888, Activity.RESULT_OK, null);
        trap station = find("Giftköderstation1");
        assertEquals(1, station.getPhotosPath().size());
        File photo = new File(station.getPhotosPath().get(0));
        // The photo is stored under filesDir, named from "photoTrap", the trap ID and "1.jpeg".
        assertEquals(new File(a.getFilesDir(), "photoTrap" + station.getID() + "1.jpeg"), photo);
        assertTrue(photo.length() > 0);
        assertTrue(station.getDataChangeDescription().contains("Foto hinzugefügt"));
    }

    /** Customer 3's plan "Halle" as a 600 x 400 image in the storage stand-in, signed in. */
    private static void signInWithPlan() {
        signIn();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Stored at plan/<customer>/Halle.png; "Halle" is the plan ID that j34 and j37 expect on
        // saved traps.
        globals.currentStorage.getReference().child("plan/" + CUSTOMER + "/Halle.png").putBytes(png.toByteArray(), null);
        idle();
    }

    /** The plan of the latest dialog, drawn until its image is loaded. */
    private static PinView readyPlan() throws InterruptedException {
        PinView plan = dialog().findViewById(R.id.subSamplingView_addTrap_dialog);
        for (int i = 0; i < 100 && !plan.isReady(); i++) {
            // Drawing is what lets the plan view load its image. Math.max(1, ...) is needed
            // because createBitmap throws on a zero width or height before the view is laid out.
            // The loop stops after about 2 s (100 x 20 ms).
            plan.draw(new Canvas(Bitmap.createBitmap(Math.max(1, plan.getWidth()), Math.max(1, plan.getHeight()), Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
            idle();
        }
        assertTrue(plan.isReady());
        return plan;
    }

    private static void longPress(PinView plan, float sx, float sy) {
        // Converts image coordinates into view coordinates, so callers can give a point on the 600
        // x 400 plan.
        PointF at = plan.sourceToViewCoord(sx, sy);
        long t = SystemClock.uptimeMillis();
        plan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        // Advancing the looper by 1500 ms between down and up at the same point lets the
        // long-press timeout fire.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        plan.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0));
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j34_aLongPressMovesTheTrapAndSaveStoresItsNewPlace() throws Exception {
        signInWithPlan();
        ActiveMeetingActivity a = startVisitSignedIn();
        click(row(a, 0), R.id.button_Monitoring_changeTrapPosition);
        // Save stays disabled until a new position has been chosen on the plan.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        longPress(readyPlan(), 400, 300);
        assertTrue(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(str(R.string.trapWasMoved)));
        trap station = find("Giftköderstation1");
        // A tolerance of 1 allows for float rounding in the image/view coordinate conversion.
        assertEquals(400, Float.parseFloat(station.getX()), 1);
        assertEquals(300, Float.parseFloat(station.getY()), 1);
        assertTrue(station.getDataChangeDescription().contains("Standort verändert"));
        // The moved position and plan ID must also be written to the trap's entry under
        // traps/<customer>/<id>.
        trap stored = AppState.read("traps/" + CUSTOMER + "/" + station.getID(), trap.class);
        assertEquals(station.getX(), stored.getX());
        assertEquals(station.getY(), stored.getY());
        assertEquals("Halle", stored.getPlanID());
    }

    /** Taps the trap's pin on the plan. */
    private static void tapPin(PinView plan, String trapId) {
        // Finds the pin drawn for the trap ID; get() throws if the plan has no pin for that trap.
        trapPin pin = plan.getTrapPinList().stream().filter(p -> p.getTrapID().equals(trapId)).findFirst().get();
        // The tap lands 2 image pixels above the pin's anchor point.
        PointF at = plan.sourceToViewCoord(pin.getsPin().x, pin.getsPin().y - 2);
        long t = SystemClock.uptimeMillis();
        plan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        // Up follows down by 50 ms at the same point, making a short tap; the looper then advances
        // 500 ms so delayed tap handling runs.
        plan.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Ticks the one trap of the latest dialog and completes it. */
    private static void tickAndComplete() {
        RecyclerView one = dialog().findViewById(R.id.recyclerView_trapOnPlan_monitoring);
        one.measure(0, 0);
        // Lays out the dialog's list so the first row's view holder exists before its checkbox is
        // clicked.
        one.layout(0, 0, 1000, 1000);
        one.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox_Monitoring_Trap).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j35_aTrapIsCompletedFromItsPinOnThePlan() throws Exception {
        signInWithPlan();
        ActiveMeetingActivity a = startVisitSignedIn();
        a.findViewById(R.id.button_monitoring_showplan).performClick();
        idle();
        AlertDialog planDialog = dialog();
        tapPin(readyPlan(), "1");
        // Tapping the pin must open a new dialog on top of the plan dialog.
        assertNotSame(planDialog, dialog());
        // Pressing complete without ticking the trap only shows the must-be-marked toast.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(str(R.string.trapMustMarked), toast());
        tickAndComplete();
        assertFalse(find("Giftköderstation1").getFinishTime().isEmpty());
        // One of two traps is done, so one row is left.
        assertEquals(1, rows(a).getAdapter().getItemCount());

        // the plans failed to load: a trap placed without a plan is completed on the placeholder
        globals.currentCustomerTrapPlanList = new ArrayList<>();
        globals.trapPlanNames = new ArrayList<>();
        // Plan ID "0" places the trap on no plan, which together with the cleared plan lists makes
        // the placeholder show.
        find("Köderbox2").setPlanID("0");
        a.findViewById(R.id.button_monitoring_showplan).performClick();
        idle();
        tapPin(readyPlan(), "2");
        tickAndComplete();
        assertFalse(find("Köderbox2").getFinishTime().isEmpty());
    }

    /** Lets the scanner run until a dialog other than this one shows. */
    private static AlertDialog nextDialog(AlertDialog current) throws InterruptedException {
        // Polls at most 100 times with 30 ms sleeps (about 3 s) until the latest dialog is another
        // one, then fails if it is not.
        for (int i = 0; i < 100 && dialog() == current; i++) {
            Thread.sleep(30);
            idle();
        }
        assertNotSame(current, dialog());
        return dialog();
    }

    @Test
    public void j36_aScannedCodeOpensItsTrapWhichMustBeTickedToComplete() throws Exception {
        ActiveMeetingActivity a = startVisit();
        // Scans the trap's own code, so it must resolve to Köderbox2.
        String code = find("Köderbox2").getQrCode();
        File png = new File(a.getCacheDir(), "qr.png");
        // Encodes the code as a 200 x 200 QR matrix and copies it into a bitmap, black for set
        // modules and white otherwise.
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property tells the camera which image file to read.
        System.setProperty("wabe.camera.image", png.getPath());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.button_qrCode_monitoring).performClick();
        idle();
        SurfaceView surface = dialog().findViewById(R.id.surfaceView);
        AlertDialog scanner = dialog();
        // Surfaces are not created on their own here, so the callbacks are invoked by hand to
        // start the scanner.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        nextDialog(scanner).cancel(); // the back key: the code still in view opens the trap again
        // Waits for the trap dialog to open again from the same code.
        nextDialog(dialog());
        // Destroying the surface stops scanning, so the scanner opens no further dialogs while the
        // trap is completed.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(surface.getHolder());
        }
        press(DialogInterface.BUTTON_POSITIVE);
        // Completing without ticking is refused with the must-be-marked toast, as in j35.
        assertEquals(str(R.string.trapMustMarked), toast());
        tickAndComplete();
        assertFalse(find("Köderbox2").getFinishTime().isEmpty());
        assertEquals(1, rows(a).getAdapter().getItemCount());
    }

    @Test
    public void j37_aNewTrapIsAddedThroughAddTrapActivityButNotInHtMode() {
        ActiveMeetingActivity a = startVisit();
        a.findViewById(R.id.floatingActionButton_activeMeeting_addTrap).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(AddTrapActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(CUSTOMER, i.getStringExtra("CustomerID"));
        // In HT mode the add button only shows a toast and starts no activity, which is why the
        // queued intents are cleared first.
        a.setFinishWithHT(true);
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.floatingActionButton_activeMeeting_addTrap).performClick();
        assertEquals(str(R.string.notPossibleWithBD), toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Chooses the first entry in the name, type and decoy dialogs, then fills grams 30, pieces 4
     * and place "Tor Süd". The saved name becomes the first animal name followed by "1".
     */
    private static AddTrapActivity addTrap(ActiveMeetingActivity a) {
        a.findViewById(R.id.floatingActionButton_activeMeeting_addTrap).performClick();
        AddTrapActivity add = start(AddTrapActivity.class, shadowOf(a).getNextStartedActivity()).get();
        for (int id : new int[]{R.id.addtrap_name, R.id.addtrap_type, R.id.addtrap_decoy}) {
            add.findViewById(id).performClick();
            idle();
            pickItem(0);
        }
        ((EditText) add.findViewById(R.id.addtrap_decoyQuantityMG)).setText("30");
        ((EditText) add.findViewById(R.id.addtrap_decoyQuantityST)).setText("4");
        ((EditText) add.findViewById(R.id.addtrap_place)).setText("Tor Süd");
        return add;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j37_aNewTrapPlacedOnThePlanIsStoredWithItsHistoryAndJoinsTheVisit() throws Exception {
        signInWithPlan();
        ActiveMeetingActivity a = startVisitSignedIn();
        AddTrapActivity add = addTrap(a);
        String animal = globals.currentAnimalLists.get(0).getName();
        add.findViewById(R.id.button_add_trap_to_plan).performClick();
        idle();
        // NEUTRAL closes the plan dialog without choosing a place.
        press(DialogInterface.BUTTON_NEUTRAL); // a cancelled plan dialog sets no place
        EditText place = add.findViewById(R.id.addtrap_place);
        // With the place emptied, save must refuse with the required-fields error and store
        // nothing; the customer still has 2 traps.
        place.setText("");
        add.findViewById(R.id.button_save_trap).performClick();
        assertEquals(str(R.string.requiredFields), place.getError().toString());
        assertEquals(2, AppState.traps(CUSTOMER).size());
        place.setText("Tor Süd");
        add.findViewById(R.id.button_add_trap_to_plan).performClick();
        idle();
        longPress(readyPlan(), 500, 100);
        // The toast begins with the set-pin text after the long press on the plan.
        assertTrue(toast().startsWith(str(R.string.setPin) + " 50"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(str(R.string.trapHasSaved)));
        assertTrue(add.isFinishing());

        trap stored = AppState.read("traps/" + CUSTOMER + "/3", trap.class); // customer 3 has traps 1 and 2
        assertEquals(animal + "1", stored.getTrapName());
        assertEquals(globals.currentTrapTyps.get(0), stored.getType());
        assertEquals(globals.currentDecoyList.get(0).getID(), stored.getDecoy().getID());
        assertEquals("Aktiv", stored.getStatus());
        // History size 1 matches the single history entry at index 0, whose last change is
        // "Installation".
        assertEquals("1", stored.getHistSize());
        assertEquals("30", stored.getDecoyGrams());
        assertEquals("4", stored.getDecoyPieces());
        assertEquals("Tor Süd", stored.getPlace());
        assertEquals("Halle", stored.getPlanID());
        assertEquals(500, Float.parseFloat(stored.getX()), 1);
        assertEquals(100, Float.parseFloat(stored.getY()), 1);
        trap hist = AppState.read("trapHistory/" + CUSTOMER + "/3/0", trap.class);
        assertEquals(animal + "1", hist.getTrapName());
        assertEquals("Installation", hist.getStrLastChange());

        // The new trap is added to the global trap list, flagged as new, and shown in the visit's
        // monitoring list.
        trap added = globals.currentTrapList.stream().filter(t -> t.getID().equals("3")).findFirst().get();
        assertTrue(added.getNewTrap());
        assertNotNull(find(animal + "1"));
    }

    @Test
    public void j37_aTrapWhoseDecoyIsGoneIsNotSaved() {
        ActiveMeetingActivity a = startVisit();
        AddTrapActivity add = addTrap(a);
        int before = globals.currentTrapList.size();
        // Drops the first decoy, the one chosen in addTrap, so the trap refers to a decoy that no
        // longer exists.
        globals.currentDecoyList = new ArrayList<>(globals.currentDecoyList.subList(1, globals.currentDecoyList.size()));
        add.findViewById(R.id.button_save_trap).performClick();
        idle();
        // The save fails with the error toast and still closes the activity. Nothing is added to
        // the global list, the stored traps or the history.
        assertEquals(str(R.string.errorWhileSaving), toast());
        assertTrue(add.isFinishing());
        assertEquals(before, globals.currentTrapList.size());
        assertEquals(2, AppState.traps(CUSTOMER).size());
        assertEquals(0, AppState.children("trapHistory/" + CUSTOMER, trap.class).size());
    }
}
