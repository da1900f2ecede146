/*
 * Writes a customer, a task and a daily report through their data services, then reads each node
 * back with a one-shot listener. Each check looks at two things: the raw stored map, which shows
 * which keys were persisted, and the bean that getValue rebuilds. The bean shows that persisted
 * dates, nested objects, lists and boxed flags survive the round trip. Computed and session-only
 * properties must be missing from the map and come back with defaults. Every test first points
 * globals.currentDatabase at one database instance, because the data services write through that
 * global.
 */
package com.melrerix.wabeandroid.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.dataService.dayliReportDataService;
import com.melrerix.wabeandroid.dataService.taskDataService;
import com.melrerix.wabeandroid.helper.globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/** Beans written by the data services with setValue come back from getValue with the keys the screens read. */
@RunWith(RobolectricTestRunner.class)
public class BeanStorageTest {

    @Before
    public void emptyDatabase() {
        // The data services take their database from this global, so it has to be set before any
        // write or read in a test.
        globals.currentDatabase = FirebaseDatabase.getInstance("https://bean-test.example/");
    }

    private DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot out, since a captured
        // local variable must be effectively final.
        DataSnapshot[] result = new DataSnapshot[1];
        globals.currentDatabase.getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Listener callbacks are posted to the main looper, and idling it runs them before
        // returning so result[0] is filled. If the read is cancelled, onCancelled stores nothing
        // and null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private static Map<?, ?> raw(DataSnapshot snapshot) {
        // Reading as Object.class gives the untyped map of stored children, so key presence is
        // checked without bean mapping adding or dropping properties.
        return (Map<?, ?>) snapshot.getValue(Object.class);
    }

    private customer newCustomer() {
        // 86400000 ms is one day after the epoch; the same Date is compared after the round trip,
        // and the empty flag must come back as an empty string.
        customer c = new customer("5", "12", new Date(86400000L), "Hubermann", new address("Deutschland", "80331", "München", "Sendlinger Straße", "12"),
                "", "", "", "", "Aktiv", new ArrayList<>(Arrays.asList("Keller")), "3t", "", 48.1, 11.5);
        c.setTelNr("089 1");
        // The sort fields, responsible employee and selection set here are exactly the properties
        // the test expects storage to leave out.
        c.setSortInterval("4");
        c.setSortIntervalColor("#eb4034");
        c.setSortIntervalText("überfällig");
        c.setResponsibleEmployee("Max Muster");
        c.setSelected(true);
        return c;
    }

    @Test
    public void customerKeepsItsKeysAndDropsTheComputedOnes() {
        new customerDataService().writeCustomer(newCustomer());

        DataSnapshot stored = read("customers/5");
        Map<?, ?> raw = raw(stored);
        assertTrue(raw.keySet().containsAll(Arrays.asList("id", "name", "address", "maintenanceInterval", "lastMaintenance",
                "followUpChecks", "status", "telNr", "flag", "trapPlanNames", "latitude", "longitude")));
        // Each of these keys must be absent from the stored map, and the key itself serves as the
        // failure message.
        for (String computed : new String[]{"sortInterval", "sortIntervalColor", "sortIntervalText", "responsibleEmployee",
                "selected", "customerNameCityID"}) {
            assertFalse(computed, raw.containsKey(computed));
        }
        // The nested address map is checked too: its derived full address string is not persisted.
        assertFalse(((Map<?, ?>) raw.get("address")).containsKey("fullAddressString"));

        customer c = stored.getValue(customer.class);
        assertEquals("Hubermann", c.getName());
        assertEquals("München", c.getAddress().getCity());
        assertEquals(new Date(86400000L), c.getLastMaintenance());
        assertEquals(Arrays.asList("Keller"), c.getTrapPlanNames());
        assertEquals("3t", c.getFollowUpChecks());
        assertEquals("", c.getFlag());
        assertEquals(48.1, c.getLatitude(), 0);
        // Properties that were not stored come back with their defaults: null for the sort
        // interval and false for the selection.
        assertNull(c.getSortInterval());
        assertFalse(c.isSelected());
    }

    @Test
    public void taskCustomerIdAndReadFlagRoundTrip() {
        task t = new task();
        t.setId("9");
        t.setEmpId("emp1");
        t.setCustomerId("5");
        t.setType("Wartung");
        new taskDataService().writeTask(t);

        // Tasks are stored per employee, under tasks/<empId>/<id>.
        task back = read("tasks/emp1/9").getValue(task.class);
        assertEquals("5", back.getCustomerId());
        // hasRead is a boxed Boolean that was never set, so it reads back as null rather than
        // false.
        assertNull(back.getHasRead());
        assertFalse(raw(read("tasks/emp1/9")).containsKey("taskTypeAndID"));
        ArrayList<task> all = new ArrayList<>(Arrays.asList(back));
        // The read-back task carries customer id 5, the same id newCustomer has, and exactly one
        // task is expected for that customer.
        assertEquals(1, new taskDataService().LoadCustomerTask(newCustomer(), all).size());

        // Writing to the same path overwrites the node, after which the flag reads back as TRUE.
        back.setHasRead(true);
        new taskDataService().writeTask(back);
        assertEquals(Boolean.TRUE, read("tasks/emp1/9").getValue(task.class).getHasRead());
    }

    @Test
    public void dayliReportKeepsEntriesAndFlags() {
        ArrayList<dayliReportEntry> entries = new ArrayList<>();
        entries.add(new dayliReportEntry("0", "07:30", "07:30", "0", "Tag gestartet", "Einstempeln", "#ffffff", "", "", "", "", "notModified"));
        entries.add(new dayliReportEntry("1", "08:00", "09:00", "60", "Kontrolle", "Kundentermin", "#ffffff", "5", "Hubermann", "protocol/5/a.pdf", "x", "notModified"));
        new dayliReportDataService().writeDayliReport(new dayliReport("20261214", "14-12-2026", "07:30", "", "0", "Aktiv",
                new ArrayList<>(Arrays.asList("1")), entries, 48120, 0, 0, 0, "emp1", true, false, null));

        // Daily reports are stored per employee under the report's own id, here 20261214.
        dayliReport back = read("daylireports/emp1/20261214").getValue(dayliReport.class);
        assertEquals(Boolean.TRUE, back.getClockIn());
        assertEquals(Boolean.FALSE, back.getClockOut());
        // The driver was passed as null, so it reads back as null, next to the explicit true and
        // false clock flags.
        assertNull(back.getDriver());
        assertEquals(48120, back.getKmStart());
        assertEquals("protocol/5/a.pdf", back.getReportEntries().get(1).getReportPath());
        assertEquals("Hubermann", back.getReportEntries().get(1).getCustomerName());
    }
}
