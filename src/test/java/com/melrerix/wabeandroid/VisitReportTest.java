package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.data.car;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.data.monitoringSettings;
import com.melrerix.wabeandroid.data.reportSettings;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapInfo;
import com.melrerix.wabeandroid.helper.db.LocalStore;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.testing.ShadowPdfProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** The visit report (J46, J47) and reading reports (J48 via J25), from the demo data of the signed-in technician. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPdfProcessor.class)
public class VisitReportTest {
    private static final String CUSTOMER = "1";

    /** What MainActivity and the customer screen load before a visit of customer 1 (demo data). */
    @Before
    public void signedInAtCustomer() {
        AppState.signedIn();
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

    private static void idle() {
        AppState.idleUntil(() -> true);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        return text.toString().replaceAll("\\s+", " ");
    }

    private static int shownPages(Intent intent) {
        PdfViewActivity view = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
        return ((LinearLayout) view.findViewById(R.id.linearLayout_pdfView_pages)).getChildCount();
    }

    // J25 (viewing): a report the demo storage holds opens from the history in PdfViewActivity.
    @Test
    public void aPastReportOpensFromTheHistory() throws Exception {
        MeetingHistoryActivity history = Robolectric.buildActivity(MeetingHistoryActivity.class, new Intent().putExtra("CustomerID", CUSTOMER)).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerViewMeetingHistory);
        AppState.idleUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        confirm();
        AppState.idleUntil(() -> shadowOf(history).peekNextStartedActivity() != null);

        Intent view = shadowOf(history).getNextStartedActivity();
        assertEquals("/p1_local1.pdf", view.getStringExtra("filePath"));
        assertTrue(text(new File(history.getFilesDir(), "p1_local1.pdf")).contains("Hubermann"));
        assertEquals(1, shownPages(view));
    }
}
