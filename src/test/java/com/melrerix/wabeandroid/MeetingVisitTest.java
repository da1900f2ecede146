/*
 * Robolectric tests for the visit before and around its start: choosing attendees, resuming a
 * started visit with its stored start, what the running visit shows, discarding it and opening the
 * plans. prepare signs in and reaches the preparation screen through the customer's start-meeting
 * button. The tests read and seed the local store's meeting date-time rows and the trapDB starting
 * flag; restore is offered when a visit has been started.
 */
package com.melrerix.wabeandroid;

import static com.melrerix.wabeandroid.MeetingFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.melrerix.wabeandroid.helper.db.MeetingDateTimeEntity;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.helper.trapDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Jobs J23-J28: preparing, starting, resuming, reviewing and discarding a customer visit. */
@RunWith(RobolectricTestRunner.class)
public class MeetingVisitTest {

    private MeetingActivity prepare() {
        signIn();
        // The intent fired by the customer screen is replayed as MeetingActivity, so the
        // preparation screen opens for CUSTOMER.
        return start(MeetingActivity.class, openCustomerAndStartMeeting(CUSTOMER)).get();
    }

    @Test
    public void j23_attendeesArePickedRemovedAndHandedToTheVisit() {
        MeetingActivity a = prepare();
        assertEquals(CUSTOMER, globals.currentCustomer.getId());
        ListView list = a.findViewById(R.id.listview_addEmployee);
        a.findViewById(R.id.button_addEmployee).performClick();
        // Picking the first colleague in the dialog adds one attendee, and that attendee is not
        // the signed-in user.
        pickItem(0);
        assertEquals(1, list.getAdapter().getCount());
        String name = (String) list.getAdapter().getItem(0);
        assertNotEquals(globals.currentUser.getFirstname() + " " + globals.currentUser.getLastname(), name);

        // A long-click followed by confirmation removes the attendee from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());

        a.findViewById(R.id.button_addEmployee).performClick();
        pickItem(0);
        assertNotEquals(name, list.getAdapter().getItem(0));
        // Starting copies the chosen attendees into the globals, where the visit reads them.
        a.findViewById(R.id.button_meeting_startActiveMeeting).performClick();
        assertEquals(list.getAdapter().getItem(0), globals.additionalUserListMeeting.get(0));
    }

    @Test
    public void j23_selfMonitoringUsersCannotAddColleagues() {
        signIn();
        // This is set after signIn, because signIn resets it to false.
        globals.isUserSelfMonitoring = true;
        MeetingActivity a = start(MeetingActivity.class, new Intent().putExtra("CustomerID", CUSTOMER)).get();
        assertEquals(View.GONE, a.findViewById(R.id.button_addEmployee).getVisibility());
    }

    @Test
    public void j24_aStartedVisitIsResumedWithItsStartTime() {
        MeetingActivity first = prepare();
        Button startButton = first.findViewById(R.id.button_meeting_startActiveMeeting);
        // With no started visit, restore is disabled.
        assertFalse(first.findViewById(R.id.button_meeting_restore).isEnabled());
        startButton.performClick();
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(CUSTOMER, started.getStringExtra("CustomerID"));
        ActiveMeetingActivity visit = start(ActiveMeetingActivity.class, started).get();
        // The stored start row is replaced with a fixed date and time, so the resumed visit's
        // start can be checked exactly.
        globals.currentLocalStore.meetingDateTimeDao().deleteByID(CUSTOMER);
        globals.currentLocalStore.meetingDateTimeDao().insert(new MeetingDateTimeEntity(CUSTOMER, "01.12.2026", "07:45"));

        MeetingActivity again = start(MeetingActivity.class, new Intent().putExtra("CustomerID", CUSTOMER)).get();
        // Once a visit has been started, the screen offers restore only.
        assertFalse(again.findViewById(R.id.button_meeting_startActiveMeeting).isEnabled());
        assertTrue(again.findViewById(R.id.button_meeting_restore).isEnabled());
        again.findViewById(R.id.button_meeting_restore).performClick();
        ActiveMeetingActivity resumed = start(ActiveMeetingActivity.class, shadowOf(again).getNextStartedActivity()).get();
        assertEquals("01.12.2026", ((TextView) resumed.findViewById(R.id.activeMeetingStartingDate)).getText().toString());
        assertEquals("07:45", resumed.getStaringTime());
        assertEquals("07:45 01.12.2026", new SimpleDateFormat("HH:mm dd.MM.yyyy").format(resumed.getMeetingStarting()));
    }

    @Test
    public void j26_theRunningVisitShowsItsStartIdAndOpenActionBadge() {
        ActiveMeetingActivity a = startVisit();
        String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // Starting writes the trapDB starting flag and a start row dated today in dd.MM.yyyy.
        assertTrue(new trapDB(a).objectExists(CUSTOMER + "startingFlag"));
        assertEquals(date, globals.currentLocalStore.meetingDateTimeDao().getByCustomerId(CUSTOMER).get(0).startdate);
        assertEquals(date, ((TextView) a.findViewById(R.id.activeMeetingStartingDate)).getText().toString());
        String id = ((TextView) a.findViewById(R.id.textView_activeMeetingID)).getText().toString();
        // After a line break, the id text ends with the customer id, an underscore, the start date
        // and the start time.
        assertTrue(id, id.endsWith("\n" + CUSTOMER + "_" + date + a.getStaringTime()));
        TabLayout tabs = a.findViewById(R.id.tabLayout_active_meeting);
        assertEquals(7, tabs.getTabCount());
        // With no actions the badge shows 0 in the zero-count colour; setActionBadge(2) switches
        // it to the colour used for open actions.
        assertEquals(0, tabs.getTabAt(4).getBadge().getNumber());
        assertEquals(0xff008f18, tabs.getTabAt(4).getBadge().getBackgroundColor());
        a.setActionBadge(2);
        assertEquals(0xffeb4034, tabs.getTabAt(4).getBadge().getBackgroundColor());
    }

    @Test
    public void j26_anUnreadableStoredStartKeepsNowAndSaysSo() {
        MeetingActivity a = prepare();
        // An extra start row whose text parses as no date or time makes the visit keep the current
        // time and show a toast.
        globals.currentLocalStore.meetingDateTimeDao().insert(new MeetingDateTimeEntity(CUSTOMER, "gestern", "früh"));
        a.findViewById(R.id.button_meeting_startActiveMeeting).performClick();
        start(ActiveMeetingActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals(str(R.string.timeCouldNotBeRestored), toast());
    }

    @Test
    public void j27_discardingDeletesTheVisitsLocalData() throws Exception {
        ActiveMeetingActivity a = startVisit();
        globals.currentLocalStore.sonstigesDao().insert(new com.melrerix.wabeandroid.helper.db.SonstigesEntity(CUSTOMER, "09:00 Notiz"));
        new java.io.File(a.getFilesDir(), "protocol.pdf").createNewFile();
        a.onBackPressed();
        // Back asks whether to leave; the positive button is the "no" answer, so the activity
        // keeps running.
        press(DialogInterface.BUTTON_POSITIVE); // "no"
        assertFalse(a.isFinishing());
        a.findViewById(R.id.ButtonDeleteMeeting).performClick();
        // Here the neutral button is "yes". Discarding clears the notes, the start rows, the
        // starting flag, the local protocol PDF and the loaded trap list, then returns to
        // MainActivity.
        press(DialogInterface.BUTTON_NEUTRAL); // "yes"
        assertEquals(str(R.string.deleteMeeting), toast());
        assertTrue(globals.currentLocalStore.sonstigesDao().getAllText(CUSTOMER).isEmpty());
        assertTrue(globals.currentLocalStore.meetingDateTimeDao().getByCustomerId(CUSTOMER).isEmpty());
        assertFalse(new trapDB(a).objectExists(CUSTOMER + "startingFlag"));
        assertFalse(new java.io.File(a.getFilesDir(), "protocol.pdf").exists());
        assertTrue(globals.currentTrapList.isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void j28_thePlansOpenForTheCustomer() {
        ActiveMeetingActivity a = startVisit();
        a.findViewById(R.id.button_activeMeeting_showPlan).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The plan button opens the trap plan screen and passes the customer id along.
        assertEquals(TrapPlanActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(CUSTOMER, i.getStringExtra("CustomerID"));
    }
}
