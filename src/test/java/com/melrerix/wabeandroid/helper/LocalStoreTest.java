/*
 * Checks the two local stores a visit uses. The Room DAOs keep each visit tab's text rows per
 * customer, listed in insertion order and deleted by position. trapDB keeps keys prefixed with the
 * customer id, such as a starting flag and the trap list. The first test fills both stores for
 * customers 7 and 8, and LocalStoreHelper.deleteLocalMeetingData("7") must remove only customer
 * 7's data from each. The second test writes a trap list through one trapDB and reads it through a
 * new one.
 */
package com.melrerix.wabeandroid.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.helper.db.BekaempfungEntity;
import com.melrerix.wabeandroid.helper.db.BesprechungEntity;
import com.melrerix.wabeandroid.helper.db.DeliveryEntity;
import com.melrerix.wabeandroid.helper.db.LocalStore;
import com.melrerix.wabeandroid.helper.db.SonstigesEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** The local meeting store: Room tables of the visit tabs and the trapDB key/value cache. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void visitEntriesAreListedDeletedByPositionAndDiscardedPerCustomer() {
        // getDbInstance hands back a shared instance, so rows written by other tests in the same
        // process stay visible until they are deleted.
        LocalStore store = LocalStore.getDbInstance(context);
        store.bekaempfungDao().insert(new BekaempfungEntity("7", "a"), new BekaempfungEntity("7", "b"));
        store.bekaempfungDao().insert(new BekaempfungEntity("7", "c"));
        store.besprechungDao().insert(new BesprechungEntity("7", "talk"));
        store.deliveryDao().insert(new DeliveryEntity("7", "box"));
        store.sonstigesDao().insert(new SonstigesEntity("7", "gate"));
        // getAllText returns one customer's texts in insertion order, across separate insert
        // calls.
        assertEquals(Arrays.asList("a", "b", "c"), store.bekaempfungDao().getAllText("7"));
        SonstigesEntity other = store.sonstigesDao().getAll().get(0);
        assertEquals("7", other.customerid);
        assertEquals("gate", other.sonstigestext);

        // deleteByPosition takes a zero-based index into the listed rows: position 1 of a, b, c
        // removes b.
        store.bekaempfungDao().deleteByPosition(1);
        assertEquals(Arrays.asList("a", "c"), store.bekaempfungDao().getAllText("7"));
        store.deliveryDao().deleteByPosition(0);
        assertEquals(Collections.emptyList(), store.deliveryDao().getAllText("7"));

        store.bekaempfungDao().insert(new BekaempfungEntity("8", "other"));
        store.besprechungDao().insert(new BesprechungEntity("8", "other"));
        trapDB db = new trapDB(context);
        db.putString("7startingFlag", "startingFlag");
        // trapDB keys carry the customer id as a prefix, which is how the per-customer delete
        // finds them.
        db.putListObject("7trapList", new ArrayList<>(Collections.singletonList(new trap())));

        // Clears customer 7's rows from the tables and its prefixed trapDB keys, and leaves
        // customer 8's rows in place.
        LocalStoreHelper.deleteLocalMeetingData("7", context);

        assertTrue(store.bekaempfungDao().getAllText("7").isEmpty());
        assertTrue(store.besprechungDao().getAllText("7").isEmpty());
        assertEquals(Collections.singletonList("other"), store.bekaempfungDao().getAllText("8"));
        assertEquals(Collections.singletonList("other"), store.besprechungDao().getAllText("8"));
        assertFalse(db.objectExists("7startingFlag"));
        // A cleared list key reads back as an empty list, not null.
        assertTrue(db.getListObject("7trapList", trap.class).isEmpty());
        LocalStoreHelper.deleteLocalMeetingData("8", context); // the store is process-wide
    }

    @Test
    public void trapListSurvivesANewStoreWithSessionState() {
        customer cus = new customer();
        cus.setId("7");
        trap t = new trap("Box1", "Maus", cus, "#FF8000", null, "3", "", null, "Aktiv", "0",
                new Date(1000), new Date(2000), "01-01-2026", "1", "2", "0", "Keller");
        // Finish time and selection are set because this cache keeps them, unlike the database
        // node that trapDataService writes.
        t.setFinishTime("10:15");
        t.setSelected(true);
        ArrayList<trap> traps = new ArrayList<>();
        traps.add(t);
        new trapDB(context).putListObject("7trapList", traps);

        // A fresh trapDB reads the key, so the list comes from storage rather than the writing
        // instance. Elements come back as Object and need a cast.
        ArrayList<Object> back = new trapDB(context).getListObject("7trapList", trap.class);

        assertEquals(1, back.size());
        trap r = (trap) back.get(0);
        assertEquals("Box1", r.getTrapName());
        assertEquals("7", r.getcustomerID());
        assertEquals("10:15", r.getFinishTime());
        assertTrue(r.isSelected());
        assertEquals(new Date(2000), r.getInstall());
    }
}
