/*
 * Tests the main screen against the demo data. Each job test signs in through LoginActivity with
 * signIn, builds MainActivity from the intent login queued and drains the main looper. It then
 * reads rows, tab badges, dialogs, toasts and started intents, or seeds and checks the realtime
 * database directly with write and read. Tests that change data before signing in rely on the
 * sign-in loading what write just stored. A device server runs once for the whole class. The last
 * two tests call the screen's colour, day-count and sort rules directly on an activity that only
 * ran onCreate.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.adapter.customerAdapter;
import com.melrerix.wabeandroid.adapter.taskAdapter;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.task;
import com.melrerix.wabeandroid.helper.globals;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tmsserver.TmsDeviceServer;

/** J2-J11: the main screen as the app reaches it from LoginActivity with the demo data, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Employee keys under which the demo database keeps each user's record and orders; database
     * paths in the tests are built from them.
     */
    static final String MAX = "mAx7Kp2Qs9LdT4wZ", ERIKA = "eRk3Bn8Tw1VyQ6sM", JONAS = "jNs5Hc2Rv7XbP9kD", LUKAS = "lKs8Wq4Mz1GtR3nF";
    /**
     * Shared by every test in the class: started once before the first and stopped once after the
     * last.
     */
    static TmsDeviceServer tms;

    @BeforeClass
    public static void startTms() throws Exception {
        tms = TmsDeviceServer.start();
    }

    @AfterClass
    public static void stopTms() {
        tms.stop();
    }

    /**
     * The session lives in static globals, so clearing the user fields and the self-monitoring
     * flag lets each sign-in start logged out. The j2 tests also call reset between two sign-ins
     * within one test.
     */
    @Before
    public void reset() {
        globals.currentLoginUser = null;
        globals.currentUser = null;
        globals.isUserSelfMonitoring = false;
    }

    // ---- helpers

    static void idle() {
        // Runs every task queued on the main looper, including Firebase callbacks, which are
        // delivered on the main thread, so their results are in place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Signs in through LoginActivity and opens the screen it starts. */
    static MainActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.button_login_signIn).performClick();
        // Delivers the sign-in and the login user read; only then has login queued the intent
        // taken on the next line.
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Lets MainActivity's own loads of user, customers, orders and settings finish before the
        // caller inspects the screen.
        idle();
        return main;
    }

    static MainActivity max() {
        return signIn("max.mustermann@wabe-demo.example", "demo1234");
    }

    static MainActivity erika() {
        return signIn("erika.beispiel@wabe-demo.example", "demo5678");
    }

    static void write(String path, Object value) {
        // setValue with null removes the node; the unknown-user tests use this to delete a record.
        FirebaseDatabase.getInstance("https://tenant-one-rtdb.example/").getReference(path).setValue(value);
        idle();
    }

    static <T> T read(String path, Class<T> type) {
        // The callback adds to a list because an anonymous class can only capture effectively
        // final locals. After idle() the list holds the single answer, and out.get(0) throws if
        // the read was cancelled.
        List<T> out = new ArrayList<>();
        FirebaseDatabase.getInstance("https://tenant-one-rtdb.example/").getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node gives null here, so read returns null for deleted paths, which
                // the assertNull checks rely on.
                out.add(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out.get(0);
    }

    static RecyclerView list(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.recyclerViewMain);
        // Measures and lays out exactly 480 by 20000 pixels, tall enough to bind a holder for
        // every row of these short lists. Without this, findViewHolderForAdapterPosition returns
        // null for unbound rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv;
    }

    static View row(MainActivity main, int position) {
        // The list is laid out again on every call, so rows reflect the latest tab switch, filter
        // or data change.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The tab positions the tests use are 0 for own orders, 1 for the order pool, 2 for all
     * customers, 3 for job customers and 4 for the signed-in user's customers.
     */
    static void tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
    }

    static AlertDialog dialog() {
        // ShadowDialog tracks the most recently shown dialog; the screen's confirmation and pick
        // dialogs are AppCompat AlertDialogs, so the cast holds.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        // Clicks a button of the latest dialog, then drains the looper so the resulting database
        // write and list refresh have landed.
        dialog().getButton(button).performClick();
        idle();
    }

    /** The activity started last; the earlier ones are dropped. */
    static Intent lastStarted(MainActivity main) {
        // getNextStartedActivity removes what it returns. The empty loop drains the rest of the
        // queue, so a later call sees only activities started after this point; j7 also calls it
        // just for that.
        Intent last = shadowOf(main).getNextStartedActivity();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return last;
    }

    static customer customer(String interval, int daysAgo) {
        customer c = new customer();
        c.setMaintenanceInterval(interval);
        // The day count is multiplied as a long. At 86400000 ms per day, 800 days is
        // 69,120,000,000 ms, which is past the int range.
        c.setLastMaintenance(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        return c;
    }

    // ---- jobs

    @Test
    public void j2_sessionStartLoadsTheUserAndTheListsAndSwallowsBack() {
        MainActivity main = max();
        // The header shows the app version and the user's name only once the employee record is
        // accepted.
        assertEquals("Version: 1.71\nUser: Max Mustermann", text(main.getWindow().getDecorView(), R.id.textView_activeUser));
        assertEquals(MAX, globals.currentUser.getId());
        // customer 5 is "Inaktiv" and is dropped; the rest is sorted most overdue first
        assertEquals(4, globals.currentCustomerList.size());
        for (int i = 1; i < globals.currentCustomerList.size(); i++) {
            assertTrue(Integer.parseInt(globals.currentCustomerList.get(i - 1).getSortInterval())
                    >= Integer.parseInt(globals.currentCustomerList.get(i).getSortInterval()));
        }
        assertFalse(globals.currentAnimalLists.isEmpty());
        assertTrue(globals.currentDecoyList.size() > 0);
        assertTrue(globals.currentReportSettings != null && globals.currentMonitoringSettings != null);
        // no daily report for today: the report screen opens with the employee id
        Intent report = lastStarted(main);
        assertEquals(DayliReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(MAX, report.getStringExtra("EmpID"));
        // Back is called directly and the activity stays open, so back does not leave the session.
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void j2_anInactiveOrUnknownEmployeeIsSignedOut() {
        // Marks the employee inactive before sign-in, so the load after login sees the changed
        // status.
        write("employees/" + MAX + "/status", "Inaktiv");
        MainActivity main = max();
        assertEquals(str(R.string.userInaktiv), ShadowToast.getTextOfLatestToast());
        List<String> started = new ArrayList<>();
        // Collects every intent the screen started, because it can start more than one before
        // signing out; login must be among them and the daily report must not.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(LoginActivity.class.getName()));
        assertFalse(started.contains(DayliReportActivity.class.getName()));
        // The version header is only set for an accepted user, so its absence shows the rejection
        // came before that step.
        assertFalse(text(main.getWindow().getDecorView(), R.id.textView_activeUser).startsWith("Version"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        reset();
        // Deleting the whole record takes the unknown-user path instead of the inactive one.
        write("employees/" + MAX, null);
        main = max();
        assertEquals(str(R.string.noValidUser), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), lastStarted(main).getComponent().getClassName());

        // the same for a self-monitoring user
        reset();
        // The same two cases for a self-monitoring account, whose record lives under a separate
        // node.
        write("selfMonitoringUser/" + ERIKA + "/status", "Inaktiv");
        main = erika();
        assertEquals(str(R.string.userInaktiv), ShadowToast.getTextOfLatestToast());
        assertFalse(text(main.getWindow().getDecorView(), R.id.textView_activeUser).startsWith("Version"));
        reset();
        write("selfMonitoringUser/" + ERIKA, null);
        main = erika();
        assertEquals(str(R.string.noValidUser), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), lastStarted(main).getComponent().getClassName());
    }

    @Test
    public void j2_aSelfMonitoringUserSeesOnlyTheirCustomer() {
        MainActivity main = erika();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // A self-monitoring user lands on tab 4, with the other four tabs hidden.
        assertEquals(4, tabs.getSelectedTabPosition());
        for (int i = 0; i < 4; i++) {
            assertEquals(View.GONE, tabs.getTabAt(i).view.getVisibility());
        }
        assertEquals(1, list(main).getAdapter().getItemCount());
        // The row title starts with the customer's name and id.
        assertTrue(text(row(main, 0), R.id.tab2_customerName).startsWith("Gasthof Zum Lindenbaum, ID:2"));
        // Unlike for employees on a customer tab (see j5), logout stays visible here.
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_main_logout).getVisibility());

        // logged out, the next user in the same process is no self-monitoring user (J1, J3)
        main.findViewById(R.id.button_main_logout).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        main = max();
        // reset is not called between these two sign-ins, so this checks that logout itself
        // cleared the static flag.
        assertFalse(globals.isUserSelfMonitoring);
        assertEquals("Version: 1.71\nUser: Max Mustermann", text(main.getWindow().getDecorView(), R.id.textView_activeUser));

        // a first customer id that names no customer gives an empty list
        reset();
        write("selfMonitoringUser/" + ERIKA + "/customerIdList/0", "99");
        assertEquals(0, list(erika()).getAdapter().getItemCount());
    }

    @Test
    public void j3_logoutSignsOutAndReturnsToLogin() {
        MainActivity main = max();
        main.findViewById(R.id.button_main_logout).performClick();
        // The confirmation message is the user's display name followed by the logout question.
        assertEquals("Max Mustermann" + str(R.string.reallyLogout), message(dialog()));
        // Negative dismisses and leaves the screen open; positive signs out and finishes it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        main.findViewById(R.id.button_main_logout).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), lastStarted(main).getComponent().getClassName());
    }

    @Test
    public void j4_myOrdersAndThePoolAreListedSortedWithUnreadBadges() {
        // an order without a read flag is written back as read
        task fresh = read("tasks/" + MAX + "/1", task.class);
        // Copies order 1 to key 8 with a later priority date, then deletes its read flag, so the
        // flag can only be back because the sign-in wrote it.
        fresh.setId("8");
        fresh.setPriority("01.01.2027");
        write("tasks/" + MAX + "/8", fresh);
        write("tasks/" + MAX + "/8/hasRead", null);
        MainActivity main = max();
        assertEquals(Boolean.TRUE, read("tasks/" + MAX + "/8/hasRead", Boolean.class));

        // "Erledigt" (4) is hidden; dated by priority, the undated order (3) comes last
        assertEquals(4, list(main).getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(text(row(main, i), R.id.mainTaskName));
        }
        // Dated orders sort by priority date ascending. Key 8 got the latest date, so it follows
        // order 1, and undated order 3 goes last.
        assertEquals(Arrays.asList("Bekämpfung ID: 2", "Wartung ID: 1", "Wartung ID: 8", "Nachkontrolle ID: 3"), names);
        assertEquals("Gasthof Zum Lindenbaum", text(row(main, 0), R.id.mainCustomerName));
        assertEquals("18.12.2026", text(row(main, 0), R.id.taskPriority));
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The own-orders badge shows the count of unread orders; j9 sees it fall by one when an
        // order is marked read.
        assertEquals(2, tabs.getTabAt(0).getBadge().getNumber());
        assertEquals(Color.parseColor("#eb4034"), tabs.getTabAt(0).getBadge().getBackgroundColor());

        tab(main, 1);
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals(2, tabs.getTabAt(1).getBadge().getNumber());
        View pool = row(main, 0);
        // Pool rows hide the finish button, disable the unread mark and label the send button as
        // accept.
        assertEquals(View.GONE, pool.findViewById(R.id.button_finishTask).getVisibility());
        assertFalse(pool.findViewById(R.id.textview_new_task_notification).isEnabled());
        assertEquals(str(R.string.acceptOrder), text(pool, R.id.button_send_task));
    }

    @Test
    public void j4_aRecycledRowShowsTheStateOfItsNextOrder() {
        MainActivity main = max();
        taskAdapter mine = (taskAdapter) list(main).getAdapter();
        tab(main, 1);
        taskAdapter pool = (taskAdapter) list(main).getAdapter();
        // One holder is bound three times, first to a pool order and then to two own orders. The
        // assertions check that binding an own order resets every field the pool row changed.
        taskAdapter.ViewHolder h = pool.onCreateViewHolder(list(main), 0);
        pool.onBindViewHolder(h, 0);
        mine.onBindViewHolder(h, 1); // read
        mine.onBindViewHolder(h, 0); // unread
        assertTrue(h.itemView.findViewById(R.id.textview_new_task_notification).isEnabled());
        assertEquals(str(R.string.main_taskUnread), text(h.itemView, R.id.textview_new_task_notification));
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.button_finishTask).getVisibility());
        assertEquals(str(R.string.main_forwardTask), text(h.itemView, R.id.button_send_task));
    }

    @Test
    public void j5_theThreeCustomerListsShowTheirRows() {
        MainActivity main = max();
        tab(main, 2);
        assertEquals(4, list(main).getAdapter().getItemCount());
        // a change to the orders leaves the customer list shown (J4)
        write("tasks/pool/7/hasRead", true);
        assertEquals(4, list(main).getAdapter().getItemCount());
        // Customer tabs show the add button and hide logout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.floatingActionButtonMain).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_main_logout).getVisibility());
        tab(main, 3);
        assertEquals(2, list(main).getAdapter().getItemCount());
        tab(main, 4);
        assertEquals(3, list(main).getAdapter().getItemCount());
        // Tab 4 replaces the header with the user's name and relabels the route button.
        assertEquals(str(R.string.customersFrom) + "Max Mustermann", text(main.getWindow().getDecorView(), R.id.textView_activeUser));
        assertEquals(str(R.string.customerMapTechnican), text(main.getWindow().getDecorView(), R.id.button_main_route));

        tab(main, 3);
        View job = row(main, 0);
        // Finds the customer named by the text before the first comma of the row title, so the
        // expected values below come from the data instead of being fixed.
        customer c = globals.currentCustomerList.stream().filter(x -> x.getName().equals(text(job, R.id.tab2_customerName).split(",")[0])).findFirst().get();
        assertEquals(c.getName() + ", ID:" + c.getId() + " (JOB)", text(job, R.id.tab2_customerName));
        assertEquals(c.getAddress().getFullAddressString(), text(job, R.id.tab2_customerAddress));
        // Follow-up spacing is 365 divided by visits per year in integer division; an interval of
        // 6 gives 60 days.
        int days = 365 / Integer.parseInt(c.getMaintenanceInterval());
        // replaceAll strips everything but digits from the follow-up count before it is shown.
        assertTrue(text(job, R.id.tab2_customerMA).endsWith(str(R.string.addJobCustomer_followUpChecks) + ": "
                + c.getFollowUpChecks().replaceAll("\\D+", "") + " (" + days + str(R.string.daysFollowUpCheck) + ")\n"
                + str(R.string.addJobCustomer_task) + ": " + c.getFlag()));
        assertEquals(c.getSortIntervalText() + " " + c.getSortInterval(), text(job, R.id.textview_color_maintenanceInterval));
        // The chip's background tint matches the colour computed for the customer's sort interval.
        ColorStateList tint = job.findViewById(R.id.textview_color_maintenanceInterval).getBackgroundTintList();
        assertEquals(Color.parseColor(c.getSortIntervalColor()), tint.getDefaultColor());
        // Job rows hide the route checkbox.
        assertEquals(View.GONE, job.findViewById(R.id.checkBoxRoute).getVisibility());

        tab(main, 2);
        View lindenbaum = rowOf(main, "Gasthof Zum Lindenbaum");
        // Tab 2 rows show the responsible employees, contact person, interval and last maintenance
        // date, each prefixed by its label.
        assertEquals(str(R.string.responsible) + ": Jonas Becker/ Max Mustermann", text(lindenbaum, R.id.tab2_customerMA));
        assertEquals(str(R.string.contactPerson) + " Georg Brandl", text(lindenbaum, R.id.tab2_customer_ContactPerson_name));
        assertEquals(str(R.string.tab2_customer_intervall) + ": 6", text(lindenbaum, R.id.tab2_customer_intervall));
        assertEquals(str(R.string.tab2_customer_LastMaintenance) + ": 04/08/2026", text(lindenbaum, R.id.tab2_customer_LastMaintenance));
    }

    /**
     * Matches on the start of the title because titles carry an id suffix. Throws an
     * AssertionError with the name if no row matches.
     */
    static View rowOf(MainActivity main, String name) {
        RecyclerView rv = list(main);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (text(row, R.id.tab2_customerName).startsWith(name)) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void j5_aCustomerRowTakesTheIntervalsDigitsAndCountsDaysAcrossYears() {
        // An interval with trailing non-digits still shows 60 days, so only its digits, 6, are
        // used.
        write("customers/4/maintenanceInterval", "6 x");
        MainActivity main = max();
        tab(main, 3);
        assertTrue(text(rowOf(main, "Metzgerei Oberhuber"), R.id.tab2_customerMA).contains(" (60" + str(R.string.daysFollowUpCheck) + ")"));
        customerAdapter adapter = (customerAdapter) list(main).getAdapter();
        // Monthly interval, last maintained 380 days ago. 365 / 12 = 30 days, so the chip falls in
        // the most overdue band, and getDaysLeft gives days elapsed minus interval, 380 - 30 =
        // 350, counted across the year boundary.
        customer lastYear = customer("12", 0);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -380);
        lastYear.setLastMaintenance(cal.getTime());
        assertEquals("#eb4034", adapter.getColorForMaintenanceInterval(lastYear));
        assertEquals(380 - 30, adapter.getDaysLeft(lastYear));
        // An interval of 0 gives 999 rather than a division by zero.
        assertEquals(999, adapter.getDaysLeft(customer("0", 30)));
    }

    @Test
    public void j6_searchFiltersTheSelectedTab() {
        MainActivity main = max();
        SearchView search = main.findViewById(R.id.searchViewMain);
        // On tab 0 the query filters order names, and a lowercase query still matches the
        // capitalised name.
        search.setQuery("wartung", false);
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals("Wartung ID: 1", text(row(main, 0), R.id.mainTaskName));

        tab(main, 2);
        // Switching tabs clears the query and sets the customer search hint.
        assertEquals("", search.getQuery().toString());
        assertEquals(str(R.string.queryHintSearchCus), search.getQueryHint().toString());
        assertEquals(4, list(main).getAdapter().getItemCount());
        // every word must match name, city or ID
        search.setQuery("Bäckerei münchen", false);
        assertEquals(1, list(main).getAdapter().getItemCount());
        search.setQuery("münchen augsburg", false);
        assertEquals(0, list(main).getAdapter().getItemCount());
        // Each word may match a different field: here a city and an ID.
        search.setQuery("augsburg 2", false);
        assertEquals(1, list(main).getAdapter().getItemCount());
        search.setQuery("a b c d", false);
        assertEquals(0, list(main).getAdapter().getItemCount());
        // five words or more change nothing
        search.setQuery("a b c d e", false);
        assertEquals(0, list(main).getAdapter().getItemCount());
        // An empty query restores the full list.
        search.setQuery("", false);
        assertEquals(4, list(main).getAdapter().getItemCount());

        // a customer search leaves the global lists whole: the orders keep their customers (J4, J7)
        search.setQuery("3", false);
        tab(main, 0);
        assertEquals(4, globals.currentCustomerList.size());
        assertEquals("Bekämpfung ID: 2", text(row(main, 0), R.id.mainTaskName));
    }

    @Test
    public void j7_aCustomerOpensFromItsRowAndFromATask() {
        MainActivity main = max();
        // The go-to-customer button on the first order row starts the customer screen with that
        // order's customer id.
        row(main, 0).findViewById(R.id.button_task_goToCus).performClick();
        Intent fromTask = lastStarted(main);
        assertEquals(CustomerActivity.class.getName(), fromTask.getComponent().getClassName());
        assertEquals("2", fromTask.getStringExtra("CustomerID"));

        tab(main, 2);
        // Clicking a customer row starts the same screen with that row's id.
        rowOf(main, "Metzgerei Oberhuber").performClick();
        Intent fromRow = lastStarted(main);
        assertEquals(CustomerActivity.class.getName(), fromRow.getComponent().getClassName());
        assertEquals("4", fromRow.getStringExtra("CustomerID"));
    }

    @Test
    public void j7_aTaskOfAnInactiveCustomerCannotOpenIt() {
        task t = read("tasks/" + MAX + "/2", task.class);
        // Points order 2 at customer 5, which is dropped from the customer list as inactive.
        t.setCustomerId("5");
        write("tasks/" + MAX + "/2", t);
        MainActivity main = max();
        View r = row(main, 0);
        assertEquals("Bekämpfung ID: 2" + str(R.string.customerInactiv), text(r, R.id.mainTaskName));
        assertEquals(str(R.string.customerIDV2) + "5" + str(R.string.cusSetToInactiv), text(r, R.id.mainCustomerName));
        // Drains the intents queued so far, so the assertion below sees only what the click
        // starts.
        lastStarted(main);
        r.findViewById(R.id.button_task_goToCus).performClick();
        assertEquals(str(R.string.cusInactiv), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void j8_callMapsAndNoteFromACustomerRow() {
        MainActivity main = max();
        tab(main, 2);
        View r = rowOf(main, "Gasthof Zum Lindenbaum");
        r.findViewById(R.id.button_customer_call).performClick();
        Intent dial = lastStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL hands the number to the dialer as a tel: URI without placing the call.
        assertEquals("tel:0821 998877", dial.getData().toString());

        r.findViewById(R.id.button_customerSearch_maps).performClick();
        Intent maps = lastStarted(main);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The full address is URI-encoded into the maps search query.
        assertEquals("https://www.google.com/maps/search/?api=1&&query=" + Uri.encode("Maximilianstraße 48, 86150 Augsburg, Deutschland"), maps.getData().toString());

        // The note button shows only for customers that have a note.
        assertEquals(View.VISIBLE, r.findViewById(R.id.button_customer_alert_notification).getVisibility());
        assertEquals(View.GONE, rowOf(main, "Bäckerei Hubermann").findViewById(R.id.button_customer_alert_notification).getVisibility());
        r.findViewById(R.id.button_customer_alert_notification).performClick();
        assertEquals("Hintereingang benutzen", message(dialog()));
        TextView title = dialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(str(R.string.noteToCustomer) + " Gasthof Zum Lindenbaum", title.getText().toString());
    }

    @Test
    public void j9_markAnOrderRead() {
        MainActivity main = max();
        TextView mark = row(main, 0).findViewById(R.id.textview_new_task_notification);
        assertTrue(mark.isEnabled());
        // The first row is unread and the second is already read.
        assertFalse(row(main, 1).findViewById(R.id.textview_new_task_notification).isEnabled());
        mark.performClick();
        assertEquals(str(R.string.markOrderAsRead), message(dialog()));
        // Positive writes hasRead false and neutral writes true, so the mark can be set either
        // way.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Boolean.FALSE, read("tasks/" + MAX + "/2/hasRead", Boolean.class));

        mark.performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Boolean.TRUE, read("tasks/" + MAX + "/2/hasRead", Boolean.class));
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Once read, the badge drops from 2 to 1 and the row shows a check mark.
        assertEquals(1, tabs.getTabAt(0).getBadge().getNumber());
        assertEquals("\u2713", text(row(main, 0), R.id.textview_new_task_notification));
    }

    @Test
    public void j10_completeAnOrder() {
        MainActivity main = max();
        row(main, 0).findViewById(R.id.button_finishTask).performClick();
        assertEquals(str(R.string.reallyCompleteTheOrder), message(dialog()));
        // Neutral confirms. The order's status becomes the done value, and the row leaves the own
        // list, whose count goes from 3 to 2.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Erledigt", read("tasks/" + MAX + "/2/status", String.class));
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals("Wartung ID: 1", text(row(main, 0), R.id.mainTaskName));
    }

    @Test
    public void j11_forwardAnOrderToAColleagueOrThePoolWithTheNextFreeId() {
        MainActivity main = max();
        row(main, 0).findViewById(R.id.button_send_task).performClick();
        AlertDialog pick = dialog();
        // everyone but the assignee, then the pool
        assertEquals(3, pick.getListView().getAdapter().getCount());
        assertEquals("Jonas Becker", pick.getListView().getAdapter().getItem(0));
        assertEquals(str(R.string.tabOrderPool), pick.getListView().getAdapter().getItem(2));
        // Position 0 is the first colleague in the pick list.
        pick.getListView().performItemClick(null, 0, 0);
        assertEquals(str(R.string.orderTo) + "Jonas Becker" + str(R.string.questionForward), message(dialog()));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(str(R.string.orderForwared), ShadowToast.getTextOfLatestToast());
        // The forwarded order lands at key 6 under the recipient, after their existing keys, and
        // carries the recipient's id and name and an unread flag.
        task moved = read("tasks/" + JONAS + "/6", task.class);
        assertEquals("2", read("tasks/" + JONAS + "/6/customerId", String.class));
        assertEquals(JONAS, moved.getEmpId());
        assertEquals("Jonas Becker", read("tasks/" + JONAS + "/6/empName", String.class));
        assertEquals(Boolean.FALSE, moved.getHasRead());
        // The original node under the sender is deleted.
        assertNull(read("tasks/" + MAX + "/2", task.class));

        // an employee without orders starts at 1
        row(main, 0).findViewById(R.id.button_send_task).performClick();
        // Position 1 is a colleague with no orders, so the order is written at key 1.
        dialog().getListView().performItemClick(null, 1, 1);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(LUKAS, read("tasks/" + LUKAS + "/1", task.class).getEmpId());
    }

    @Test
    public void j11_acceptAPoolOrder() {
        MainActivity main = max();
        tab(main, 1);
        row(main, 0).findViewById(R.id.button_send_task).performClick();
        assertEquals(str(R.string.reallyAcceptOrder), message(dialog()));
        press(DialogInterface.BUTTON_NEUTRAL);
        // last key under Max is 4
        task mine = read("tasks/" + MAX + "/5", task.class);
        assertEquals(MAX, mine.getEmpId());
        assertEquals("Max Mustermann", read("tasks/" + MAX + "/5/empName", String.class));
        // Accepting moves the order out of the pool.
        assertNull(read("tasks/pool/6", task.class));
    }

    // ---- rules

    @Test
    public void statusChipBandsByShareOfTheInterval() {
        // without a login user the screen hands over to login at once
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // Only onCreate runs here; the rule methods below still work on this finished instance.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), lastStarted(main).getComponent().getClassName());
        // "4" visits a year = 91 days
        assertEquals("#eb4034", main.getColorForMaintenanceInterval(customer("4", 120)));
        assertEquals("#ed7428", main.getColorForMaintenanceInterval(customer("4", 84)));
        assertEquals("#ebe710", main.getColorForMaintenanceInterval(customer("4", 68)));
        assertEquals("#008f18", main.getColorForMaintenanceInterval(customer("4", 30)));
        // A zero interval and an empty interval each get their own marker value.
        assertEquals("#ffffff2", main.getColorForMaintenanceInterval(customer("0", 30)));
        assertEquals("#ffffff", main.getColorForMaintenanceInterval(customer("", 30)));
        // getColorForMaintenanceInterval also stores the sort key on the customer, and that key
        // equals getDaysLeft even with a trailing non-digit in the interval.
        customer c = customer("4 x", 120);
        main.getColorForMaintenanceInterval(c);
        assertEquals(main.getDaysLeft(c), Integer.parseInt(c.getSortInterval()));
        // An empty interval gives 999 days.
        assertEquals(999, main.getDaysLeft(customer("", 1)));
        // every year since the last visit counts
        assertEquals(800 - 91, main.getDaysLeft(customer("4", 800)), 2);
    }

    @Test
    public void tasksSortByPriorityDateAcrossYearsWithUndatedLast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // TaskDateSorter is an inner class, so it needs an enclosing MainActivity instance.
        MainActivity.TaskDateSorter sorter = main.new TaskDateSorter();
        List<task> tasks = new ArrayList<>();
        // Input in reverse of the expected order with the undated task first, so the sort has to
        // move every element.
        for (String p : new String[]{"", "01.01.2027", "31.12.2026", "15.03.2026"}) {
            task t = new task();
            t.setPriority(p);
            tasks.add(t);
        }
        tasks.sort(sorter);
        List<String> order = new ArrayList<>();
        tasks.forEach(t -> order.add(t.getPriority()));
        // Dates compare by year first, so the last day of one year precedes the first day of the
        // next, and the empty priority sorts last.
        assertEquals(Arrays.asList("15.03.2026", "31.12.2026", "01.01.2027", ""), order);
    }
}
