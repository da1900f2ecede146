/*
 * Runs an ongoing meeting for the customer named in the "CustomerID" extra, on a screen whose tabs
 * switch the pages of a ViewPager2. onCreate marks the meeting as started in trapDB and shows the
 * start date and time in the header. On the first visit it stores the current moment as the start;
 * on later visits it restores the stored start from the local database. Listeners on the tabs and
 * the pager keep them in step. Deleting the meeting, which the back button also triggers, wipes
 * the local meeting data, resets shared state in globals and returns to MainActivity.
 */
package com.melrerix.wabeandroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melrerix.wabeandroid.adapter.MeetingStateAdapter;
import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.fragments.MonitoringFragment;
import com.melrerix.wabeandroid.helper.LocalStoreHelper;
import com.melrerix.wabeandroid.helper.db.MeetingDateTimeDao;
import com.melrerix.wabeandroid.helper.db.MeetingDateTimeEntity;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.helper.trapDB;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * ActiveMeeetingActivity activity with a TAB based structure
 */
public class ActiveMeetingActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager2 viewPager;
    ImageButton deleteMeeting;
    TextView startingTime;
    TextView startingDate;
    TextView meetingName;
    String meetingStartingDate = "";
    String meetingStaringTime = "";
    /**
     * Parsed start moment. onCreate sets it to the current time and replaces it only when a stored
     * start parses without error.
     */
    Date meetingStarting;


    /**
     * Kept when the activity starts without extras, so the trapDB key and the database lookup
     * below then use this literal.
     */
    String customerID = "loading fail";
    /**
     * Other code reads and writes this flag through getFinishWithHT and setFinishWithHT; deleting
     * the meeting resets it to false.
     */
    Boolean finishWithHT = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_meeting);
        tabLayout = findViewById(R.id.tabLayout_active_meeting);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayout.getTabAt(4).getOrCreateBadge().setNumber(1);

        // Counts actions whose status equals "Offen", and tab index 4 shows the count as its
        // badge. A null list gives a count of zero; setActionBadge applies the same colour rule
        // later.
        int count = 0;
        if(globals.currentActionLists != null)
        for (action a : globals.currentActionLists) {
            if(a.getStatus().equals("Offen"))
                count++;
        }
        tabLayout.getTabAt(4).getOrCreateBadge().setNumber(count);

        // Zero open actions gives one badge colour, and any other count gives the other.
        if(count == 0){
            tabLayout.getTabAt(4).getBadge().setBackgroundColor(Color.parseColor("#008f18"));
        }else{
            tabLayout.getTabAt(4).getBadge().setBackgroundColor(Color.parseColor("#eb4034"));
        }


        Button showPlanButton = findViewById(R.id.button_activeMeeting_showPlan);
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            customerID = extras.getString("CustomerID");
        }

        trapDB db = new trapDB(this);
        // MeetingActivity checks for this key with objectExists to offer restoring this customer's
        // meeting instead of starting a new one.
        db.putString(customerID + "startingFlag", "startingFlag");

        startingTime = findViewById(R.id.activeMeetingStartingTime);
        startingDate = findViewById(R.id.activeMeetingStartingDate);
        meetingName = findViewById(R.id.textView_activeMeetingID);

        meetingStarting = new Date();

        MeetingDateTimeDao meetingDateTimeDao = globals.currentLocalStore.meetingDateTimeDao();

        List<MeetingDateTimeEntity> meetingEntityList = meetingDateTimeDao.getByCustomerId(customerID);
        SimpleDateFormat simpleDateFormatDate=new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat simpleDateFormatFull = new SimpleDateFormat("HH:mm dd.MM.yyyy");

        // Only the first stored row for the customer is used. Its time and date are joined into
        // the "HH:mm dd.MM.yyyy" pattern for parsing. If parsing fails, a toast is shown and
        // meetingStarting keeps the current time, while the header still shows the stored strings.
        if(meetingEntityList.stream().count() > 0){
            MeetingDateTimeEntity meetingDateTime = meetingEntityList.get(0);
            meetingStartingDate = meetingDateTime.startdate;
            meetingStaringTime = meetingDateTime.starttime;
            try {
                meetingStarting = simpleDateFormatFull.parse(meetingStaringTime + " " + meetingStartingDate);
            } catch (ParseException e) {
                Toast.makeText(this,R.string.timeCouldNotBeRestored,Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
        else {
            // First visit for this customer: the current date and time are formatted and saved, so
            // later launches restore the same start.
            meetingStartingDate = simpleDateFormatDate.format(new Date());
            meetingStaringTime = simpleDateFormatTime.format(new Date());
            meetingDateTimeDao.insert(new MeetingDateTimeEntity(customerID, meetingStartingDate, meetingStaringTime));
        }

        startingDate.setText(meetingStartingDate);
        startingTime.setText(meetingStaringTime);
        // The ID joins the customer, an underscore, the date and the time, with no separator
        // between date and time.
        meetingName.setText(getString(R.string.meetingID) + "\n" + customerID + "_" + meetingStartingDate + meetingStaringTime);
        deleteMeeting = findViewById(R.id.ButtonDeleteMeeting);

        deleteMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        switch (which) {
                            // The neutral button carries the "yes" label and the positive button
                            // carries "no", so this case performs the deletion.
                            case DialogInterface.BUTTON_NEUTRAL: //YES
                                intent = new Intent(ActiveMeetingActivity.this, MainActivity.class);
                                // Deletion clears the local database rows, the monitoring
                                // fragment's traps, the protocol PDF in the app files directory
                                // and the global meeting state. Only then does MainActivity start
                                // and this activity finish.
                                LocalStoreHelper.deleteLocalMeetingData(customerID, getBaseContext());
                                Toast.makeText(ActiveMeetingActivity.this,R.string.deleteMeeting,Toast.LENGTH_LONG).show();
                                MonitoringFragment.GetInstance().clearCustomerTraps();
                                File file = getFilesDir();
                                File f = new File(file,"/protocol.pdf");
                                f.delete();
                                finishWithHT = false;
                                globals.currentTrapMeeting = null;
                                globals.currentTrapList.clear();
                                globals.originalCusTrapInfo.clear();
                                startActivity(intent);
                                finish();
                                break;
                            case DialogInterface.BUTTON_POSITIVE: //NO
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(ActiveMeetingActivity.this);
                builder.setMessage(R.string.reallyDeleteMeeting).setNeutralButton(R.string.yes, dialogClickListener)
                        .setPositiveButton(R.string.no, dialogClickListener).show();
            }
        });
        showPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActiveMeetingActivity.this, TrapPlanActivity.class);
                intent.putExtra("CustomerID", customerID);
                startActivity(intent);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();

        MeetingStateAdapter adapter = new MeetingStateAdapter(fragmentManager,getLifecycle());

        viewPager = findViewById(R.id.pager_active_meeting);
        // A limit of 7 keeps the neighbouring tab fragments alive instead of recreating them when
        // the user moves between tabs.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(adapter);

        // Together with the page callback below, this keeps the selected tab and the visible page
        // in step in both directions.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
    }

    public String getStartingDate(){
        return meetingStartingDate;
    }

    public String getStaringTime(){
        return meetingStaringTime;
    }

    /**
     * Updates both the stored string and the header label, so it must only be called after
     * onCreate has bound startingDate.
     */
    public void setMeetingStartingDate(String meetingStaringDate){
        meetingStartingDate = meetingStaringDate;
        startingDate.setText(meetingStaringDate);
    }

    public void setMeetingStaringTime(String meetingStaringTime){
        this.meetingStaringTime = meetingStaringTime;
        startingTime.setText(meetingStaringTime);
    }

    public Date getMeetingStarting(){
        return meetingStarting;
    }

    public void setMeetingStarting(Date meetingStarting){
        this.meetingStarting = meetingStarting;
    }

    public Boolean getFinishWithHT(){
        return finishWithHT;
    }

    public void setFinishWithHT(Boolean bool){
        finishWithHT = bool;
    }

    /**
     * Applies the same badge rule as onCreate, for callers that recount open actions later; it
     * expects tab index 4 to exist.
     */
    public void setActionBadge(int count){
        tabLayout.getTabAt(4).getOrCreateBadge().setNumber(count);
        if(count == 0){
            tabLayout.getTabAt(4).getBadge().setBackgroundColor(Color.parseColor("#008f18"));
        }else{
            tabLayout.getTabAt(4).getBadge().setBackgroundColor(Color.parseColor("#eb4034"));
        }
    }

    @Override
    public void onBackPressed(){
        // Back navigation goes through the delete confirmation dialog instead of simply closing
        // the activity.
        deleteMeeting.callOnClick();
    }
}
