/*
 * Opens TrapActivity for trap 1 of the demo data after writing two change texts under
 * trapHistory/1/1. One test checks the info fields, the history list and the detail dialog of an
 * older entry. The other follows the QR-code button through its overwrite confirmation to the
 * start of QrActivity. setUp idles until the history adapter is set, because the history is loaded
 * asynchronously.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.helper.globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J22 a trap's file and history; the file's entry to J21 (link a QR code). */
@RunWith(RobolectricTestRunner.class)
public class TrapFileTest {

    private TrapActivity activity;

    @Before
    public void setUp() {
        AppState.signedIn();
        // Entry 0 is written before entry 1, and the test expects entry 1 at position 0, so the
        // list shows the higher key first.
        globals.currentDatabase.getReference("trapHistory/1/1/0/strLastChange").setValue("Installation");
        globals.currentDatabase.getReference("trapHistory/1/1/1/strLastChange").setValue("Ködertausch\nFalle kontrolliert");
        globals.currentTrapList = AppState.traps("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrapActivity.class).putExtra("TrapID", "1");
        activity = Robolectric.buildActivity(TrapActivity.class, intent).setup().get();
        // Asserting before the history query has produced an adapter would find no rows.
        AppState.idleUntil(() -> history().getAdapter() != null);
    }

    private RecyclerView history() {
        return activity.findViewById(R.id.recyclerViewTrapHistory);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void j22_theFileShowsTheTrapAndItsHistoryNewestFirst() {
        assertEquals("Köderbox1", text(activity.findViewById(R.id.textview_trapInfo_trapName)));
        assertEquals("1", text(activity.findViewById(R.id.textview_trapInfo_trapID)));
        assertEquals("tox Brodifacoum-Pastenköder Paste", text(activity.findViewById(R.id.textview_trapInfo_trapDecoy)));
        assertEquals("20 g / 1 Stk.", text(activity.findViewById(R.id.textview_trapInfo_baitQuantity)));
        assertEquals("0 %", text(activity.findViewById(R.id.textview_trapInfo_trapDecoyFra)));
        assertEquals("20/11/2026", text(activity.findViewById(R.id.textview_trapInfo_trapGewartetAm)));
        assertEquals("03/03/2025", text(activity.findViewById(R.id.textview_trapInfo_trapInstallDate)));
        assertEquals("Max Mustermann", text(activity.findViewById(R.id.textview_trapInfo_trapInstallFrom)));
        assertEquals("Erdgeschoss", text(activity.findViewById(R.id.textview_trapInfo_trapLocation)));

        RecyclerView list = history();
        // Measuring with spec 0 (UNSPECIFIED) and then laying out at 1000 by 2000 creates the view
        // holders; findViewHolderForAdapterPosition returns null for positions that were never
        // laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView newestChange = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview_traphistory_changeTxt);
        assertEquals("Ködertausch\nFalle kontrolliert", text(newestChange));

        // Position 1 is the older entry 0; its dialog shows that entry's own service date and fill
        // level (25 % against the file's 0 %), while the name is still the trap's.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("21/10/2026", text(dialog.findViewById(R.id.textview_trapInfo_trapGewartetAm_histroyDialog)));
        assertEquals("25 %", text(dialog.findViewById(R.id.textview_trapInfo_trapDecoyFra_histroyDialog)));
        assertEquals("Köderbox1", text(dialog.findViewById(R.id.textview_trapInfo_trapName_histroyDialog)));
    }

    @Test
    public void j21_theFileOpensTheScannerForThisTrapAfterConfirmingTheOverwrite() {
        activity.findViewById(R.id.button_qrCode_trapInfo).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive answer leads on to the scanner; idling runs the posted work before the
        // started intent is read.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrActivity.class.getName(), next.getComponent().getClassName());
        // The trap id is passed on as the TrapID extra, the same key TrapActivity was opened with.
        assertEquals("1", next.getStringExtra("TrapID"));
    }
}
