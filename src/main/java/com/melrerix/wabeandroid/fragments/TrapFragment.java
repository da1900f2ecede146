/*
 * Shows one customer's traps in a list that can be searched, sorted by name and then by the number
 * in the name, and opens TrapActivity with the trap's ID when a row is tapped. The customer ID
 * comes from the host activity's "CustomerID" intent extra. onCreateView fills the customer
 * through customerDataService, gets the trap list from trapDataService.LoadCustomerTrap, sorts it
 * with NameSorter and hands it to a new trapAdapter. The reload button's handler first reads
 * "traps/<customerID>" from Firebase, stores the result in globals.currentTrapList and
 * globals.originalCusTrapInfo, and then runs the same build steps. The adapter sits in a static
 * field so the search listener can reach whichever adapter was built last.
 */
package com.melrerix.wabeandroid.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.TrapActivity;
import com.melrerix.wabeandroid.adapter.trapAdapter;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapInfo;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.dataService.trapDataService;
import com.melrerix.wabeandroid.helper.globals;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TrapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TrapFragment extends Fragment implements trapAdapter.ItemClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so it is shared by every TrapFragment instance; each build of the list replaces it,
     * and the search listener filters whichever adapter was assigned last.
     */
    static trapAdapter adapterTrap;
    /**
     * Keeps this text as the ID when the host intent has no extras, so data lookups then run with
     * it as the key.
     */
    String customerID = "loading fail";
    /**
     * Replaced on every build with the list returned by trapDataService.LoadCustomerTrap, sorted
     * in place by NameSorter.
     */
    ArrayList<trap> customerTraps;
    /**
     * Filled from the arguments bundle in onCreate, but only when the fragment was made through
     * newInstance.
     */
    private String mParam1;
    private String mParam2;
    private ProgressDialog progressDialog;

    public TrapFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TrapFragment.
     */
    public static TrapFragment newInstance(String param1, String param2) {
        // The values go into the arguments bundle rather than fields, because Android keeps the
        // arguments when it recreates the fragment and calls the empty constructor.
        TrapFragment fragment = new TrapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trap, container, false);

        RecyclerView recyclerViewCustomerTrap;

        recyclerViewCustomerTrap = view.findViewById(R.id.recyclerViewCustomer_traps);
        recyclerViewCustomerTrap.setLayoutManager(new LinearLayoutManager(getActivity()));

        Button btnLoadRefresh = view.findViewById(R.id.floatingActionButton_trap_reload);
        // The reload button starts disabled and removed from the layout, so the list is first
        // built from the local data services below.
        btnLoadRefresh.setEnabled(false);
        btnLoadRefresh.setVisibility(View.GONE);
        SearchView sv = view.findViewById(R.id.searchViewCustomerTrap);
        sv.setQueryHint(getString(R.string.searchTrap));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling; the filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Skips filtering if no adapter has been built yet.
                if (TrapFragment.adapterTrap != null)
                    TrapFragment.adapterTrap.filter(s);

                return true;
            }
        });

        // Reads the extras of the host activity's intent, not this fragment's arguments.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            this.customerID = extras.getString("CustomerID");
        }

        btnLoadRefresh.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // The dialog is dismissed in both Firebase
                                                  // callbacks, so it closes whether the read succeeds
                                                  // or is cancelled.
                                                  progressDialog = ProgressDialog.show(getActivity(), getString(R.string.pleaseWait),
                                                          getString(R.string.loadingData));
                                                  // A single-value listener reads the node once and
                                                  // then detaches, so later database changes do not
                                                  // rebuild the list.
                                                  globals.currentDatabase.getReference("traps").child(customerID)
                                                          .addListenerForSingleValueEvent(new ValueEventListener() {
                                                              @Override
                                                              public void onDataChange(DataSnapshot dataSnapshot) {
                                                                  ArrayList<trap> traps = new ArrayList<>();

                                                                  // Each child of the customer's node is mapped onto a
                                                                  // trap object in the order Firebase returns the
                                                                  // children.
                                                                  for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                      trap t = child.getValue(trap.class);
                                                                      traps.add(t);
                                                                  }

                                                                  globals.currentTrapList = traps;

                                                                  // A non-empty global list is cleared in place, so
                                                                  // every holder of that reference sees it empty; a
                                                                  // null or empty list is replaced by a new one.
                                                                  if (globals.originalCusTrapInfo != null && !globals.originalCusTrapInfo.isEmpty()) {
                                                                      globals.originalCusTrapInfo.clear();
                                                                  } else {
                                                                      globals.originalCusTrapInfo = new ArrayList<>();
                                                                  }

                                                                  if (!traps.isEmpty()) {
                                                                      for (trap trapItem : traps) {
                                                                          String trapID = trapItem.getID();
                                                                          // Joins the decoy's name and type with one space; a
                                                                          // name "Box" and a type "A" give "Box A".
                                                                          String decoyNameType = trapItem.getDecoy().getName() + " " + trapItem.getDecoy().getType();

                                                                          globals.originalCusTrapInfo.add(new trapInfo(trapID, decoyNameType));
                                                                      }
                                                                  }

                                                                  // The same build steps as the first load at the end
                                                                  // of onCreateView, run again once the Firebase data
                                                                  // is stored.
                                                                  customerDataService cds = new customerDataService();
                                                                  cds.LoadFullCustomer(customerID, globals.currentCustomerList);

                                                                  customerTraps = new ArrayList<>();
                                                                  trapDataService service = new trapDataService();
                                                                  customerTraps = service.LoadCustomerTrap();
                                                                  customerTraps.sort(new NameSorter());
                                                                  adapterTrap = new trapAdapter(getActivity(), customerTraps);
                                                                  // TrapFragment.this is needed because a plain this
                                                                  // here would be the anonymous ValueEventListener.
                                                                  adapterTrap.setClickListener(TrapFragment.this);
                                                                  recyclerViewCustomerTrap.setAdapter(adapterTrap);

                                                                  progressDialog.dismiss();
                                                              }

                                                              @Override
                                                              public void onCancelled(DatabaseError databaseError) {
                                                                  progressDialog.dismiss();
                                                              }
                                                          });
                                              }
                                          }
        );

        // First build of the list when the view is created, before any reload.
        customerDataService cds = new customerDataService();
        cds.LoadFullCustomer(customerID, globals.currentCustomerList);

        customerTraps = new ArrayList<>();
        trapDataService service = new trapDataService();
        customerTraps = service.LoadCustomerTrap();
        customerTraps.sort(new NameSorter());
        adapterTrap = new trapAdapter(getActivity(), customerTraps);
        adapterTrap.setClickListener(this);
        recyclerViewCustomerTrap.setAdapter(adapterTrap);

        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter maps the row position to a trap ID, so the lookup works against whatever
        // list the adapter currently shows.
        String trapID = adapterTrap.getTrapID(position);

        Intent intent = new Intent(getActivity(), TrapActivity.class);
        intent.putExtra("TrapID", trapID);
        startActivity(intent);
    }

    /**
     * Orders traps by name with all digits removed, then by those digits read as one number. "Box
     * 9" and "Box 10" both become "Box", and 9 is less than 10, so "Box 9" comes first. Digits are
     * joined across the whole name, so "A1B2" compares as "AB" with the number 12.
     */
    public class NameSorter implements Comparator<trap> {

        @Override
        public int compare(trap o1, trap o2) {
            String trap1 = o1.getTrapName();
            String trap2 = o2.getTrapName();

            // Trim removes the space left where the digits were, so "Box 9" and "Box9" both
            // compare as "Box".
            String numberBefore1 = trap1.replaceAll("\\d", "").trim();
            String numberBefore2 = trap2.replaceAll("\\d", "").trim();

            // names without digits count as number 0; the joined digits may have any length
            String digits1 = trap1.replaceAll("\\D", "");
            String digits2 = trap2.replaceAll("\\D", "");
            BigInteger number1 = new BigInteger(digits1.isEmpty() ? "0" : digits1);
            BigInteger number2 = new BigInteger(digits2.isEmpty() ? "0" : digits2);

            // String.compareTo compares character codes, so uppercase letters sort before
            // lowercase ones.
            int result = numberBefore1.compareTo(numberBefore2);
            if (result == 0) {
                return number1.compareTo(number2);
            }
            return result;
        }
    }
}
