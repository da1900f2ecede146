/*
 * Opens the customer screen for demo customers through the "CustomerID" extra and waits until its
 * plans have loaded. The tests then work through its tabs: details and orders, the scan button,
 * adding plans from a sketch or the gallery, the plan with trap pins, and the searchable trap
 * list. The field activity is set by open and used by tab, text, click and namePlan. Some tests
 * write data first, with planInStorage or direct database writes, before opening the screen, so
 * that the screen loads that data. Results are checked in the database and storage through
 * AppState, and in intents and toasts through Robolectric shadows.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melrerix.wabeandroid.customviews.PinView;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.testing.ShadowPdfProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J15 open a customer file, J16 details and orders, J17 scan entry, J18 add a plan, J19 plan with pins, J20 trap list. */
@RunWith(RobolectricTestRunner.class)
public class CustomerFileTest {

    private CustomerActivity activity;

    @Before
    public void setUp() {
        AppState.signedIn();
    }

    /** A floor plan image of the customer in the storage stand-in, put there by the app's uploader (large enough for the demo pins). */
    private static void planInStorage(String customerId, String name) {
        // At 600 × 450 the image matches the size the plan view is laid out with later, and the
        // pin at source point (260, 188) lies inside it.
        Bitmap plan = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
        plan.eraseColor(0xFFFFFFFF);
        // Uploads through the app's own service, so the path and format are the ones the screen
        // reads back. It must run before open for the plan to be loaded.
        new customerDataService().uploadPlanImage(customerId, plan, name + ".jpg", RuntimeEnvironment.getApplication(), "Max Mustermann");
    }

    private CustomerActivity open(String customerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerActivity.class).putExtra("CustomerID", customerId);
        activity = Robolectric.buildActivity(CustomerActivity.class, intent).setup().get();
        // Plans load asynchronously. signedIn sets trapPlanIsLoaded to false, so this waits for
        // the screen's own load to finish before any tab is checked.
        AppState.idleUntil(() -> globals.trapPlanIsLoaded);
        return activity;
    }

    private void tab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabLayout_customer)).getTabAt(position).select();
        // Idling lets the selected tab's fragment be created and filled.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types a plan name into the name dialog the plan buttons open, and confirms it. */
    private void namePlan(int button, String name) {
        click(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = AppState.editText(dialog.getWindow().getDecorView());
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Measuring 1000 × 2000 exactly and laying out gives the list room to bind view holders
        // for its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void j15_j16_theFileShowsTheCustomerItsOrdersAndLoadsItsTrapsAndActions() {
        // Demo customer 3 has one task, two traps and one plan named "Halle".
        open("3");

        TabLayout tabs = activity.findViewById(R.id.tabLayout_customer);
        assertEquals("Kunde", tabs.getTabAt(0).getText().toString());
        assertEquals("Fallen", tabs.getTabAt(2).getText().toString());
        assertEquals("Lagerhalle Krämer GmbH", text(R.id.customer_customerName));
        assertEquals("3", text(R.id.customer_customerID));
        assertEquals("Ludwigstraße 7, 85049 Ingolstadt, Deutschland", text(R.id.customer_customerAddress));
        assertEquals("10/02/2026", text(R.id.customer_customerLastMaintenance));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerViewCustomer_tasks)).getAdapter().getItemCount());
        assertEquals(2, globals.currentTrapList.size());
        assertEquals("Difenacoum-Blockköder Block", globals.originalCusTrapInfo.get(0).getDecoyName());
        assertTrue(globals.currentActionLists.isEmpty());
        assertEquals("[Halle]", globals.trapPlanNames.toString());
        assertEquals(1, globals.currentCustomerTrapPlanList.size());
    }

    @Test
    public void j17_theScanButtonOpensTheScannerOnceTheListsAreLoaded() {
        open("3");
        click(R.id.button_scan_trap);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrActivity.class.getName(), next.getComponent().getClassName());
        // From the customer screen the scanner opens with no extras, unlike the trap list, which
        // passes a TrapID.
        assertEquals(null, next.getExtras());

        // A null decoy list counts as data not yet loaded. The scan is then refused with a toast.
        globals.currentDecoyList = null;
        click(R.id.button_scan_trap);
        assertEquals("Die Daten müssen erst geladen werden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j18_aSketchedPlanIsUploadedAddedToTheCustomerAndTheFileRestarts() {
        open("3");
        namePlan(R.id.button_draw_plan_cusfragment, "Lager Nord");
        AlertDialog sketch = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the untouched sketch uploads a blank sketch under the typed name.
        sketch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertNotNull(AppState.stored("plan/3/Lager Nord.jpg"));
        customer stored = AppState.read("customers/3", customer.class);
        // The new name is added at the end of the customer's plan names.
        assertEquals("Lager Nord", stored.getTrapPlanNames().get(stored.getTrapPlanNames().size() - 1));
        // The toast and the restart are delayed, so the looper clock is advanced 600 ms.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Skizze gespeichert", ShadowToast.getTextOfLatestToast());
        // The screen finishes and starts itself again with the same CustomerID, so the new plan is
        // loaded.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("3", restart.getStringExtra("CustomerID"));
    }

    @Test
    @Config(shadows = ShadowPdfProcessor.class)
    public void j18_planNamesMustBeFilledNewAndPlainAndAGalleryPictureIsUploaded() throws Exception {
        open("3");

        namePlan(R.id.button_add_plan_foto_customerFragment, "");
        assertEquals("Die Eingabe darf nicht leer sein", ShadowToast.getTextOfLatestToast());
        // "Halle" already exists for customer 3.
        namePlan(R.id.button_add_plan_foto_customerFragment, "Halle");
        assertEquals("Dieser Name ist bereits vergeben", ShadowToast.getTextOfLatestToast());
        // "/" counts as a special character.
        namePlan(R.id.button_draw_plan_cusfragment, "Keller/1");
        assertEquals("Bitte keine Sonderzeichen verwenden", ShadowToast.getTextOfLatestToast());
        // Spaces and "ä" are accepted, so the gallery opens.
        namePlan(R.id.button_add_plan_from_store_customerFragment, "Keller 1 ä");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData()); // the user's pictures

        // fileUri writes JPEG bytes whatever the name. The PNG refusal therefore follows the
        // ".png" name, for which FileProvider reports the type, not the contents.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(fileUri("plan.png")));
        assertEquals("Das Dateiformat PNG wird nicht unterstützt", ShadowToast.getTextOfLatestToast());
        // After each refusal the name dialog must be passed again to get a new picker intent.
        namePlan(R.id.button_add_plan_from_store_customerFragment, "Keller 1 ä");
        picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(fileUri("plan.pdf"))); // not a PDF inside
        assertEquals(activity.getString(R.string.pdfCouldNotLoaded), ShadowToast.getTextOfLatestToast());
        namePlan(R.id.button_add_plan_from_store_customerFragment, "Keller 1 ä");
        picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(fileUri("plan.jpg")));
        // The upload keeps the plan name, with its space and umlaut, in the storage path.
        assertNotNull(AppState.stored("plan/3/Keller 1 ä.jpg"));
        // The success toast is delayed, so the looper clock is advanced 600 ms.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Foto gespeichert", ShadowToast.getTextOfLatestToast());
    }

    /** A picture in the app's files, as a content URI the way a gallery hands it over. */
    private Uri fileUri(String name) throws Exception {
        // Every call writes a 60 × 40 JPEG into the app's files folder, whatever the extension in
        // the name.
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The authority must match the app's provider, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(activity, "com.example.android.fileprovider", file);
    }

    @Test
    public void j19_thePlanShowsTheTrapPinsAndATapOpensTheTrap() {
        // The plan image must be in storage before the screen opens and loads its plans.
        planInStorage("3", "Halle");
        open("3");
        tab(1);

        assertEquals("Halle", text(R.id.textView_groundplan_name));
        LinearLayout filters = activity.findViewById(R.id.linearlayoutTrapNameButtons_GroundplanFragment);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < filters.getChildCount(); i++) {
            names.add(((Button) filters.getChildAt(i)).getText().toString());
        }
        // The filter row holds "Alle" followed by one button per trap type of this customer's
        // traps.
        assertArrayEquals(new String[]{"Alle", "Giftköderstation", "Köderbox"}, names.toArray());

        PinView plan = activity.findViewById(R.id.subSamplingView_customerView);
        assertEquals(2, plan.getTrapPinList().size());
        // The plan view gets its final size and is drawn once before isReady is checked and
        // coordinates are mapped.
        plan.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
        plan.layout(0, 0, 600, 450);
        plan.draw(new Canvas(Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888)));
        assertTrue(plan.isReady());
        // Converts the image point (260, 188), where the tapped pin sits, into view coordinates.
        PointF pin = plan.sourceToViewCoord(260, 188);
        long t = SystemClock.uptimeMillis();
        plan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pin.x, pin.y, 0));
        plan.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pin.x, pin.y, 0));
        // A single tap is confirmed only after the double-tap timeout has passed, so the looper
        // clock is advanced beyond it.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrapActivity.class.getName(), next.getComponent().getClassName());
        // The pin at that point belongs to trap 2.
        assertEquals("2", next.getStringExtra("TrapID"));

        globals.currentCustomerTrapPlanList.clear(); // as while the plans load again
        // Child 1 is the first trap-type filter after "Alle". With the plan list empty, it is
        // refused with the load-data message.
        filters.getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.loadData), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j19_withoutPlansThePlaceholderIsShown() {
        // Customer 5 has no plans, so the screen reports that as soon as it opens.
        open("5");
        assertEquals("Für diesen Kunden sind keine Pläne vorhanden", ShadowToast.getTextOfLatestToast());
        tab(1);
        assertEquals("Kein Grundriss vorhanden", text(R.id.textView_groundplan_name));
        assertEquals("Kein Grundriss vorhanden", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayoutTrapNameButtons_GroundplanFragment).getVisibility());
        // Without a plan, the filter row is hidden and the button for the next plan is disabled.
        assertFalse(activity.findViewById(R.id.button_groundplan_forward).isEnabled());
    }

    @Test
    public void j20_j21_theTrapListIsSortedSearchableOpensATrapAndItsScanner() {
        // Copies trap 2 to two new keys and gives each copy its own ID and name before the screen
        // opens, so the list loads four traps.
        globals.currentDatabase.getReference("traps/3/3").setValue(AppState.read("traps/3/2", com.melrerix.wabeandroid.data.trap.class));
        globals.currentDatabase.getReference("traps/3/3/id").setValue("3");
        globals.currentDatabase.getReference("traps/3/3/trapName").setValue("Köderbox10");
        globals.currentDatabase.getReference("traps/3/4").setValue(AppState.read("traps/3/2", com.melrerix.wabeandroid.data.trap.class));
        globals.currentDatabase.getReference("traps/3/4/id").setValue("4");
        globals.currentDatabase.getReference("traps/3/4/trapName").setValue("Rattenfalle 42 vom 17.12.2026");
        open("3");
        tab(2);

        RecyclerView list = laidOut(activity.findViewById(R.id.recyclerViewCustomer_traps));
        assertEquals(4, list.getAdapter().getItemCount());
        // The list's sort puts "Köderbox10" at position 2.
        assertEquals("Köderbox10", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.textview_FallenID)).getText().toString());
        SearchView search = activity.findViewById(R.id.searchViewCustomerTrap);
        // The query "box" leaves two traps; false means the query is typed without being
        // submitted.
        search.setQuery("box", false);
        assertEquals(2, list.getAdapter().getItemCount());

        // The list is laid out again because the filter changed its contents. In the filtered
        // list, position 1 is the trap with ID "3".
        laidOut(list).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("TrapID"));

        // J21 from the list: a trap with a code asks before the scanner opens to replace it
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_scan_qr_code_trap).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the confirmation lets the scanner start.
        ShadowLooper.idleMainLooper();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrActivity.class.getName(), next.getComponent().getClassName());
        // Position 0 of the filtered list is trap 2, whose ID is passed to the scanner.
        assertEquals("2", next.getStringExtra("TrapID"));
    }
}
