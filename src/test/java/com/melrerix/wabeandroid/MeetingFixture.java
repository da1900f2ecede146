/*
 * Drives the app under Robolectric from sign-in through opening a customer to the running visit,
 * and offers helpers for the latest dialog, the latest toast and the view tree. signIn has to run
 * first. It starts the local test server when its system property is unset, drops the LocalStore
 * singleton and clears the meeting globals, so no test sees state left by the one before. start
 * retargets an intent that another activity fired at a named class, builds that activity and
 * drains the main looper, so each chained step sees finished asynchronous work. press, pickItem
 * and dialogViews all act on whichever dialog was shown last.
 */
package com.melrerix.wabeandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melrerix.wabeandroid.helper.db.LocalStore;
import com.melrerix.wabeandroid.helper.globals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tmsserver.TmsDeviceServer;

/** Brings the app from its start to a customer's visit: demo data, signed in, customer opened. */
final class MeetingFixture {
    /**
     * Customer id used by every visit helper and by the tests; the server's data must hold this
     * customer.
     */
    static final String CUSTOMER = "3";

    private MeetingFixture() {
    }

    static void idle() {
        // Runs the queued main-looper tasks, so posted callbacks such as server replies finish
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's start: signs in on the login screen with the demo account and opens the main screen, which loads the tenant's lists. */
    static void signIn() {
        try {
            // The server is started only while this property is unset.
            if (System.getProperty(TmsDeviceServer.API_PROPERTY) == null) TmsDeviceServer.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Closing and clearing the store before any screen opens keeps the previous test's open
        // store from being reused.
        resetLocalStore();
        globals.currentTrapMeeting = null;
        globals.currentCustomerTrapPlanList = null;
        globals.isUserSelfMonitoring = false;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.login_email)).setText("max.mustermann@wabe-demo.example");
        ((android.widget.EditText) login.findViewById(R.id.login_password)).setText("demo1234");
        login.findViewById(R.id.button_login_signIn).performClick();
        idle();
        // The login click only records the next intent; start launches it as MainActivity and
        // idles, so the lists are loaded on return.
        start(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** Opens the customer's file (it loads traps, actions and plans) and presses "start meeting". */
    static Intent openCustomerAndStartMeeting(String customerId) {
        Activity customer = Robolectric.buildActivity(CustomerActivity.class,
                new Intent().putExtra("CustomerID", customerId)).setup().get();
        // Idling lets the customer's data load before the start button is pressed.
        idle();
        customer.findViewById(R.id.button_start_meeting).performClick();
        // Returns the intent the click fired without launching it; callers hand it to start.
        return shadowOf(customer).getNextStartedActivity();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // The intent is copied and its class set, so its extras are kept while the target is
        // forced to cls.
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(intent).setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        idle();
        return c;
    }

    /** Signed in, on the customer, "start meeting" in MeetingActivity pressed: the running visit. */
    static ActiveMeetingActivity startVisit() {
        signIn();
        return startVisitSignedIn();
    }

    static ActiveMeetingActivity startVisitSignedIn() {
        ActivityController<MeetingActivity> meeting = start(MeetingActivity.class, openCustomerAndStartMeeting(CUSTOMER));
        meeting.get().findViewById(R.id.button_meeting_startActiveMeeting).performClick();
        return start(ActiveMeetingActivity.class, shadowOf(meeting.get()).getNextStartedActivity()).get();
    }

    static androidx.appcompat.app.AlertDialog dialog() {
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        // The button is one of the DialogInterface.BUTTON_* constants; idling afterwards lets the
        // click's work finish.
        dialog().getButton(button).performClick();
        idle();
    }

    static void pickItem(int pos) {
        android.widget.ListView lv = dialog().getListView();
        // A row view is built from the adapter because performItemClick needs one for the chosen
        // position.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle();
    }

    /** The views of a type under root, in layout order. */
    static <T> List<T> views(android.view.View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        // Depth-first, with the root before its children, so the list follows layout order;
        // callers that index fields by position depend on this.
        if (cls.isInstance(root)) out.add(cls.cast(root));
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(views(g.getChildAt(i), cls));
        }
        return out;
    }

    static <T> List<T> dialogViews(Class<T> cls) {
        return views(dialog().getWindow().getDecorView(), cls);
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void resetLocalStore() {
        try {
            Field f = LocalStore.class.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            LocalStore old = (LocalStore) f.get(null);
            // The old store is closed before the field is cleared, so its database is not left
            // open.
            if (old != null) old.close();
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test at once.
            throw new AssertionError(e);
        }
    }
}
