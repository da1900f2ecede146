/*
 * Drives the add-customer and add-job-customer screens in Robolectric. The tests fill fields,
 * choose picker entries and add floor plans through the name and sketch dialogs, then check what
 * lands in the database and storage, which toasts appear and which screen starts next. Every test
 * begins from AppState.signedIn. The helpers share the field activity, so open must run before
 * type, text, pick, sketchPlan or plans. Dialog helpers read the newest dialog right after the
 * click that opened it, and they idle the main looper so that posted work and follow-up dialogs
 * run before the next step.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.data.customer;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** J12 create a customer, J13 create a job customer, J14 floor plans while creating one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class AddCustomerTest {

    /**
     * The screen that every instance helper acts on. open replaces it, so after a second open the
     * helpers and plans() see the newer screen.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Reloads the globals from the database before each test, so customer lists, the current
        // database and plan state do not leak from one test into the next.
        AppState.signedIn();
    }

    /**
     * setup() takes the activity through create, start and resume. Idling afterwards lets the work
     * posted at startup, such as filling the new ID field, finish before a test asserts on it.
     */
    private <T extends Activity> T open(Class<T> type) {
        T opened = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        activity = opened;
        return opened;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the newest dialog shown anywhere in the app; the cast fails if that dialog is not an
     * androidx AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens a picker field and chooses the list entry at that position. */
    private void pick(int id, int position) {
        activity.findViewById(id).performClick();
        // The position is the zero-based index into the picker dialog's list, and the stored value
        // can differ from it: position 11 of the interval picker is expected to be saved as "12".
        shadowOf(dialog().getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The view ids are parameters because the two screens use different ids for the same fields.
     * Only the name varies; the other five fields get fixed values, so the required-field check
     * passes.
     */
    private void address(int name, int street, int number, int zip, int city, int country, String customerName) {
        type(name, customerName);
        type(street, "Hauptstraße");
        type(number, "5");
        type(zip, "93047");
        type(city, "Regensburg");
        type(country, "Deutschland");
    }

    /** Names a plan in the name dialog of a plan button; the sketch dialog then saves a blank sketch. */
    private void sketchPlan(String name) {
        activity.findViewById(R.id.button_draw_plan).performClick();
        AlertDialog naming = dialog();
        // The name field is the first EditText in the dialog's view tree.
        AppState.editText(naming.getWindow().getDecorView()).setText(name);
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A new latest dialog appears only when the name was accepted, and that dialog is the
        // sketch. When the name is refused (empty, duplicate or containing special characters),
        // the naming dialog is still the latest, so nothing is confirmed a second time and no plan
        // is added.
        if (dialog() != naming) {
            // Confirming the untouched sketch dialog saves a blank sketch as one more plan in the
            // strip.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private int plans() {
        // Counts the entries of the plan strip on the current screen.
        return ((RecyclerView) activity.findViewById(R.id.recyclerViewPlanPhotos)).getAdapter().getItemCount();
    }

    @Test
    public void j12_aNewCustomerIsWrittenWithTheNextIdAndItsPlanUploaded() {
        open(AddCustomerActivity.class);
        // The next free ID is computed from the demo data before any input is made; later reads
        // use the same key, customers/6.
        assertEquals("6", text(R.id.addcustomer_newID));
        address(R.id.addcustomer_name, R.id.addcustomer_street, R.id.addcustomer_streetnumber, R.id.addcustomer_zipcode,
                R.id.addcustomer_city, R.id.addcustomer_country, "Brauerei Auer");
        pick(R.id.addcustomer_intervall, 11);
        type(R.id.addcustomer_telNumber, "0941 555");
        sketchPlan("Sudhaus");

        // Idling after the click lets the database write, the plan upload and the start of the
        // next screen run before the checks.
        activity.findViewById(R.id.button_save_customer).performClick();
        ShadowLooper.idleMainLooper();

        customer saved = AppState.read("customers/6", customer.class);
        assertEquals("Brauerei Auer", saved.getName());
        assertEquals("12", saved.getMaintenanceInterval());
        assertEquals("Aktiv", saved.getStatus());
        assertEquals("0941 555", saved.getTelNr());
        assertEquals("Sudhaus", saved.getTrapPlanNames().get(0));
        // Plan images are stored under plan/<customer ID>/<plan name>.jpg.
        assertNotNull(AppState.stored("plan/6/Sudhaus.jpg"));
        assertEquals("Kunde gespeichert", ShadowToast.getTextOfLatestToast());
        // On this screen the main screen starts directly after saving. The job customer screen
        // instead waits for the upload.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j12_emptyRequiredFieldsAndDuplicateNamesAreRefused() {
        open(AddCustomerActivity.class);
        type(R.id.addcustomer_name, "Lagerhalle Krämer GmbH");
        activity.findViewById(R.id.button_save_customer).performClick();
        // With only the name filled in, saving is refused field by field: the empty city gets the
        // error text and the filled name gets none.
        assertEquals("Pflichtfeld", ((EditText) activity.findViewById(R.id.addcustomer_city)).getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.addcustomer_name)).getError());

        address(R.id.addcustomer_name, R.id.addcustomer_street, R.id.addcustomer_streetnumber, R.id.addcustomer_zipcode,
                R.id.addcustomer_city, R.id.addcustomer_country, "Lagerhalle Krämer GmbH");
        pick(R.id.addcustomer_intervall, 3);
        activity.findViewById(R.id.button_save_customer).performClick();
        ShadowLooper.idleMainLooper();
        // Once every field is valid, the name that already exists in the demo data is refused
        // instead.
        assertEquals("Es gibt bereits einen Kunden mit diesem Namen", ShadowToast.getTextOfLatestToast());
        // Nothing is written under the next ID. read returns null for a path with no data.
        assertNull(AppState.read("customers/6", customer.class));
    }

    @Test
    public void j13_aJobCustomerStoresItsChecksIntervalAndTaskAndWaitsForTheUpload() {
        open(AddJobCustomerActivity.class);
        address(R.id.addJobCustomer_name, R.id.addJobCustomer_street, R.id.addJobCustomer_streetnumber, R.id.addJobCustomer_zipcode,
                R.id.addJobCustomer_city, R.id.addJobCustomer_country, "Imkerei Stadler");
        pick(R.id.addJobCustomer_followUpChecks, 3);
        pick(R.id.addJobCustomer_intervall, 4);
        type(R.id.addJobCustomer_task, "Wespennest entfernen");
        sketchPlan("Garten");

        activity.findViewById(R.id.button_save_customer).performClick();
        ShadowLooper.idleMainLooper();

        customer saved = AppState.read("customers/6", customer.class);
        // Position 3 of the follow-up picker is saved as "3t", and position 4 of the interval
        // picker as "91".
        assertEquals("3t", saved.getFollowUpChecks());
        assertEquals("91", saved.getMaintenanceInterval());
        assertEquals("Wespennest entfernen", saved.getFlag());
        assertNotNull(AppState.stored("plan/6/Garten.jpg"));
        // No screen has started yet, because this screen waits for the plan upload before it
        // leaves.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Advancing the looper clock by 3 s runs the delayed work: the upload toast and then the
        // start of the main screen.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals("Grundrisse hochgeladen", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j14_plansFromCameraAndSketchJoinTheStripAndALongPressRemovesOne() throws Exception {
        // With the camera permission granted, the photo button goes straight to the capture intent
        // instead of asking for the permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddCustomerActivity add = open(AddCustomerActivity.class);
        // An empty name is refused, so sketchPlan finds no sketch dialog and adds nothing.
        sketchPlan("");
        assertEquals("Die Eingabe darf nicht leer sein", ShadowToast.getTextOfLatestToast());
        sketchPlan("Keller");
        // The second "Keller" is refused because that name is already in the strip.
        sketchPlan("Keller");
        assertEquals("Dieser Name ist bereits vergeben", ShadowToast.getTextOfLatestToast());
        // "#" counts as a special character, so only the first "Keller" is in the strip at this
        // point.
        sketchPlan("Büro #2");
        assertEquals("Bitte keine Sonderzeichen verwenden", ShadowToast.getTextOfLatestToast());
        assertEquals(1, plans());

        add.findViewById(R.id.button_add_plan_foto).performClick();
        AppState.editText(dialog().getWindow().getDecorView()).setText("Hof");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Writes a real JPEG to the path the activity chose for the capture, as a camera app
        // would. This gives the result handler an image to read at that path.
        try (FileOutputStream out = new FileOutputStream(new File(add.currentPhotoPath))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, because the photo is taken from currentPhotoPath.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, plans());

        RecyclerView strip = add.findViewById(R.id.recyclerViewPlanPhotos);
        // The strip has no size until it is measured and laid out, and until then it binds no view
        // holders, so findViewHolderForAdapterPosition would return null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 400);
        // Position 0 holds "Keller", the first plan added; the long press asks before removing it.
        strip.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("Keller aus der Liste entfernen?", messageOf(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, plans());
    }

    @Test
    public void j14_theGalleryShowsUserPhotosAOnePagePdfBecomesAPlanALongerOrBrokenOneIsRefused() throws Exception {
        AddCustomerActivity add = open(AddCustomerActivity.class);
        add.findViewById(R.id.button_add_plan_foto_from_store).performClick();
        AppState.editText(dialog().getWindow().getDecorView()).setText("Foto");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Image": the user's photos
        ShadowLooper.idleMainLooper();
        // The positive button of the name dialog opens the user's images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(add).getNextStartedActivity().getData());
        // A one-page PDF becomes a plan.
        pdfPlan(add, "Lager", 1);
        assertEquals(1, plans());
        pdfPlan(add, "Anbau", 2);
        // A two-page PDF triggers two toasts: first the page-count refusal, then the failed-load
        // message, which ends up as the latest toast. showedToast finds the earlier one.
        assertTrue(ShadowToast.showedToast("Die PDF-Datei hat mehr als eine Seite"));
        assertEquals("Die PDF-Datei konnte nicht geladen werden", ShadowToast.getTextOfLatestToast());
        assertEquals(1, plans());

        // The array initializer calls open for the job customer screen, so from then on activity
        // points at that screen. ShadowToast.reset clears earlier toasts, so each pass checks only
        // its own message.
        for (Activity screen : new Activity[]{add, open(AddJobCustomerActivity.class)}) { // a file that is no PDF
            ShadowToast.reset();
            pdfPlan(screen, "Defekt", 0);
            assertEquals("Die PDF-Datei konnte nicht geladen werden", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, plans()); // the job customer screen's strip
    }

    /** Names a plan, picks "PDF" and hands back a PDF of that many pages, made with OpenPDF (0: a text file). */
    private static void pdfPlan(Activity add, String name, int pages) throws Exception {
        // On this button's name dialog the negative button chooses PDF instead of images.
        add.findViewById(R.id.button_add_plan_foto_from_store).performClick();
        AppState.editText(dialog().getWindow().getDecorView()).setText(name);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(add).getNextStartedActivity();
        assertEquals("application/pdf", chooser.getType());
        // The file is created in the app's files folder, named after the plan.
        File file = new File(add.getFilesDir(), name + ".pdf");
        if (pages == 0) {
            java.nio.file.Files.writeString(file.toPath(), "kein PDF");
        } else {
            com.lowagie.text.Document pdf = new com.lowagie.text.Document();
            com.lowagie.text.pdf.PdfWriter.getInstance(pdf, new FileOutputStream(file));
            pdf.open();
            for (int i = 0; i < pages; i++) {
                pdf.newPage();
                pdf.add(new com.lowagie.text.Paragraph("Seite " + i));
            }
            // Closing the document writes the finished PDF to the file.
            pdf.close();
        }
        // getUriForFile needs an authority and a file inside one of the provider's configured
        // folders, otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(add, "com.example.android.fileprovider", file);
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Reads the message text from the standard message view of the dialog.
     */
    private static String messageOf(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
