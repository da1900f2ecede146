package com.melrerix.wabeandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrerix.wabeandroid.adapter.tmsAdapter;
import com.melrerix.wabeandroid.data.traplinked;
import com.melrerix.wabeandroid.helper.globals;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * TmsActivity displays an activity containing a list of all available traps which are linked by TMS
 */
public class TmsActivity extends AppCompatActivity implements tmsAdapter.ItemClickListener {

    ArrayList<traplinked> tmsTraps;
    String customerID = "loading fail";
    /**
     * Built in onCreate for this activity instance.
     */
    tmsAdapter adapterTrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tms);

        //Get & set the recycler list view
        RecyclerView recyclerView = findViewById(R.id.recyclerViewTms_traps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Button fab = findViewById(R.id.floatingActionButton_trap_reload_tms);

        //Initialize search view by creating a query hint
        SearchView searchView = findViewById(R.id.searchViewTmsTrap);
        searchView.setQueryHint(getString(R.string.searchTrap));

        //Call the filter method when the text from the search view has changed
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView handle submit itself. Filtering already
                // happens while typing.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String searchText) {
                // Text changes arriving before the adapter exists are ignored.
                if (adapterTrap != null) {
                    adapterTrap.filter(searchText);
                }
                // True marks the change as handled.
                return true;
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        tmsTraps = new ArrayList<>();

        //Get the trap-links from global data and add all to the new arraylist, which are linked to TMS
        for (traplinked elem : globals.traplinkedTraps){
            // Only links with one of these status values are listed. Any other status, including a
            // new one, is left out.
            if (elem.getStatus() == 2 || elem.getStatus() == 3 || elem.getStatus() == 4 || elem.getStatus() == 6 || elem.getStatus() == 8 || elem.getStatus() == 9 || elem.getStatus() == 11 || elem.getStatus() == 10) {
                tmsTraps.add(elem);
            }
        }

        // set up the RecyclerView
        adapterTrap = new tmsAdapter(this, tmsTraps);
        adapterTrap.setClickListener(this);
        recyclerView.setAdapter(adapterTrap);
    }

    /**
     * Compares b against a, giving descending, case-insensitive name order. For example, "beta"
     * comes before "Alpha".
     */
    public class NameSorter implements Comparator<traplinked> {
        public int compare(traplinked a,traplinked b) {
            return b.getName().compareToIgnoreCase(a.getName());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
