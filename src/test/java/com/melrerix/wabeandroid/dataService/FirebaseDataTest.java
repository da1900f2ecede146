/*
 * Exercises the database, auth and storage behaviour the screens depend on, using the demo
 * tenant's data: sign-in and user lookup, missing nodes, which listeners fire on a write, trap and
 * task lookup by owner, child key order, stored key names of beans, and plan image upload, listing
 * and versioning. Every callback arrives on the main looper, so each test issues its calls, runs
 * idle(), and only then asserts. listen collects snapshots into a list that is inspected after
 * idling. The before-step clears the login user and points globals.currentDatabase at the tenant
 * database the data services use.
 */
package com.melrerix.wabeandroid.dataService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.data.car;
import com.melrerix.wabeandroid.data.carLogBookEntry;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.decoy;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.data.task;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.helper.globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The database rules the screens rest on, through the app's data services and the demo data. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseDataTest {
    /**
     * Uid of the demo user, which sign-in returns and under which its tasks and daily reports are
     * kept.
     */
    private static final String MAX = "mAx7Kp2Qs9LdT4wZ";
    /**
     * Database URL that the demo user's record names as its realtime instance.
     */
    private static final String TENANT = "https://tenant-one-rtdb.example/";

    @Before
    public void useTheDemoTenant() {
        // Cleared so each test can tell whether readuser filled it.
        globals.currentLoginUser = null;
        globals.currentDatabase = FirebaseDatabase.getInstance(TENANT);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records every snapshot a path delivers, the way the screens listen. */
    private static List<DataSnapshot> listen(String path, boolean lasting) {
        List<DataSnapshot> seen = new ArrayList<>();
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen.add(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        // A lasting listener adds a snapshot on every change of the path. A single-value listener
        // adds one snapshot and detaches.
        if (lasting) {
            globals.currentDatabase.getReference(path).addValueEventListener(listener);
        } else {
            globals.currentDatabase.getReference(path).addListenerForSingleValueEvent(listener);
        }
        return seen;
    }

    @Test
    public void signInThenReaduserFillsTheLoginUserWithTheTenant() {
        List<Object> results = new ArrayList<>();
        // The wrong password is tried first, so its failure becomes results[0] and the uid from
        // the right password becomes results[1]. Both complete only when idle runs.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("max.mustermann@wabe-demo.example", "falsch")
                .addOnFailureListener(results::add);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("max.mustermann@wabe-demo.example", "demo1234")
                .addOnSuccessListener(result -> results.add(result.getUser().getUid()));
        idle();
        assertTrue(results.get(0) instanceof FirebaseAuthException);
        assertEquals(MAX, results.get(1));

        // readuser gets the default database, not the tenant one, and fills
        // globals.currentLoginUser with the tenant's realtime and storage URLs found there.
        new userDataService(FirebaseDatabase.getInstance()).readuser(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNull("delivered on the main looper, not at once", globals.currentLoginUser);
        idle();
        assertEquals(TENANT, globals.currentLoginUser.getInstanceRealtime());
        assertEquals("gs://tenant-one-storage.example", globals.currentLoginUser.getInstanceStorage());
        assertFalse(globals.currentLoginUser.getSelfMonitoring());

        FirebaseAuth.getInstance().signOut();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aMissingNodeGivesNull() {
        // An unknown uid leaves currentLoginUser null instead of producing an empty user.
        new userDataService(FirebaseDatabase.getInstance()).readuser("nobody");
        List<DataSnapshot> report = listen("daylireports/" + MAX + "/19990101", false);
        idle();
        assertNull(globals.currentLoginUser);
        // A path with no data still delivers a snapshot, but its bean value is null and it has no
        // children, so readers must handle null.
        assertNull(report.get(0).getValue(com.melrerix.wabeandroid.data.dayliReport.class));
        assertFalse(report.get(0).getChildren().iterator().hasNext());
    }

    @Test
    public void aTaskWriteFiresTheTaskListenerAgainAndOthersNot() {
        List<DataSnapshot> mine = listen("tasks/" + MAX, true);
        List<DataSnapshot> pool = listen("tasks/pool", true);
        // Each lasting listener receives exactly one initial snapshot here, before any write.
        idle();
        assertEquals(1, mine.size());
        // The starting count is taken from the data, so the test does not depend on how many tasks
        // the demo data holds.
        int before = count(mine.get(0));

        task t = new task();
        t.setId("12");
        t.setEmpId(MAX);
        t.setCustomerId("1");
        t.setStatus("Offen");
        t.setPriority("");
        new taskDataService().writeTask(t);
        idle();
        assertEquals(2, mine.size());
        assertEquals(before + 1, count(mine.get(1)));
        // The pool listener sits on a sibling path, so a write under the employee's node does not
        // fire it.
        assertEquals(1, pool.size());

        // the MainActivity listener marks a task read and writes it back; only a real change fires again
        t.setHasRead(true);
        // The first write changes hasRead and fires. The identical second write changes nothing
        // and fires no event, so mine grows from 2 to 3.
        new taskDataService().writeTask(t);
        new taskDataService().writeTask(t);
        idle();
        assertEquals(3, mine.size());

        new taskDataService().deleteTask(MAX, "12");
        idle();
        // The delete fires the fourth snapshot, mine.get(3), which is back to the starting count.
        assertEquals(before, count(mine.get(3)));
    }

    /**
     * Each child is also converted to a task, so a child that cannot be mapped makes getValue
     * throw and fails the test.
     */
    private static int count(DataSnapshot snapshot) {
        int n = 0;
        for (DataSnapshot child : snapshot.getChildren()) {
            child.getValue(task.class);
            n++;
        }
        return n;
    }

    // Trap IDs repeat per customer and tasks are kept per employee.
    @Test
    public void aTrapAndATaskAreReadByTheirOwnerAndId() {
        // readTrap and readTask each take an owner and an id, and they fill globals.currentTrap
        // and globals.currentTask only once idle runs.
        new trapDataService().readTrap("2", "1");
        new taskDataService().readTask(MAX, "4");
        idle();
        assertEquals("Insektenmonitor1", globals.currentTrap.getTrapName());
        assertEquals("4", globals.currentTask.getId());
        assertEquals("1", globals.currentTask.getCustomerId());
    }

    @Test
    public void childrenComeIntegerKeysFirstInNumericOrder() {
        // The ids are two integers given out of numeric order, a negative number and a non-numeric
        // key.
        for (String id : Arrays.asList("9", "10", "2", "Notiz", "-3")) {
            task t = new task();
            t.setId(id);
            t.setEmpId("order");
            new taskDataService().writeTask(t);
        }
        // A single read of the whole node and an orderByKey().limitToLast(1) read are both
        // registered before one idle.
        List<DataSnapshot> all = listen("tasks/order", false);
        List<DataSnapshot> latest = new ArrayList<>();
        globals.currentDatabase.getReference("tasks").child("order").orderByKey().limitToLast(1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            latest.add(child);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        List<String> keys = new ArrayList<>();
        for (DataSnapshot child : all.get(0).getChildren()) {
            keys.add(child.getValue(task.class).getId());
        }
        // Keys that parse as integers come first, in numeric order (-3, 2, 9, 10 rather than the
        // string order 10, 2, 9), and other keys follow as strings. That makes Notiz the last key
        // for limitToLast.
        assertEquals(Arrays.asList("-3", "2", "9", "10", "Notiz"), keys);
        assertEquals("Notiz", latest.get(0).getKey());
    }

    @Test
    public void beansRoundTripWithTheSdkNamingRules() {
        List<DataSnapshot> demoTrap = listen("traps/1/1", false);
        idle();
        trap t = demoTrap.get(0).getValue(trap.class);
        assertEquals("1", t.getID());
        assertEquals("1", t.getcustomerID());
        assertEquals("tox", t.getDecoy().getTox_nontox());
        assertEquals(10000, t.getDecoy().getQuantityMG());

        // The timestamp has a millisecond part, to check that a Date keeps full precision when
        // stored.
        Date install = new Date(1700000000123L);
        customer c = new customer();
        c.setId("7");
        c.setName("Mühle Roth");
        c.setLatitude(48.5);
        decoy d = new decoy();
        d.setID("4");
        d.setTargets(Arrays.asList("Maus"));
        ArrayList<String> customers = new ArrayList<>(Arrays.asList("7"));
        trap written = new trap("Köderbox5", "Standard", c, "#008f18", d, "5", "25", new employee(MAX, "Max", "Mustermann", customers, "Aktiv"),
                "Aktiv", "", install, install, "14.11.2023", "10", "20", "Erdgeschoss", "Lager");
        // Selection and finish time are set but are expected to be missing from the stored node.
        written.setSelected(true);
        written.setFinishTime("12:00");
        new trapDataService().writeTrap(written);

        car van = new car();
        van.setId("9");
        van.setCurrentKm(1200);
        van.setLogBook(new ArrayList<>(Arrays.asList(new carLogBookEntry("0", "14-12-2026", "07:30", "16:10", 1000, 1200, 200, 0, 0, "no", 0, "Bäckerei", "Max Mustermann", MAX, "20261214"))));
        new carDataService().writeCar(van);

        // Traps are stored under traps/<customer id>/<trap id>, here customer 7 and trap 5 from
        // the written bean.
        List<DataSnapshot> back = listen("traps/7/5", false);
        List<DataSnapshot> carBack = listen("cars/9", false);
        idle();
        trap read = back.get(0).getValue(trap.class);
        assertEquals("5", read.getID());
        assertEquals("7", read.getcustomerID());
        assertEquals(48.5, read.getCustomer().getLatitude(), 0);
        assertEquals(Arrays.asList("Maus"), read.getDecoy().getTargets());
        // Nested beans (customer, decoy, employee) are stored as maps and rebuilt with their lists
        // intact.
        assertEquals(customers, read.getEmployee().getCustomerIdList());
        assertEquals(install, read.getInstall());
        assertEquals("", read.getFinishTime());
        assertFalse(read.isSelected());
        Map<?, ?> raw = (Map<?, ?>) back.get(0).getValue(Object.class);
        // getID is stored under the key id. No customerID or rGB key appears, yet getcustomerID
        // still returns 7 after the read.
        assertTrue(raw.containsKey("id") && raw.containsKey("planID") && raw.containsKey("x"));
        assertFalse(raw.containsKey("finishTime") || raw.containsKey("selected") || raw.containsKey("rGB") || raw.containsKey("customerID"));
        // A Date is stored as a map of its getters, with time holding the epoch milliseconds.
        assertEquals(1700000000123L, ((Map<?, ?>) raw.get("install")).get("time"));

        car readCar = carBack.get(0).getValue(car.class);
        assertEquals(1200, readCar.getCurrentKm());
        // kmDriven comes back as the written 200, the difference of the 1000 and 1200 km readings.
        assertEquals(200, readCar.getLogBook().get(0).getKmDriven());
    }

    @Test
    public void aPlanUploadIsListedLoadedAndItsVersionCounted() throws IOException {
        // The plan service reads and writes through globals.currentStorage, which is set here to
        // the tenant's bucket.
        globals.currentStorage = FirebaseStorage.getInstance("gs://tenant-one-storage.example");
        // A started activity supplies the context for toasts and string resources.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        customerDataService service = new customerDataService();
        // The upload stores the bitmap as plan/8/Erdgeschoss.jpg. The listing then splits each
        // file of customer 8 into a name without suffix and its suffix.
        service.uploadPlanImage("8", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "Erdgeschoss.jpg", activity, "Max Mustermann");
        service.downloadPlanImageSuffix("8", null, activity);
        idle();
        assertEquals(Arrays.asList("Erdgeschoss"), globals.trapPlanNames);
        assertEquals(Arrays.asList(".jpg"), globals.trapPlanNamesSuffix);
        assertEquals(1, globals.currentCustomerTrapPlanList.size());

        // Updating the metadata brings versionNumber to 2 and records who made the change in
        // changeFrom.
        service.updatePlanMeta("8", "Erdgeschoss", activity, "Jonas Becker");
        idle();
        assertEquals(activity.getString(R.string.planHasBeenUpdated), ShadowToast.getTextOfLatestToast());
        List<StorageMetadata> meta = new ArrayList<>();
        globals.currentStorage.getReference().child("plan/8/Erdgeschoss.jpg").getMetadata().addOnSuccessListener(meta::add);
        idle();
        assertEquals("2", meta.get(0).getCustomMetadata("versionNumber"));
        assertEquals("Jonas Becker", meta.get(0).getCustomMetadata("changeFrom"));

        // A customer with no plans gives the single name "0" and the no-plans toast.
        service.downloadPlanImageSuffix("9", null, activity);
        idle();
        assertEquals(Arrays.asList("0"), globals.trapPlanNames);
        assertEquals(activity.getString(R.string.noPlansAvailableCus), ShadowToast.getTextOfLatestToast());

        service.downloadPlanImageSuffix("1", null, activity);
        idle();
        assertEquals("the demo customer's plans", Arrays.asList("Erdgeschoss", "Keller"), globals.trapPlanNames);

        // a file where customer 77's plan folder belongs: the upload fails, and the user is told
        new File(activity.getFilesDir(), "firebase-storage/gs___tenant-one-storage.example/files/plan/77").createNewFile();
        service.uploadPlanImage("77", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "Keller.jpg", activity, "Max Mustermann");
        idle();
        assertEquals(activity.getString(R.string.errorWhileSaving), ShadowToast.getTextOfLatestToast());
    }
}
