/*
 * Robolectric tests for the running visit: the report history, the pest-control, delivery,
 * discussion, action and other-note tabs, the signatures, permanent baiting and back-dating. Most
 * tests start from MeetingFixture.startVisit, drive the screen with clicks and the latest dialog,
 * then check both the views and what was stored in the local store or the server database. The
 * add, edit and delete helpers rely on the dialog's text fields being found in layout order, and
 * on the positive button confirming. Several tests end by putting the visit into back-dated mode
 * with setFinishWithHT and checking that adding is then refused with a toast.
 */
package com.melrerix.wabeandroid;

import static com.melrerix.wabeandroid.MeetingFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.adapter.actionAdapter;
import com.melrerix.wabeandroid.customviews.SignatureView;
import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.helper.globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Jobs J25 and J38-J45: report history, the entry tabs, signatures, permanent baiting, back-dating. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingTabsTest {

    /** Adds an entry through a tab's FAB dialog: the text fields are filled in order. */
    private static void add(ActiveMeetingActivity a, int fab, String... texts) {
        // The FAB opens a dialog whose EditTexts are filled by position. Passing fewer texts
        // leaves the later fields empty, as the pest-control test does for the minutes field.
        a.findViewById(fab).performClick();
        List<EditText> fields = dialogViews(EditText.class);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void edit(ListView list, int pos, String text) {
        // No row view is passed; the click handler gets only the position, which picks the entry,
        // and the first text field receives the new text.
        list.performItemClick(null, pos, pos);
        dialogViews(EditText.class).get(0).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void delete(ListView list, int pos) {
        // The long-click listener is called directly, and the positive button confirms the
        // deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        // Items are read from the adapter rather than from row views, so the result follows the
        // adapter's order even if no rows were laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((String) list.getAdapter().getItem(i));
        return out;
    }

    @Test
    public void j25_pastReportsAreListedNewestFirstAndOpened() throws Exception {
        signIn();
        // Two reports are uploaded under protocol/<customer>/ with the date and time in their
        // names. Each file's bytes are its own name, so the downloaded file later shows which
        // report was opened.
        for (String name : new String[]{"protocol03-11-2019 09:15:00.pdf", "protocol16-12-2026 14:30:00.pdf"}) {
            globals.currentStorage.getReference().child("protocol/" + CUSTOMER + "/" + name).putBytes(name.getBytes(), null);
        }
        idle();
        MeetingHistoryActivity a = start(MeetingHistoryActivity.class, new Intent().putExtra("CustomerID", CUSTOMER)).get();
        RecyclerView rv = a.findViewById(R.id.recyclerViewMeetingHistory);
        // Measuring and laying the list out by hand creates its view holders; without this,
        // findViewHolderForAdapterPosition finds none.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        // The later-dated upload is listed first. Its file name is split so that the date goes
        // into the date view and the time into the name view.
        assertEquals("16-12-2026", ((TextView) first.findViewById(R.id.textview_pdfDate)).getText().toString());
        assertEquals("14:30:00", ((TextView) first.findViewById(R.id.textview_pdfName)).getText().toString());
        // a date typed in the form the hint names finds its report
        SearchView search = a.findViewById(R.id.searchViewMeetingHistory);
        assertTrue(search.getQueryHint().toString().contains("TT-MM-JJJJ"));
        // Filtering by the older report's date leaves one item. Clearing the query restores both,
        // so the list is laid out again before the click.
        search.setQuery("03-11-2019", false);
        assertEquals(1, rv.getAdapter().getItemCount());
        search.setQuery("", false);

        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click asks for confirmation before downloading. The report is saved in the files dir
        // under the name the viewer intent carries, and its bytes must equal the newer report's
        // name.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("/p1_local1.pdf", viewer.getStringExtra("filePath"));
        assertEquals("protocol16-12-2026 14:30:00.pdf", new String(Files.readAllBytes(new File(a.getFilesDir(), "p1_local1.pdf").toPath())));
    }

    @Test
    public void j38_pestControlEntriesAreAddedEditedAndDeleted() {
        ActiveMeetingActivity a = startVisit();
        ListView list = a.findViewById(R.id.listview_bekaempfung);
        // An empty description is refused with a toast even when a duration is given, and nothing
        // is stored.
        add(a, R.id.floatingActionButton_activeMeeting_addBekaempfung, "", "10");
        assertEquals(str(R.string.textCannotBeEmpty), toast());
        add(a, R.id.floatingActionButton_activeMeeting_addBekaempfung, "Köder ausgelegt", "30");
        // This entry gets no duration, so its stored text has no minutes suffix.
        add(a, R.id.floatingActionButton_activeMeeting_addBekaempfung, "Rattenbau begast");
        List<String> stored = globals.currentLocalStore.bekaempfungDao().getAllText(CUSTOMER);
        assertEquals(2, stored.size());
        // Stored text begins with the HH:mm time of adding. A duration follows the text after
        // three spaces as "30 min".
        assertTrue(stored.get(0), stored.get(0).matches("\\d\\d:\\d\\d Köder ausgelegt   30 min"));
        assertTrue(stored.get(1), stored.get(1).matches("\\d\\d:\\d\\d Rattenbau begast"));
        assertEquals(stored, shown(list));

        // Editing replaces the entry's whole text and drops the time prefix. The edited entry then
        // sits second in both the store and the list, so deleting position 0 below removes the
        // other one.
        edit(list, 0, "Köder nachgelegt");
        assertEquals("Köder nachgelegt", globals.currentLocalStore.bekaempfungDao().getAllText(CUSTOMER).get(1));
        assertEquals("Köder nachgelegt", shown(list).get(1));
        // Emptying the text while editing is refused with the same toast as when adding.
        edit(list, 0, "");
        assertEquals(str(R.string.textCannotBeEmpty), toast());
        delete(list, 0);
        assertEquals(List.of("Köder nachgelegt"), globals.currentLocalStore.bekaempfungDao().getAllText(CUSTOMER));

        // In back-dated mode the add FAB only shows a toast.
        a.setFinishWithHT(true);
        a.findViewById(R.id.floatingActionButton_activeMeeting_addBekaempfung).performClick();
        assertEquals(str(R.string.notPossibleWithBD), toast());
        delete(list, 0); // deleting stays allowed
        assertTrue(globals.currentLocalStore.bekaempfungDao().getAllText(CUSTOMER).isEmpty());
    }

    @Test
    public void j39_deliveriesAreKeptInRoom() {
        ActiveMeetingActivity a = startVisit();
        ListView list = a.findViewById(R.id.listview_delivery);
        add(a, R.id.floatingActionButton_activeMeeting_addDelivery, "");
        assertEquals(str(R.string.textCannotBeEmpty), toast());
        add(a, R.id.floatingActionButton_activeMeeting_addDelivery, "2 Köderboxen geliefert");
        add(a, R.id.floatingActionButton_activeMeeting_addDelivery, "1 kg Pastenköder");
        // Deliveries get the same HH:mm prefix as pest-control entries.
        assertTrue(globals.currentLocalStore.deliveryDao().getAllText(CUSTOMER).get(0).matches("\\d\\d:\\d\\d 2 Köderboxen geliefert"));
        // As with pest control, the edited entry moves behind the unedited one, so deleting
        // position 0 keeps the edited text.
        edit(list, 0, "3 Köderboxen geliefert");
        delete(list, 0);
        assertEquals(List.of("3 Köderboxen geliefert"), globals.currentLocalStore.deliveryDao().getAllText(CUSTOMER));
        assertEquals(List.of("3 Köderboxen geliefert"), shown(list));
        a.setFinishWithHT(true);
        // In back-dated mode even opening an entry for editing is refused.
        list.performItemClick(null, 0, 0);
        assertEquals(str(R.string.notPossibleWithBD), toast());
    }

    @Test
    public void j40_theDiscussionIsKeptInRoom() {
        ActiveMeetingActivity a = startVisit();
        ListView list = a.findViewById(R.id.listview_besprechung);
        add(a, R.id.floatingActionButton_activeMeeting_addBesprechung, "Hygienemängel besprochen");
        edit(list, 0, "Hygienemängel und Lagerung besprochen");
        // The discussion tab follows the same pattern: the edit replaces the whole text in the
        // store and in the list.
        assertEquals(List.of("Hygienemängel und Lagerung besprochen"), globals.currentLocalStore.besprechungDao().getAllText(CUSTOMER));
        assertEquals(List.of("Hygienemängel und Lagerung besprochen"), shown(list));
        delete(list, 0);
        assertTrue(globals.currentLocalStore.besprechungDao().getAllText(CUSTOMER).isEmpty());
        a.setFinishWithHT(true);
        a.findViewById(R.id.floatingActionButton_activeMeeting_addBesprechung).performClick();
        assertEquals(str(R.string.notPossibleWithBD), toast());
    }

    @Test
    public void j41_anActionIsWrittenAtOnceAndCountedInTheBadge() {
        ActiveMeetingActivity a = startVisit();
        // The action is written to the server database at once, and the toast confirms the save.
        add(a, R.id.floatingActionButton_activeMeeting_addAction, "Lüftungsgitter erneuern");
        assertEquals(str(R.string.actionSaved), toast());
        Object[] stored = new Object[1];
        // The first action is stored under id 1. The single-value listener reads it back, and
        // idling delivers the callback before the value is checked.
        globals.currentDatabase.getReference("actions/" + CUSTOMER + "/1").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                stored[0] = s.getValue(action.class);
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        idle();
        action action = (action) stored[0];
        assertEquals("Lüftungsgitter erneuern", action.getDescription());
        // A new action starts with the status "Offen".
        assertEquals("Offen", action.getStatus());
        RecyclerView rv = a.findViewById(R.id.recyclerView_activeMeeting_showActions);
        assertEquals(1, rv.getAdapter().getItemCount());
        // a ticked open action keeps its status text when a new holder binds it
        actionAdapter actions = (actionAdapter) rv.getAdapter();
        actionAdapter.ViewHolder h = actions.onCreateViewHolder(rv, 0);
        actions.onBindViewHolder(h, 0);
        h.getStatus().setChecked(true);
        actions.onBindViewHolder(h = actions.onCreateViewHolder(rv, 0), 0);
        assertEquals(str(R.string.toggleButton_Monitoring_statusoff), h.getStatus().getText().toString());
        TabLayout tabs = a.findViewById(R.id.tabLayout_active_meeting);
        // Tab 4 holds the actions. Its badge counts them and, with one action, takes the colour
        // checked here, which differs from the zero-count colour tested in MeetingVisitTest.
        assertEquals(1, tabs.getTabAt(4).getBadge().getNumber());
        assertEquals(0xffeb4034, tabs.getTabAt(4).getBadge().getBackgroundColor());
        add(a, R.id.floatingActionButton_activeMeeting_addAction, "Abfall täglich entsorgen");
        assertEquals("2", globals.currentActionLists.get(1).getId()); // the lowest free id
        assertEquals(2, tabs.getTabAt(4).getBadge().getNumber());
        a.setFinishWithHT(true);
        a.findViewById(R.id.floatingActionButton_activeMeeting_addAction).performClick();
        assertEquals(str(R.string.notPossibleWithBD), toast());
    }

    @Test
    public void j41_anActionIsAddedWhenNoActionsWereLoaded() {
        ActiveMeetingActivity a = startVisit();
        // Clearing the loaded list checks that adding an action builds the list instead of
        // failing, and that the list view and badge both show it.
        globals.currentActionLists = null;
        add(a, R.id.floatingActionButton_activeMeeting_addAction, "Lüftungsgitter erneuern");
        assertEquals(str(R.string.actionSaved), toast());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recyclerView_activeMeeting_showActions)).getAdapter().getItemCount());
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tabLayout_active_meeting)).getTabAt(4).getBadge().getNumber());
    }

    @Test
    public void j42_otherNotesAreAddedEditedAndDeleted() {
        ActiveMeetingActivity a = startVisit();
        // Other notes follow the same add, edit and delete rules as the other entry tabs.
        ListView list = a.findViewById(R.id.listview_sonstiges);
        add(a, R.id.floatingActionButton_activeMeeting_addSonstiges, "Schlüssel beim Hausmeister");
        assertTrue(shown(list).get(0).matches("\\d\\d:\\d\\d Schlüssel beim Hausmeister"));
        edit(list, 0, "");
        assertEquals(str(R.string.textCannotBeEmpty), toast());
        edit(list, 0, "Schlüssel an der Pforte");
        assertEquals(List.of("Schlüssel an der Pforte"), globals.currentLocalStore.sonstigesDao().getAllText(CUSTOMER));
        delete(list, 0);
        assertTrue(shown(list).isEmpty());
    }

    /**
     * Draws one stroke from a fifth of the width to four fifths, dipping to y 300 in the middle.
     * All three events share the same down time, so the pad sees them as one gesture.
     */
    private static void sign(SignatureView v) {
        long t = SystemClock.uptimeMillis();
        int w = v.getWidth();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 5f, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w / 2f, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * 4 / 5f, 100, 0));
    }

    @Test
    public void j43_signaturesAreSavedShownAndKept() {
        ActiveMeetingActivity a = startVisit();
        assertEquals(globals.currentUser.getFirstname() + " " + globals.currentUser.getLastname(),
                ((EditText) a.findViewById(R.id.EditText_nameEmployee)).getText().toString());
        a.findViewById(R.id.button_addSignatureEmployee).performClick();
        idle();
        // Idling lets the signature dialog lay out, so the pad has a real size before it is drawn
        // on.
        SignatureView pad = dialogViews(SignatureView.class).get(0);
        // The pad must be taller than half its width.
        assertTrue(pad.getHeight() > pad.getWidth() / 2);
        sign(pad);
        Bitmap drawn = pad.getImage();
        // The corner pixel stays white, so the image has a white background that the stroke does
        // not reach.
        assertEquals(Color.WHITE, drawn.getPixel(2, 2));
        press(DialogInterface.BUTTON_POSITIVE);

        File saved = new File(a.getFilesDir(), "signatureEmp.jpg");
        Bitmap jpeg = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        // The saved JPEG is scaled to a quarter and turned 270 degrees, so its width comes from
        // the drawn height, rounded up. For example, a drawn height of 801 gives (801 + 3) / 4 =
        // 201.
        assertEquals((drawn.getHeight() + 3) / 4, jpeg.getWidth()); // a quarter, turned 270°
        assertEquals(View.GONE, a.findViewById(R.id.button_addSignatureEmployee).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView_SignatureEmployee)).getDrawable()).getBitmap();
        // The image view shows the saved JPEG rather than the full-size drawing, so the widths
        // match.
        assertEquals(jpeg.getWidth(), shown.getWidth());
        int dark = 0;
        // Counting pixels whose red is below 100 proves the stroke survived the scaling and JPEG
        // compression; a blank white image gives zero.
        for (int x = 0; x < jpeg.getWidth(); x++) for (int y = 0; y < jpeg.getHeight(); y++) if (Color.red(jpeg.getPixel(x, y)) < 100) dark++;
        assertTrue(dark > 0);

        // The customer's signature is opened from its image view; saving writes its own file and
        // hides its add button, as for the employee.
        a.findViewById(R.id.imageView_SignatureCustomer).performClick();
        sign(dialogViews(SignatureView.class).get(0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(a.getFilesDir(), "signatureCustomer.jpg").length() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.button_addSignatureCustomer).getVisibility());
    }

    @Test
    public void j44_permanentBaitingIsConfirmedOrUndone() {
        ActiveMeetingActivity a = startVisit();
        Switch baiting = a.findViewById(R.id.switch_permanentBaiting);
        assertFalse(baiting.isChecked());
        assertEquals(str(R.string.permanentBaitingInactive), baiting.getText().toString());
        // Turning the switch on asks first. The neutral button backs out and leaves the switch
        // off; the positive button turns it on and changes its label.
        baiting.performClick();
        assertTrue(dialogViews(TextView.class).stream().anyMatch(t -> t.getText().toString().equals(str(R.string.reallyPermanentBaitingActive))));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(baiting.isChecked());
        baiting.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(baiting.isChecked());
        assertEquals(str(R.string.permanentBaitingActive), baiting.getText().toString());
    }

    @Test
    public void j45_backDatingChecksItsFieldsAndSwitchesToHtMode() {
        ActiveMeetingActivity a = startVisit();
        // The back-dating layout is visible for a user who may change appointments; the hidden
        // case is the last test.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_HT).getVisibility());
        a.findViewById(R.id.button_HT).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // end left empty
        // The toast names the end field, which is checked here.
        assertEquals(str(R.string.theEnd) + " " + str(R.string.mustBeFilledOut), toast());

        a.findViewById(R.id.button_HT).performClick();
        List<EditText> f = dialogViews(EditText.class);
        f.get(0).setText("02.12.2026");
        f.get(1).setText("10:30");
        // Equal start and end times are refused, because the end must come after the start, and
        // the visit stays out of back-dated mode.
        f.get(2).setText("10:30");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(str(R.string.endAfterStart), toast());
        assertFalse(a.getFinishWithHT());

        a.findViewById(R.id.button_HT).performClick();
        f = dialogViews(EditText.class);
        f.get(0).setText("02.12.2023"); // before the customer's traps were installed (2024)
        f.get(1).setText("10:30");
        f.get(2).setText("11:15");
        press(DialogInterface.BUTTON_POSITIVE);
        // Valid input puts the visit into back-dated mode and moves the shown start date and the
        // meeting start to the entered values.
        assertTrue(a.getFinishWithHT());
        assertEquals("02.12.2023", ((TextView) a.findViewById(R.id.activeMeetingStartingDate)).getText().toString());
        assertEquals("10:30 02.12.2023", new SimpleDateFormat("HH:mm dd.MM.yyyy").format(a.getMeetingStarting()));
        // For a date before the traps were installed, no monitoring entries are listed.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerView_activeMeeting_Monitoring)).getAdapter().getItemCount());
        assertEquals("10:30", ((TextView) a.findViewById(R.id.activeMeeting_finish_StartingTime)).getText().toString());
    }

    @Test
    public void j45_theButtonIsHiddenWithoutTheRight() {
        signIn();
        // The right is removed after sign-in but before the visit opens. This hides the
        // back-dating layout and disables its button.
        globals.currentUser.setModifyAppointment(false);
        ActiveMeetingActivity a = startVisitSignedIn();
        assertEquals(View.GONE, a.findViewById(R.id.layout_HT).getVisibility());
        assertFalse(a.findViewById(R.id.button_HT).isEnabled());
    }
}
