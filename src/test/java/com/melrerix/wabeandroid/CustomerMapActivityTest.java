/*
 * Robolectric tests that drive the customer map the way a user reaches it. The demo technician
 * signs in through LoginActivity, and each recorded start intent is replayed to build the next
 * screen: MainActivity, then CustomerMapActivity from the route button. Pins are found by scanning
 * the map's overlays for Marker instances and matching their ids. Saved coordinates are read back
 * from the database with a single-value listener. Work that finishes off the main thread is waited
 * for by polling with await, which idles the main looper on each pass. Each test runs against its
 * own TmsDeviceServer, and no active network is reported, so osmdroid fetches no tiles.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.helper.globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tmsserver.TmsDeviceServer;

/** J58, J59: the customer map, from the main screen with the demo data. */
@RunWith(RobolectricTestRunner.class)
public class CustomerMapActivityTest {

    /**
     * Runs every task queued on the main looper, so posted callbacks, dialog shows and database
     * deliveries land before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background work: AsyncTask, HTTP thread). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before sleeping, so a condition that already holds returns at once.
        // Otherwise it makes at most 100 passes of 50 ms, about five seconds, and idles on each
        // pass so results posted back from other threads get delivered.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checks once more after the loop, so a timeout fails the test here instead of letting it
        // go on with stale state.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** From the launcher: the demo technician signs in, and the main screen opens. */
    static MainActivity startMain() {
        // The signed-in user is static state, so it is cleared first; otherwise a user left from
        // an earlier test could change what the login screen does.
        globals.currentLoginUser = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("max.mustermann@wabe-demo.example");
        ((EditText) login.findViewById(R.id.login_password)).setText("demo1234");
        login.findViewById(R.id.button_login_signIn).performClick();
        idle();
        // Robolectric only records started activities, so MainActivity is built from the intent
        // the login screen recorded, which keeps any extras set at sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup().get();
        idle();
        return main;
    }

    /**
     * One server per test, created before each test and stopped after it.
     */
    private TmsDeviceServer tms;

    @Before
    public void startTmsServer() throws Exception {
        tms = TmsDeviceServer.start();
    }

    @After
    public void stopTmsServer() {
        tms.stop();
    }

    /** The next started activity of that class; others the screens start (daily report, permission requests) are skipped. */
    static Intent started(Activity from, Class<?> target) {
        // Each getNextStartedActivity call consumes one recorded intent, so non-matching intents
        // before the match are dropped for good. A later call for the same target finds only a
        // later start. Returns null once the queue is empty.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            // Intents without a component are skipped instead of failing on a null class name.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                return i;
            }
        }
        return null;
    }

    @Before
    public void noNetworkForTiles() {
        // osmdroid downloads no tiles without a network; the pins don't need them.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    static CustomerMapActivity openMap(boolean granted) {
        // Permissions must be granted before the map activity is built so that its creation sees
        // them. With false, nothing is granted and the permission-request path runs.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        MainActivity main = startMain();
        main.findViewById(R.id.button_main_route).performClick();
        Intent intent = started(main, CustomerMapActivity.class);
        // Fails fast here if the route button did not start the map, instead of failing later on a
        // null intent.
        assertNotNull(intent);
        return Robolectric.buildActivity(CustomerMapActivity.class, intent).setup().get();
    }

    static List<Marker> pins(CustomerMapActivity map) {
        List<Marker> pins = new ArrayList<>();
        // Only Marker overlays count as pins, and they keep the map's overlay order. Customer pins
        // carry the customer id, and the temporary pin carries "longPressMarker".
        for (Overlay o : ((MapView) map.findViewById(R.id.map)).getOverlays()) {
            if (o instanceof Marker) {
                pins.add((Marker) o);
            }
        }
        return pins;
    }

    static Marker pin(CustomerMapActivity map, String id) {
        for (Marker m : pins(map)) {
            if (m.getId().equals(id)) {
                return m;
            }
        }
        // Null when no pin has the id, which the tests use to assert that a pin was removed.
        return null;
    }

    static Map<String, Object> stored(String customerId) throws InterruptedException {
        // A final list serves as a holder, because the anonymous listener cannot assign a local;
        // await polls until the callback fills it.
        List<customer> read = new ArrayList<>();
        // onCancelled adds nothing, so a cancelled read makes await time out.
        globals.currentDatabase.getReference("customers/" + customerId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read.add(snapshot.getValue(customer.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        await(() -> !read.isEmpty());
        // Boxed doubles in a Map compare exactly, so the stored coordinates must equal the
        // expected literals, with no tolerance.
        return Map.of("lat", read.get(0).getLatitude(), "lon", read.get(0).getLongitude());
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static AlertDialog openAddressErrors(CustomerMapActivity map) {
        map.findViewById(R.id.floatingActionButton_errosAddress).performClick();
        idle();
        // The error button shows a dialog, and getLatestDialog returns the most recently created
        // one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void J58_aPinPerKnownAddressColouredByStatusAndTheUnknownListed() throws Exception {
        CustomerMapActivity map = openMap(true);
        // customer 3 has no coordinates: geocoded from the address table and saved; 4 isn't in it; 5 is inactive
        await(() -> pins(map).size() == 3);
        assertEquals(List.of("1", "2", "3"), pins(map).stream().map(Marker::getId).sorted().toList());
        assertEquals(48.7640, pin(map, "3").getPosition().getLatitude(), 1e-9);
        assertEquals(Map.of("lat", 48.7640, "lon", 11.4255), stored("3"));

        // Maps each maintenance-status colour string to the pin drawable expected for it.
        Map<String, Integer> icons = Map.of("#eb4034", R.drawable.cuspin_red, "#ed7428", R.drawable.cuspin_orange,
                "#ebe710", R.drawable.cuspin_yellow, "#008f18", R.drawable.cuspin_green);
        for (customer cus : globals.currentCustomerList) {
            Marker m = pin(map, cus.getId());
            if (m != null) { // the pin icon follows the customer's maintenance status colour
                // The shadow records which drawable resource the icon was created from, so the
                // check compares resource ids and not bitmaps.
                assertEquals(cus.getName(), (int) icons.get(cus.getSortIntervalColor()), shadowOf(m.getIcon()).getCreatedFromResId());
                assertEquals(cus.getSortIntervalText(), m.getSubDescription());
            }
        }

        FloatingActionButton errors = map.findViewById(R.id.floatingActionButton_errosAddress);
        // The button tint is compared as an ARGB int.
        assertEquals(0xFFFC0303, errors.getBackgroundTintList().getDefaultColor());
        AlertDialog list = openAddressErrors(map);
        assertEquals("1 Adressen wurden nicht gefunden", title(list));
        // The one customer not found is listed as "id) name".
        assertEquals("4) Metzgerei Oberhuber", list.getListView().getAdapter().getItem(0));
    }

    @Test
    public void J59_aPinPlacedForAnUnknownAddressIsSavedToTheCustomer() throws Exception {
        CustomerMapActivity map = openMap(true);
        await(() -> pins(map).size() == 3);
        AlertDialog list = openAddressErrors(map);
        ListView items = list.getListView();
        // Clicks with the adapter's own view for row 0 to simulate tapping the first listed
        // customer.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        idle();
        assertEquals("Lange auf die Karte drücken, um den Pin zu setzen", ShadowToast.getTextOfLatestToast());
        assertEquals("Metzgerei Oberhuber", ((TextView) map.findViewById(R.id.textView_selectedCusInfo)).getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_cusMapView_save_cancel).getVisibility());

        map.findViewById(R.id.button_mapview_save).performClick();
        // Saving before any pin has been placed only shows a toast.
        assertEquals("Bitte zuerst einen Pin auf der Karte setzen", ShadowToast.getTextOfLatestToast());

        // longPressHelper is called directly with a GeoPoint instead of synthesizing a long-press
        // gesture on the map.
        map.longPressHelper(new GeoPoint(48.50, 12.10));
        map.longPressHelper(new GeoPoint(48.5361, 12.1521)); // a second press moves the same pin
        assertEquals(1, pins(map).stream().filter(m -> m.getId().equals("longPressMarker")).count());
        map.findViewById(R.id.button_mapview_save).performClick();
        idle();

        assertEquals("Neue Position des Kunden gespeichert", ShadowToast.getTextOfLatestToast());
        assertEquals(Map.of("lat", 48.5361, "lon", 12.1521), stored("4"));
        assertEquals(new GeoPoint(48.5361, 12.1521), pin(map, "4").getPosition());
        assertEquals(null, pin(map, "longPressMarker"));
        assertEquals(View.GONE, map.findViewById(R.id.ll_cusMapView_save_cancel).getVisibility());
        // Reopening the list shows the count dropping from 1 to 0 after the save.
        assertEquals("0 Adressen wurden nicht gefunden", title(openAddressErrors(map)));

        // moving the same pin again from its dialog leaves no temporary pin behind
        Marker moved = pin(map, "4");
        // Marker keeps its click listener in the private field mOnMarkerClickListener; invoking it
        // by reflection opens the pin's dialog without any hit-testing.
        ReflectionHelpers.<Marker.OnMarkerClickListener>getField(moved, "mOnMarkerClickListener").onMarkerClick(moved, map.findViewById(R.id.map));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        map.longPressHelper(new GeoPoint(48.5372, 12.1531));
        map.findViewById(R.id.button_mapview_save).performClick();
        idle();
        assertEquals(null, pin(map, "longPressMarker"));
        assertEquals(new GeoPoint(48.5372, 12.1531), pin(map, "4").getPosition());
    }

    @Test
    public void movePinFromATappedPinWithAddressSearch() throws Exception {
        CustomerMapActivity map = openMap(true);
        await(() -> pins(map).size() == 3);
        MapView mapView = map.findViewById(R.id.map);
        // Zoom, centre, measure, layout and a draw give the map a valid projection, so toPixels
        // can turn the pin's position into screen pixels.
        mapView.getController().setZoom(9.0);
        mapView.getController().setCenter(pin(map, "1").getPosition());
        mapView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 720, 1000);
        mapView.draw(new Canvas(Bitmap.createBitmap(720, 1000, Bitmap.Config.ARGB_8888)));
        Point at = mapView.getProjection().toPixels(pin(map, "1").getPosition(), null);
        long t = SystemClock.uptimeMillis();
        // The tap goes a few pixels above the pin's projected point, as a confirmed single tap to
        // the marker itself.
        pin(map, "1").onSingleTapConfirmed(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x, at.y - 5, 0), mapView);
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pin verschieben", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!dialog.isShowing());
        assertEquals("Bäckerei Hubermann", ((TextView) map.findViewById(R.id.textView_selectedCusInfo)).getText().toString());

        EditText search = map.findViewById(R.id.textView_searchtext_mapview);
        View go = map.findViewById(R.id.searchbutton_mapview);
        go.performClick();
        // An empty search field only shows a toast.
        assertEquals("Bitte eine Adresse eingeben", ShadowToast.getTextOfLatestToast());
        search.setText("Unbekannte Gasse 1, Nirgendwo");
        go.performClick();
        // Geocoding runs off the main thread, so the test polls for the not-found toast.
        await(() -> "Adresse wurde nicht gefunden".equals(ShadowToast.getTextOfLatestToast()));
        search.setText("Maximilianstraße 48, Augsburg");
        go.performClick();
        // A found address recentres the map, to within 1e-5 degrees, and zooms to level 19.
        await(() -> Math.abs(mapView.getMapCenter().getLatitude() - 48.3665) < 1e-5);
        assertEquals(19.0, mapView.getZoomLevelDouble(), 1e-9);

        map.longPressHelper(new GeoPoint(48.3666, 10.8991));
        // Cancel discards the temporary pin, and customer 1's stored coordinates stay unchanged.
        map.findViewById(R.id.button_mapview_cancel).performClick();
        assertEquals(null, pin(map, "longPressMarker"));
        assertEquals(Map.of("lat", 48.1351, "lon", 11.572), stored("1"));
    }

    @Test
    public void withoutLocationPermissionNothingButAskingWorks() {
        CustomerMapActivity map = openMap(false);
        // Without location permission, no pins are loaded.
        assertEquals(0, pins(map).size());
        map.findViewById(R.id.floatingActionButton_getMyLocation).performClick();
        assertEquals("Ohne Standortberechtigung nicht möglich", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(map).getLastRequestedPermission());

        // Request code 1 is passed straight into the result callback to simulate the user denying
        // the permission.
        map.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Berechtigung wirklich verweigern?", title(ask));
        // Confirming the refusal leaves the map and starts MainActivity.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(started(map, MainActivity.class));
    }
}
