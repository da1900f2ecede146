/*
 * Prepares a meeting for the customer in the "CustomerID" extra by letting the user pick the
 * attending employees before ActiveMeetingActivity starts. Names move between two lists.
 * empListDialog holds the names still offered in the add dialog, and empListToString holds the
 * chosen names shown in the ListView. The add dialog moves a name into the chosen list, and a
 * confirmed long press moves it back. If trapDB holds the starting flag written by
 * ActiveMeetingActivity, the start button is disabled and the restore button, which replays the
 * start click, is enabled.
 */
package com.melrerix.wabeandroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.helper.trapDB;

import java.util.ArrayList;

/**
 * Used to prepare a meeting and choose the attending employees
 */
public class MeetingActivity extends AppCompatActivity {


    ListView listView;

    /**
     * Chosen attendee names. The ListView adapter wraps this list, and starting the meeting hands
     * this same list object to globals.
     */
    ArrayList<String> empListToString = new ArrayList<>();

    ArrayList<employee> empList;

    /**
     * Names still available to add, each built as "firstname lastname" from empList.
     */
    ArrayList<String> empListDialog = new ArrayList<>();

    String customerID = "loading fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        Button restoreMeeting = findViewById(R.id.button_meeting_restore);
        restoreMeeting.setEnabled(false);
        Button startMeeting = findViewById(R.id.button_meeting_startActiveMeeting);
        Button meetingHistory = findViewById(R.id.button_meeting_history);
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            customerID = extras.getString("CustomerID");
            // Makes sure a shared customer object exists and carries this ID for the screens that
            // follow.
            if(globals.currentCustomer == null)
                globals.currentCustomer = new customer();
            globals.currentCustomer.setId(customerID);
        }

        listView = findViewById(R.id.listview_addEmployee);

        Button addEmployee = findViewById(R.id.button_addEmployee);

        if(globals.isUserSelfMonitoring){
            // Self-monitoring users get no add button, so for them the attendee list stays empty.
            addEmployee.setVisibility(View.GONE);
        }

        empList = new ArrayList<>();
        empList.addAll(globals.currentEmployeeList);
        // The current user is removed from the copy, so the add dialog offers only other
        // employees; the removal relies on employee equality.
        empList.remove(globals.currentUser);

        empListDialog = new ArrayList<>();

        for (int i = 0; i < empList.size(); i++) {
            empListDialog.add(empList.get(i).getFirstname() + " " + empList.get(i).getLastname());
        }

        ArrayAdapter<String> adapter;

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item, empListToString);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: //YES
                                // Moves the long-pressed name back to the available list so it can
                                // be added again, then refreshes the adapter after the list
                                // change.
                                empListDialog.add(empListToString.get(pos));
                                empListToString.remove(pos);

                                adapter.notifyDataSetChanged();

                                break;
                            case DialogInterface.BUTTON_NEGATIVE: //CANCEL
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(MeetingActivity.this);
                builder.setMessage(R.string.meetingRemoveEmpFromList).setPositiveButton(R.string.yes, dialogClickListener)
                        .setNegativeButton(R.string.no, dialogClickListener).show();
                return true;
            }
        });

        meetingHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingActivity.this, MeetingHistoryActivity.class);
                intent.putExtra("CustomerID",customerID);
                startActivity(intent);
            }
        });

        addEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(MeetingActivity.this);
                builderSingle.setTitle(getString(R.string.tvaddempdialog) + ":");

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(MeetingActivity.this, android.R.layout.select_dialog_multichoice, empListDialog);


                builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The tapped name moves from the available list into the attendee list.
                        // List.remove drops the first equal string, so two employees with the same
                        // full name are treated as interchangeable entries.
                        empListToString.add(arrayAdapter.getItem(which));
                        empListDialog.remove(arrayAdapter.getItem(which));

                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                builderSingle.show();
            }
        });


        trapDB db = new trapDB(this);

        // The flag key is the customer ID followed by "startingFlag", the same key that
        // ActiveMeetingActivity writes in onCreate.
        if(db.objectExists(customerID + "startingFlag")){
            startMeeting.setEnabled(false);
            restoreMeeting.setEnabled(true);
        }

        startMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is stored by reference, so later changes to empListToString on this
                // screen are visible through globals.
                globals.additionalUserListMeeting = empListToString;
                Intent intent = new Intent(MeetingActivity.this, ActiveMeetingActivity.class);
                intent.putExtra("CustomerID", customerID);
                startActivity(intent);
            }
        });

        restoreMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring uses the same path as starting, because ActiveMeetingActivity finds
                // the stored start time and reuses it.
                startMeeting.callOnClick();
            }
        });
    }

}
