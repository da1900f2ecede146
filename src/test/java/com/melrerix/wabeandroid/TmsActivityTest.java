/*
 * Tests the alert badge on the main screen and the filtered alert list in TmsActivity. A
 * TmsDeviceServer is started before every test and stopped after it. The server is configured
 * through the tms.token and tms.devices system properties, which the @After method clears so a
 * refused token or an empty device file cannot affect the next test. The third test fills
 * globals.traplinkedTraps directly and opens TmsActivity on its own. Every list check goes through
 * rows, which forces a layout and reads three text views per attached row.
 */
package com.melrerix.wabeandroid;

import static com.melrerix.wabeandroid.CustomerMapActivityTest.await;
import static com.melrerix.wabeandroid.CustomerMapActivityTest.idle;
import static com.melrerix.wabeandroid.CustomerMapActivityTest.startMain;
import static com.melrerix.wabeandroid.CustomerMapActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.data.traplinked;
import com.melrerix.wabeandroid.helper.globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tmsserver.TmsDeviceServer;

/** J60: TMS device alerts, from the main screen with the device server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TmsActivityTest {
    private TmsDeviceServer server;

    @Before
    public void startServer() throws Exception {
        server = TmsDeviceServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("tms.token");
        System.clearProperty("tms.devices");
    }

    @Test
    public void J60_theBadgeCountsTheAlertingDevicesAndTheListShowsThemFilteredByLocation() throws Exception {
        // the request carries the tenant's token setting
        System.setProperty("tms.token", "tenant-token");
        // The app's stored token and the server's expected token hold the same value here; the
        // second test gives the server a different one.
        MainActivityTest.write("settings/traplinkedToken", "tenant-token");
        MainActivity main = startMain();
        Button goToTms = main.findViewById(R.id.button_main_goToTMS);
        // The button turning on marks the device response as handled, so the badge is read only
        // after that.
        await(goToTms::isEnabled);
        // stubs/tms-devices.json: 8 devices, 5 with an alert status
        assertEquals("5", ((TextView) main.findViewById(R.id.trap_badge)).getText().toString());

        goToTms.performClick();
        // started yields the intent the click launched, so TmsActivity is built with whatever
        // extras MainActivity put on it.
        Intent intent = started(main, TmsActivity.class);
        TmsActivity tms = Robolectric.buildActivity(TmsActivity.class, intent).setup().get();
        RecyclerView rv = tms.findViewById(R.id.recyclerViewTms_traps);
        // Only the five alerting devices appear, matching the badge count of 5; the two devices
        // without a location show the text "no location".
        assertEquals(List.of("TL-Küche-01|Küche|Ausgelöst", "TL-Lager-02|Lager|Batterie schwach",
                "TL-Keller-01|Keller|Starker Befall", "TL-Büro-01|no location|Instabile WLAN-Verbindung",
                "TL-Rampe-01|no location|Aktivitätsalarm"), rows(rv));
        ((SearchView) tms.findViewById(R.id.searchViewTmsTrap)).setQuery("lager", false);
        // "lager" matches "Lager", so the location filter ignores case and leaves one row.
        assertEquals(List.of("TL-Lager-02|Lager|Batterie schwach"), rows(rv));
    }

    @Test
    public void aRefusedRequestLeavesTheButtonOffAndAnEmptyListGivesTheNotice() throws Exception {
        System.setProperty("tms.token", "another-token");
        MainActivity refused = startMain();
        // await returns as soon as the server has counted the single request; the sleep and idle
        // then let the refused response reach the main thread before the button is checked.
        await(() -> server.requests() == 1);
        Thread.sleep(200);
        idle();
        assertFalse(((Button) refused.findViewById(R.id.button_main_goToTMS)).isEnabled());
        assertEquals("0", ((TextView) refused.findViewById(R.id.trap_badge)).getText().toString());

        // With the token cleared, the next start is not refused, and tms.devices points the server
        // at a file whose device array is empty.
        System.clearProperty("tms.token");
        File empty = File.createTempFile("devices", ".json");
        Files.writeString(empty.toPath(), "{\"devices\": []}");
        System.setProperty("tms.devices", empty.getPath());
        MainActivity main = startMain();
        Button goToTms = main.findViewById(R.id.button_main_goToTMS);
        await(goToTms::isEnabled);
        goToTms.performClick();
        // With no devices, the click only shows the notice toast and starts nothing, so started
        // returns null.
        assertEquals(main.getString(R.string.noTMSavailable), ShadowToast.getTextOfLatestToast());
        assertNull(started(main, TmsActivity.class));
    }

    /**
     * Removing the item animator and laying out at exactly 720 by 5000 px binds the rows
     * synchronously. Only attached children are read, so a list taller than 5000 px would be cut
     * short. Each row becomes id|location|status.
     */
    static List<String> rows(RecyclerView rv) {
        rv.setItemAnimator(null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.textview_FallenID_tms)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.location_tms)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.textview_trap_status_tms)).getText());
        }
        return rows;
    }

    @Test
    public void onlyAlertStatusesAreListedWithTheirTextAndTheSearchFiltersByLocation() {
        globals.traplinkedTraps = new ArrayList<>();
        String[] locations = {"Lager", "Küche", "Keller"};
        // Statuses 0 to 12 are spread over the three locations by status % 3; for example, status
        // 4 gives index 1, Küche.
        for (int status = 0; status <= 12; status++) {
            globals.traplinkedTraps.add(new traplinked("T" + status, "S" + status, 1, status, 50.0, "", 1,
                    false, false, 1, locations[status % 3]));
        }
        // T13 repeats status 3 with a null location, which is shown as "Kein Standort".
        globals.traplinkedTraps.add(new traplinked("T13", "S13", 1, 3, 50.0, "", 1, false, false, 1, null));
        TmsActivity activity = Robolectric.buildActivity(TmsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recyclerViewTms_traps);

        // Of statuses 0 to 12, only 2, 3, 4, 6, 8, 9, 10 and 11 are listed, each with its own
        // text, plus T13, making 9 rows.
        assertEquals(List.of("T2|Keller|Fehler", "T3|Lager|Ausgelöst", "T4|Küche|Batterie schwach",
                "T6|Lager|Instabile WLAN-Verbindung", "T8|Keller|Starker Befall", "T9|Lager|Fehlauslösung",
                "T10|Küche|Aktivitätsalarm", "T11|Keller|Aktivität kritisch", "T13|Kein Standort|Ausgelöst"), rows(rv));

        SearchView search = activity.findViewById(R.id.searchViewTmsTrap);
        // Upper-case "KELL" still matches Keller, leaving the three traps where status % 3 == 2.
        search.setQuery("KELL", false);
        assertEquals(List.of("T2|Keller|Fehler", "T8|Keller|Starker Befall", "T11|Keller|Aktivität kritisch"), rows(rv));
        // An empty query restores all 9 rows.
        search.setQuery("", false);
        assertEquals(9, rows(rv).size());
    }
}
