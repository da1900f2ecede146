package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.data.traplinked;
import com.melrerix.wabeandroid.helper.globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TmsActivityTest {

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
        for (int status = 0; status <= 12; status++) {
            globals.traplinkedTraps.add(new traplinked("T" + status, "S" + status, 1, status, 50.0, "", 1,
                    false, false, 1, locations[status % 3]));
        }
        TmsActivity activity = Robolectric.buildActivity(TmsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recyclerViewTms_traps);

        assertEquals(List.of("T2|Keller|Fehler", "T3|Lager|Ausgelöst", "T4|Küche|Batterie schwach",
                "T6|Lager|Instabile WLAN-Verbindung", "T8|Keller|Starker Befall", "T9|Lager|Fehlauslösung",
                "T10|Küche|Aktivitätsalarm", "T11|Keller|Aktivität kritisch"), rows(rv));

        SearchView search = activity.findViewById(R.id.searchViewTmsTrap);
        search.setQuery("KELL", false);
        assertEquals(List.of("T2|Keller|Fehler", "T8|Keller|Starker Befall", "T11|Keller|Aktivität kritisch"), rows(rv));
        search.setQuery("", false);
        assertEquals(8, rows(rv).size());
    }
}
