/*
 * Shows a customer's actions in a RecyclerView and lets the user add new ones through a dialog
 * during an active meeting. The list starts as a copy of globals.currentActionLists. Each saved
 * action is written through actionDataService, then appended to that global list and to the
 * fragment's own list before the adapter is refreshed and the activity's badge is set to the
 * number of "Offen" actions. The host must be an ActiveMeetingActivity, since its
 * getFinishWithHT() decides whether adding is allowed and it receives the badge count. Other code
 * reaches the last fragment that created its view through GetInstance() and reads isNewAction()
 * and getActionsFinal().
 */
package com.melrerix.wabeandroid.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melrerix.wabeandroid.ActiveMeetingActivity;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.adapter.actionAdapter;
import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.dataService.actionDataService;
import com.melrerix.wabeandroid.helper.globals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ActionsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActionsFragment extends Fragment implements actionAdapter.ItemClickListener {
    /**
     * Bundle keys that newInstance and onCreate must agree on.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Actions shown by the adapter; created and filled in onCreateView and extended on each save,
     * so it is null until the view is first created.
     */
    ArrayList<action> customerActions;

    /**
     * Becomes true after the first successful save and is not reset in this class; read through
     * isNewAction().
     */
    boolean newAction = false;

    private String mParam1;
    private String mParam2;
    private String TextAction = "";
    /**
     * Static, so it holds the adapter of the most recently created view, shared by every instance.
     */
    static actionAdapter adapterActions;
    /**
     * Set in onCreateView, so GetInstance returns null until a view has been created and
     * afterwards the fragment that created the latest one.
     */
    private static ActionsFragment instance;

    /**
     * Keeps this default when the activity's intent has no extras; if extras exist without a
     * "CustomerID" key, getString gives null instead. The value is stored in each new action.
     */
    String customerID = "loading fail";


    public ActionsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ActionsFragment.
     */
    public static ActionsFragment newInstance(String param1, String param2) {
        ActionsFragment fragment = new ActionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_actions, container, false);
        Bundle b = getActivity().getIntent().getExtras();
        if(b != null)
            customerID =b.getString("CustomerID");
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_activeMeeting_showActions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        actionDataService actionDataService = new actionDataService();
        FloatingActionButton addActions = view.findViewById(R.id.floatingActionButton_activeMeeting_addAction);
        globals.currentLocalStore.actionsDao();
        customerActions = new ArrayList<>();

        // Copies the global entries instead of sharing the list, so the save handler must add a
        // new action to both lists; a null global leaves this list empty.
        if(globals.currentActionLists!=null) {
            customerActions.addAll(globals.currentActionLists);
        }
        adapterActions = new actionAdapter(getActivity(),customerActions);
        adapterActions.setClickListener(this);

        recyclerView.setAdapter(adapterActions);

        addActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host activity to be an ActiveMeetingActivity; when
                // getFinishWithHT() returns true no dialog opens and only a short toast appears.
                if(!((ActiveMeetingActivity)getActivity()).getFinishWithHT()){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LinearLayout l = new LinearLayout(getActivity());
                l.setOrientation(l.VERTICAL);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 25 left and right, 20 top and 7 bottom, applied to both
                // the label and the text field.
                lp.setMargins(25, 20, 25, 7);

                final EditText inputTextAction = new EditText(getActivity());
                inputTextAction.setInputType(InputType.TYPE_CLASS_TEXT);
                inputTextAction.setGravity(Gravity.CENTER);
                inputTextAction.setSingleLine(false);
                inputTextAction.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.background, null));
                // setHeight takes pixels, giving a 500 px tall field that can wrap over several
                // lines.
                inputTextAction.setHeight(500);

                TextView b = new TextView(getActivity());
                b.setText(getString(R.string.addAction) + ":" );
                b.setTextSize(18);

                l.addView(b, lp);
                l.addView(inputTextAction, lp);


                builder.setView(l);
                builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Date stamp of the new action: two-digit day, two-digit month and
                        // four-digit year joined by hyphens, in the device's default time zone.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                        Date date = new Date();
                        String dateStr = formatter.format(date);
                        TextAction = inputTextAction.getText().toString();
                        ArrayList<Integer> ids = new ArrayList<>();
                        int i = 0;
                        int newID = 0;

                        // Seeding 0 means the search below never returns 0, so the first action
                        // gets ID 1. Each existing getId is parsed with Integer.parseInt, so each
                        // must be a decimal integer string.
                        ids.add(0);
                        if(globals.currentActionLists != null && globals.currentActionLists.size() != 0)
                        {
                            for(int a =0; a<globals.currentActionLists.size();a++){
                                ids.add(Integer.parseInt(globals.currentActionLists.get(a).getId()));
                            }
                        }

                        // pick the lowest id not yet in use
                        while ( i<ids.size() ){
                                // Example: existing IDs "1" and "3" give ids [0,1,3]; candidates 0
                                // and 1 are taken and 2 is free, so the loop breaks with 2. With
                                // "1" and "2", every candidate from 0 to 2 is taken, i reaches 3
                                // and the loop ends with 3. At most ids.size() candidates are
                                // checked, so the result never exceeds the list size.
                                if (!ids.contains(newID)){
                                    break;
                                }
                                else
                                {
                                    i++;
                                    newID++;
                                }
                        }

                        String newID_str = String.valueOf(newID);
                        // Every new action starts with status "Offen", the status counted for the
                        // badge below.
                        action newAction = new action(newID_str,TextAction,"Offen",dateStr,customerID);

                        try
                        {
                            // The steps after writeAction run only if it returns without throwing;
                            // an exception skips the list updates and badge and shows the error
                            // toast instead.
                            actionDataService.writeAction(newAction);
                            Toast.makeText(getActivity(), R.string.actionSaved, Toast.LENGTH_LONG).show();
                            // The global list is null when no actions were loaded for the customer.
                            if(globals.currentActionLists == null) {
                                globals.currentActionLists = new ArrayList<>();
                            }
                            // The global list is the one the ID search scans on the next save, so
                            // adding here keeps the next ID from colliding with this one.
                            globals.currentActionLists.add(newAction);
                            customerActions.add(newAction);
                            // Without this refresh the new row would not appear, since the adapter
                            // is only told about the change here.
                            adapterActions.notifyDataSetChanged();
                            ActionsFragment.this.newAction = true;
                            // Recounts the whole list rather than adding one, so the badge matches
                            // the data; e.g. two open actions, one with another status, plus the
                            // new one give 3.
                            int count = 0;
                            if(customerActions != null){
                                for (action acti : customerActions ) {
                                    if(acti.getStatus().equals("Offen"))
                                    {
                                        count++;
                                    }
                                }
                            }
                            ((ActiveMeetingActivity)getActivity()).setActionBadge(count);

                        }catch(Exception ex){
                            Toast.makeText(getActivity(), R.string.errorWhileSaving, Toast.LENGTH_LONG).show();

                        }

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        }
                });
                builder.show();
            }
            else
            {
                Toast.makeText(getActivity(), R.string.notPossibleWithBD, Toast.LENGTH_SHORT).show();
            }
            }
        });

        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
    }
    /**
     * True once this instance has saved at least one action.
     */
    public boolean isNewAction(){
            return newAction;
    }
    /**
     * Returns the field itself, not a copy, so callers see later additions; null before
     * onCreateView has run.
     */
    public ArrayList<action> getActionsFinal(){
        return customerActions;
    }
    public static  ActionsFragment GetInstance(){
        return instance;
    }
}
