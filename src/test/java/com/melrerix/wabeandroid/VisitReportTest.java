/*
 * Drives visits of demo customer 1. The @Before method copies settings, employees, car, traps and
 * actions from the database into the static globals. visit() then opens MeetingActivity, starts
 * the active visit, inserts notes into the local store, completes all traps and adds the
 * customer's signature. The tests either render the preview PDF, or end the visit and check the
 * uploaded report, the customer record and the trap histories, or open a past report from the
 * history list. PDFs are read back as text, with whitespace collapsed so that layout line breaks
 * cannot split the expected phrases.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.StorageReference;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.data.car;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.data.monitoringSettings;
import com.melrerix.wabeandroid.data.reportSettings;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapInfo;
import com.melrerix.wabeandroid.fragments.MonitoringFragment;
import com.melrerix.wabeandroid.helper.db.BekaempfungEntity;
import com.melrerix.wabeandroid.helper.db.LocalStore;
import com.melrerix.wabeandroid.helper.db.SonstigesEntity;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.testing.ShadowPdfProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/** The visit report (J46, J47) and reading reports (J48 via J25), from the demo data of the signed-in technician. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPdfProcessor.class)
public class VisitReportTest {
    /**
     * Used both as the CustomerID extra and in database paths such as actions/1 and
     * trapHistory/1/<trap>.
     */
    private static final String CUSTOMER = "1";

    /** What MainActivity and the customer screen load before a visit of customer 1 (demo data). */
    @Before
    public void signedInAtCustomer() {
        AppState.signedIn();
        // The local store must exist before visit() inserts notes through its DAOs.
        globals.currentLocalStore = LocalStore.getDbInstance(RuntimeEnvironment.getApplication());
        globals.currentReportSettings = AppState.read("settings/reportSettings", reportSettings.class);
        globals.currentMonitoringSettings = AppState.read("settings/monitoringSettings", monitoringSettings.class);
        globals.companyLogoBase64 = AppState.read("settings/logoImg", String.class);
        globals.currentEmployeeList = AppState.children("employees", employee.class);
        globals.currentCar = AppState.read("cars/1", car.class);
        globals.currentTrapList = AppState.traps(CUSTOMER);
        globals.originalCusTrapInfo = new ArrayList<>();
        for (trap t : globals.currentTrapList) {
            // (the demo's trap 3 has no decoy, which the customer screen would need)
            if (t.getDecoy() != null) globals.originalCusTrapInfo.add(new trapInfo(t.getID(), t.getDecoy().getName() + " " + t.getDecoy().getType()));
        }
        globals.currentActionLists = AppState.children("actions/" + CUSTOMER, action.class);
    }

    /**
     * A condition that is always true turns AppState.idleUntil into a plain idle step.
     */
    private static void idle() {
        AppState.idleUntil(() -> true);
    }

    /**
     * Accepts the latest shown dialog; if that dialog is not an AlertDialog, the cast throws
     * ClassCastException.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A visit with every trap completed, notes in two tabs and the customer's signature. */
    private static ActivityController<ActiveMeetingActivity> visit() {
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, new Intent().putExtra("CustomerID", CUSTOMER)).setup().get();
        meeting.findViewById(R.id.button_meeting_startActiveMeeting).performClick();
        // Consumes the intent produced by the start button, so the customer extra reaches
        // ActiveMeetingActivity.
        ActivityController<ActiveMeetingActivity> visit = Robolectric.buildActivity(ActiveMeetingActivity.class, shadowOf(meeting).getNextStartedActivity()).setup();
        ActiveMeetingActivity active = visit.get();
        idle();
        // The notes go into two separate tables after the first idle, once the active screen has
        // been set up.
        globals.currentLocalStore.bekaempfungDao().insert(new BekaempfungEntity(CUSTOMER, "Köder im Lager ausgelegt"));
        globals.currentLocalStore.sonstigesDao().insert(new SonstigesEntity(CUSTOMER, "Tor bitte geschlossen halten"));
        // Marking all traps and pressing finish completes every trap in one step.
        active.findViewById(R.id.checkBox_markAllTraps).performClick();
        active.findViewById(R.id.button_activeMeeting_Monitoring_finishTrap).performClick();
        ((EditText) active.findViewById(R.id.EditText_nameCustomer)).setText("Anna Hubermann");
        sign(active, R.id.button_addSignatureCustomer);
        return visit;
    }

    /**
     * The click opens the signature dialog, the idle shows it, and confirm accepts it.
     */
    private static void sign(ActiveMeetingActivity active, int button) {
        active.findViewById(button).performClick();
        idle();
        confirm();
    }

    /**
     * PdfReader numbers pages from 1; each page's text gets a newline, and then every whitespace
     * run becomes one space, so "im\nLager" reads as "im Lager".
     */
    private static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        return text.toString().replaceAll("\\s+", " ");
    }

    /**
     * Returns how many children the page container holds after setup.
     */
    private static int shownPages(Intent intent) {
        PdfViewActivity view = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
        return ((LinearLayout) view.findViewById(R.id.linearLayout_pdfView_pages)).getChildCount();
    }

    // J46 (and J48 without an extra): the preview writes protocol.pdf with the visit in it and shows it.
    @Test
    public void thePreviewHoldsTheVisit() throws Exception {
        ActiveMeetingActivity active = visit().get();
        // The employee's signature is added as well, so the preview holds both signatures.
        sign(active, R.id.button_addSignatureEmployee);

        active.findViewById(R.id.button_activeMeeting_pdfPrev).performClick();

        // The file is read right after the click, with no idle in between, so protocol.pdf must
        // already be in the files directory by then.
        String text = text(new File(active.getFilesDir(), "protocol.pdf"));
        for (String part : new String[]{"Bäckerei Hubermann", "Sendlinger Straße 12", "Köderbox1", "Köderbox2", "Schlagfalle3",
                "Brodifacoum-Pastenköder", "Köder im Lager ausgelegt", "Tor bitte geschlossen halten",
                "Mauerdurchbruch im Keller abdichten", active.getString(R.string.SignatureCustomer), "Anna Hubermann", "Max Mustermann"}) {
            // The message carries the whole extracted text, so a failure shows what the PDF
            // contained.
            assertTrue(part + " in " + text, text.contains(part));
        }
        Intent preview = shadowOf(active).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(shownPages(preview) > 0);
    }

    // J47: without the employee's signature the visit can't end; with it the report is stored and the history written.
    // A job customer's last maintenance is set although a trap is left open. The screen doesn't wait for the ping, no
    // loading dialog stays, and the duration timer ends with the screen.
    @Test
    public void endingTheVisitStoresTheReportAndTheHistory() throws Exception {
        // Changes only the customer object in the cached list in globals, not the database record.
        globals.currentCustomerList.stream().filter(c -> c.getId().equals(CUSTOMER)).findFirst().get().setFollowUpChecks("3t");
        // A snapshot of the live threads, so the timer thread started by the visit can be picked
        // out below by its "Timer-" name.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ActiveMeetingActivity> visit = visit();
        ActiveMeetingActivity active = visit.get();
        Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).findFirst().get();
        // Resetting the traps and then picking item 0 leaves a trap with an empty finish time; its
        // id is kept in open.
        active.findViewById(R.id.button_activeMeeting_resetTraps).performClick();
        MeetingFixture.pickItem(0);
        String open = MonitoringFragment.GetInstance().getCustomerTrapsFinal().stream().filter(t -> t.getFinishTime().isEmpty()).findFirst().get().getID();
        File hold = new File("target/ping-hold"); // the ping stand-in answers once it is gone
        // The file is removed on JVM exit even if the test fails before the explicit delete.
        hold.createNewFile();
        hold.deleteOnExit();
        int toasts = ShadowToast.shownToastCount();
        active.findViewById(R.id.button_activeMeeting_endMeeting).performClick();
        idle();
        // While the file exists, no toast has appeared yet; after the delete, the idle loop waits
        // for the missing-signature toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        hold.delete();
        AppState.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(active.getString(R.string.finishEmpSigMissing), ShadowToast.getTextOfLatestToast());

        sign(active, R.id.button_addSignatureEmployee);
        // Kept so the wait below ends only when a different dialog, the end confirmation, is
        // showing.
        Dialog signature = ShadowDialog.getLatestDialog();
        active.findViewById(R.id.button_activeMeeting_endMeeting).performClick();
        AppState.idleUntil(() -> ShadowDialog.getLatestDialog() != signature);
        confirm();
        // peek leaves the intent in place for the assertion that follows.
        AppState.idleUntil(() -> shadowOf(active).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(active).getNextStartedActivity().getComponent().getClassName());
        List<StorageReference> stored = new ArrayList<>();
        // listAll is asynchronous; its listener fills stored, and the loop idles until that list
        // is not empty.
        globals.currentStorage.getReference().child("protocol/" + CUSTOMER).listAll().addOnSuccessListener(l -> stored.addAll(l.getItems()));
        AppState.idleUntil(() -> !stored.isEmpty());
        // Report names start with "protocol", then the date as dd-MM-yyyy and a space, so today's
        // upload is picked out by this prefix.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        StorageReference newReport = stored.stream().filter(r -> r.getName().startsWith("protocol" + today + " ")).findFirst().get();
        List<byte[]> report = new ArrayList<>();
        // getBytes caps the download at 10,000,000 bytes; a larger report would fail the task and
        // leave report empty.
        newReport.getBytes(10_000_000).addOnSuccessListener(report::add);
        AppState.idleUntil(() -> !report.isEmpty());
        File copy = File.createTempFile("report", ".pdf");
        Files.write(copy.toPath(), report.get(0));
        assertTrue(text(copy), text(copy).contains("Tor bitte geschlossen halten"));
        // The last maintenance date is compared at day precision, so the time of day plays no
        // part.
        assertEquals(today, new SimpleDateFormat("dd-MM-yyyy").format(AppState.read("customers/" + CUSTOMER, customer.class).getLastMaintenance()));
        for (trap t : AppState.traps(CUSTOMER)) {
            // The trap left open is skipped; only the other traps must end with the "Falle
            // kontrolliert" entry.
            if (t.getID().equals(open)) continue;
            List<trap> history = AppState.children("trapHistory/" + CUSTOMER + "/" + t.getID(), trap.class);
            // The last child read from trapHistory is taken as the newest entry.
            assertEquals("Falle kontrolliert", history.get(history.size() - 1).getStrLastChange());
        }
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Destroying the screen must end the timer thread; join waits at most 2 seconds before the
        // liveness check.
        visit.pause().stop().destroy();
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    // J25 (viewing): a report the demo storage holds opens from the history in PdfViewActivity.
    @Test
    public void aPastReportOpensFromTheHistory() throws Exception {
        MeetingHistoryActivity history = Robolectric.buildActivity(MeetingHistoryActivity.class, new Intent().putExtra("CustomerID", CUSTOMER)).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerViewMeetingHistory);
        // Waits until the history has loaded and set an adapter.
        AppState.idleUntil(() -> list.getAdapter() != null);
        // The layout creates the holder at position 0, which is clicked next.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        confirm();
        AppState.idleUntil(() -> shadowOf(history).peekNextStartedActivity() != null);

        Intent view = shadowOf(history).getNextStartedActivity();
        // The path is relative, with a leading slash, and names p1_local1.pdf in the files
        // directory where the report was written.
        assertEquals("/p1_local1.pdf", view.getStringExtra("filePath"));
        assertTrue(text(new File(history.getFilesDir(), "p1_local1.pdf")).contains("Hubermann"));
        // The demo report renders as exactly one page.
        assertEquals(1, shownPages(view));
    }
}
