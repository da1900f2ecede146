package com.melrerix.wabeandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.melrerix.wabeandroid.data.animal;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.decoy;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.data.monitoringSettings;
import com.melrerix.wabeandroid.data.reportSettings;
import com.melrerix.wabeandroid.dataService.userDataService;
import com.melrerix.wabeandroid.helper.db.LocalStore;
import com.melrerix.wabeandroid.helper.globals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Brings the app from its start to a customer's visit: demo data, signed in, customer opened. */
final class MeetingFixture {
    static final String CUSTOMER = "3";

    private MeetingFixture() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in with the demo account (as the login does) and loads the tenant's lists the main screen loads. */
    static void signIn() {
        resetLocalStore();
        globals.currentTrapMeeting = null;
        globals.currentCustomerTrapPlanList = null;
        globals.isUserSelfMonitoring = false;
        FirebaseAuth.getInstance().signInWithEmailAndPassword("max.mustermann@wabe-demo.example", "demo1234");
        idle();
        new userDataService(FirebaseDatabase.getInstance()).readuser(FirebaseAuth.getInstance().getCurrentUser().getUid());
        idle();
        globals.currentDatabase = FirebaseDatabase.getInstance(globals.currentLoginUser.getInstanceRealtime());
        globals.currentStorage = FirebaseStorage.getInstance(globals.currentLoginUser.getInstanceStorage());
        globals.currentLocalStore = LocalStore.getDbInstance(RuntimeEnvironment.getApplication());
        globals.currentAnimalLists = list("animal", animal.class);
        globals.currentDecoyList = list("decoy", decoy.class);
        globals.currentCustomerList = list("customers", customer.class);
        globals.currentEmployeeList = list("employees", employee.class);
        globals.currentVariousMonitoringOptions = list("settings/variousMonitoringOptions", String.class);
        read("settings/monitoringSettings", s -> globals.currentMonitoringSettings = s.getValue(monitoringSettings.class));
        read("settings/reportSettings", s -> globals.currentReportSettings = s.getValue(reportSettings.class));
        globals.trapPinSize = 1; // settings/trapPinSize "3", as the main screen maps it
        for (employee e : globals.currentEmployeeList) {
            if (e.getId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) globals.currentUser = e;
        }
    }

    /** Opens the customer's file (it loads traps, actions and plans) and presses "start meeting". */
    static Intent openCustomerAndStartMeeting(String customerId) {
        Activity customer = Robolectric.buildActivity(CustomerActivity.class,
                new Intent().putExtra("CustomerID", customerId)).setup().get();
        idle();
        customer.findViewById(R.id.button_start_meeting).performClick();
        return shadowOf(customer).getNextStartedActivity();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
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
        dialog().getButton(button).performClick();
        idle();
    }

    static void pickItem(int pos) {
        android.widget.ListView lv = dialog().getListView();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle();
    }

    /** The views of a type under root, in layout order. */
    static <T> List<T> views(android.view.View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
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

    private static <T> ArrayList<T> list(String path, Class<T> cls) {
        ArrayList<T> out = new ArrayList<>();
        read(path, s -> {
            for (DataSnapshot c : s.getChildren()) out.add(c.getValue(cls));
        });
        return out;
    }

    private static void read(String path, Consumer<DataSnapshot> onData) {
        globals.currentDatabase.getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onData.accept(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                throw new AssertionError(path);
            }
        });
        idle();
    }

    private static void resetLocalStore() {
        try {
            Field f = LocalStore.class.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            LocalStore old = (LocalStore) f.get(null);
            if (old != null) old.close();
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
