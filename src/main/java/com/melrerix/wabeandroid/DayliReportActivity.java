/*
 * Shows one employee's daily work report and lets them clock in and out, add manual entries,
 * record a doctor visit or sickness, switch the "no driver" mode, and change their assigned car
 * while logging mileage. onCreate reads the employee id from the intent, wires every control and
 * keeps a listener on the whole "cars" node. Once a car carrying that employee id is found,
 * loadDayliReport keeps a second listener on today's report under
 * "daylireports/<empID>/<yyyyMMdd>". Every handler edits the shared dReport and currentEmpCar,
 * writes them through the two data services and mirrors them into globals. The back and next
 * buttons move a day offset and call loadNewReport, which reads a past or current day once and
 * leaves editing disabled for past days.
 */
package com.melrerix.wabeandroid;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.adapter.reportEntryAdapter;
import com.melrerix.wabeandroid.data.car;
import com.melrerix.wabeandroid.data.carLogBookEntry;
import com.melrerix.wabeandroid.data.dayliReport;
import com.melrerix.wabeandroid.data.dayliReportEntry;
import com.melrerix.wabeandroid.dataService.carDataService;
import com.melrerix.wabeandroid.dataService.dayliReportDataService;
import com.melrerix.wabeandroid.helper.globals;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the click listener for the entry list; each new adapter created in loadDayliReport or
 * loadNewReport gets this activity as its listener before it is attached to the RecyclerView.
 */
public class DayliReportActivity extends AppCompatActivity implements reportEntryAdapter.ItemClickListener {

    /**
     * Replaced on each load.
     */
    reportEntryAdapter reportEntryAdapter;
    /**
     * Report of the day on screen, set by both loaders and null when no report exists at the
     * loaded path. Every button handler reads it to decide whether the day is unstarted, open or
     * ended, and most of them change it in place before writing it back.
     */
    dayliReport dReport;
    /**
     * Car the employee is working with. It is set either when empID is found in a car's empIdList
     * or when the employee picks one in a dialog. The mileage dialogs, the logbook and the
     * car-change flow all read and write this object.
     */
    car currentEmpCar = null;
    /**
     * Fixed once in onCreate and never moved; the day navigation always adds indexDays to this
     * instant rather than to the previously shown day.
     */
    Date curDate;
    /**
     * Day offset from curDate, stepped by the back and next buttons. It never rises above 0, so 0
     * means today (the only day that can be edited) and, for example, -2 means the day before
     * yesterday.
     */
    int indexDays = 0;
    /**
     * Set to 1 the first time the lasting listener sees an ended day, so the "day already ended"
     * toast appears only once even though that listener fires on every change.
     */
    int indexDayEnd = 0;
    /**
     * The lasting listener on today's report, registered by the first loadDayliReport call.
     */
    ValueEventListener dayliListener;
    /**
     * List of the shown report's entries; its adapter is replaced on each load rather than
     * updated.
     */
    RecyclerView viewDayliEntries;
    /**
     * Compact date used as the last path segment of a report, for example 5 March 2024 becomes
     * "20240305" under "daylireports/<empID>/".
     */
    SimpleDateFormat sdfDB = new SimpleDateFormat("yyyyMMdd");
    /**
     * Display form, for example "05-03-2024"; the same text goes into new reports and logbook
     * entries, and the duration parsers below expect this day-month-year order.
     */
    SimpleDateFormat sdfView = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Stays "" unless the intent carries an "EmpID" extra. It is compared with each car's
     * empIdList, appended to or removed from those lists, and used as the middle path segment of
     * every report read.
     */
    private String empID = ""; // aktuelle EmplyoeeID
    /**
     * Shared by the first load and by loadNewReport; each show replaces the reference, and the
     * matching callback dismisses whichever dialog is current.
     */
    private ProgressDialog progressDialog;

    carDataService carDataService = new carDataService();
    dayliReportDataService dayliReportDataService = new dayliReportDataService();

    /**
     * myListCar and carListString are parallel: position i of the display strings describes
     * myListCar.get(i). The selection dialogs rely on this and use the tapped position to index
     * straight into myListCar.
     */
    ArrayList<car> myListCar;
    ArrayList<String> carListString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view lookup below needs this layout to be set first.
        setContentView(R.layout.activity_dayli_report);

        ImageButton dateNext = findViewById(R.id.button_dalyReport_next);
        ImageButton dateBack = findViewById(R.id.button_dalyReport_back);
        Button button_sick = findViewById(R.id.button_dayliReport_sick);
        Button button_doc = findViewById(R.id.button_dayliReport_doc_visit);
        Button button_ClockIn = findViewById(R.id.button_dayliReport_clock_in);
        Button button_ClockOut = findViewById(R.id.button_dayliReport_clock_out);
        Button button_Add_Entry = findViewById(R.id.button_dayliReport_addNewEntry);
        CheckBox checkBox_Driver = findViewById(R.id.checkBox_dayli_noDriver);
        TextView textview_DailySum = findViewById(R.id.dayliReport_dailySum);
        // Placeholder total shown until a report with entries is loaded and the real span is
        // computed.
        textview_DailySum.setText(getString(R.string.dayliReportDailySum) + "\n---");

        // Used as a button rather than a text field: not focusable, so tapping never opens a
        // keyboard, but clickable, so its listener opens the car chooser.
        EditText car = findViewById(R.id.dayliReport_selectCar);

        car.setFocusable(false);
        car.setClickable(true);

        TextView textviewCurrentDate = findViewById(R.id.dayliReport_date);
        viewDayliEntries = findViewById(R.id.recyclerView_DayliReport);
        viewDayliEntries.setLayoutManager(new LinearLayoutManager(this));

        TextView textView_Header = findViewById(R.id.textView_DayliReport_header);

        // Captured once; today's keys derived from it below are reused by every handler in this
        // method, so reports and logbook entries created later in the session carry this date.
        curDate = new Date();

        String currentDateForDB = sdfDB.format(curDate);
        String currentDateForView = sdfView.format(curDate);

        textviewCurrentDate.setText(currentDateForView);

        // The screen opens on today (offset 0), and navigation never moves past today, so forward
        // starts disabled.
        dateNext.setEnabled(false);

        // getExtras returns null when the launching intent had no extras; empID then stays "".
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            empID = extras.getString("EmpID");
        }

        // Dismissed in either callback of the cars listener below, after the car list has been
        // handled.
        progressDialog = ProgressDialog.show(DayliReportActivity.this, getString(R.string.pleaseWait), getString(R.string.loadingData));

        //region auto car select
        Query carQuery = globals.currentDatabase.getReference("cars");

        // This listener stays registered too, so it runs again whenever anything under "cars"
        // changes, and the car choice below is redone each time. The report listener is set up
        // only on the first of these runs.
        carQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Get car list from database
                myListCar = new ArrayList<>();
                // Each child under "cars" is turned into a car object, in the order the snapshot
                // returns them; that order fixes the positions used by both selection dialogs.
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    car cCar = postSnapshot.getValue(car.class);

                    myListCar.add(cCar);

                }

                // Publishes the fresh list so other screens see the same cars as this one.
                globals.currentCarList = myListCar;

                // With no cars at all, nothing on this screen can work, so editing, back
                // navigation and the car field are all switched off.
                if (myListCar == null || myListCar.isEmpty()) {
                    Toast.makeText(DayliReportActivity.this, R.string.noCarAvailable, Toast.LENGTH_LONG).show();
                    dateBack.setEnabled(false);

                    button_ClockIn.setEnabled(false);
                    button_ClockOut.setEnabled(false);
                    button_sick.setEnabled(false);
                    button_Add_Entry.setEnabled(false);
                    button_doc.setEnabled(false);
                    car.setClickable(false);
                    car.setEnabled(false);
                    checkBox_Driver.setEnabled(false);
                    checkBox_Driver.setClickable(false);
                }
                else {
                    // Get name and licenseplate to show on allertdialog for car selection
                    carListString = new ArrayList<>();
                    // Builds "name / plate" labels in the same order as myListCar; for a car named
                    // "Van 1" with plate "AB-123" the label is "Van 1 / AB-123".
                    for (car item : myListCar) {
                        carListString.add(item.getName() + " / " + item.getLicensePlate());
                    }

                    // Check if employee is already selected to this car
                    for (car checkCar : myListCar) {
                        if (checkCar.getEmpIdList() != null) {
                            for (String carEmpID : checkCar.getEmpIdList()) {
                                if (carEmpID != null) {
                                    if (carEmpID.equals(empID)) {
                                        currentEmpCar = checkCar;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // If employee is selected load daily report for today
                    if(currentEmpCar != null) {
                        globals.currentCar = currentEmpCar;

                        // German number format with at most two fraction digits; a reading of
                        // 123456 km shows as "123.456". The same setup is repeated in each mileage
                        // dialog below.
                        NumberFormat format = NumberFormat.getNumberInstance(new Locale("de", "DE"));
                        format.setMaximumFractionDigits(2);
                        DecimalFormat df = (DecimalFormat) format;

                        car.setText(currentEmpCar.getName() + " / " + currentEmpCar.getLicensePlate() + " / KM: " + df.format(currentEmpCar.getCurrentKm()));
                        // Reached on every run of the cars listener that finds the employee's car,
                        // but loadDayliReport returns at once after the first time.
                        loadDayliReport();

                    }
                    else {
                        // Show alertdialog to select car
                        AlertDialog.Builder b = new AlertDialog.Builder(DayliReportActivity.this);
                        b.setTitle(R.string.pleaseTakeCar);

                        // Plain list adapter over the labels; with setAdapter a tap calls the
                        // listener below with the tapped position.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DayliReportActivity.this, android.R.layout.select_dialog_multichoice, carListString);

                        b.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is a position in carListString, and the parallel order
                                // makes it the same position in myListCar.
                                currentEmpCar = myListCar.get(which);
                                globals.currentCar = currentEmpCar;

                                ArrayList<String> empIDs;

                                // Adds this employee to the chosen car's list, creating the list
                                // when the car has none, then writes the whole car back.
                                if (currentEmpCar.getEmpIdList() != null) {
                                    empIDs = currentEmpCar.getEmpIdList();

                                } else {
                                    empIDs = new ArrayList<>();

                                }
                                empIDs.add(empID);
                                currentEmpCar.setEmpIdList(empIDs);
                                carDataService.writeCar(currentEmpCar);

                                // Shows the plain label here, without the km reading that the
                                // automatic branch adds.
                                car.setText(carListString.get(which));

                                dialog.dismiss();
                            }
                        });

                        AlertDialog d = b.create();
                        d.setCanceledOnTouchOutside(false);
                        d.setCancelable(false);
                        d.show();
                    }
                }

                // Runs after both branches, so the progress dialog is gone even while the car
                // chooser is still waiting for a choice.
                progressDialog.dismiss();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

                // On a failed read the screen stays as set up above, with today's placeholder
                // total and no report loaded.
                progressDialog.dismiss();
                Toast.makeText(DayliReportActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });

        //endregion


        // region Click listener buttons

        dateNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only moves forward while looking at a past day; the offset never goes above 0.
                if (indexDays < 0) {
                    indexDays++;

                    // Calendar.add rolls over month and year boundaries; from 01-03-2024 with an
                    // offset of -1 this yields 29-02-2024.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(curDate);
                    cal.add(Calendar.DATE, indexDays);

                    String cDateDb = sdfDB.format(cal.getTime());
                    String cDateView = sdfView.format(cal.getTime());

                    textviewCurrentDate.setText(cDateView);

                    // Reads the target day once; even when returning to today this one-shot read
                    // is used, while the lasting listener from loadDayliReport keeps running in
                    // the background.
                    loadNewReport(cDateDb);
                }

                // Reaching today re-enables every editing control. This runs right after the read
                // is started, so if today's report is already ended, loadNewReport disables them
                // again when its result arrives.
                if (indexDays == 0) {
                    dateNext.setEnabled(false);

                    button_ClockIn.setEnabled(true);
                    button_ClockOut.setEnabled(true);
                    button_sick.setEnabled(true);

                    button_Add_Entry.setEnabled(true);
                    button_doc.setEnabled(true);

                    car.setClickable(true);
                    car.setEnabled(true);

                    checkBox_Driver.setEnabled(true);
                    checkBox_Driver.setClickable(true);
                }
            }
        });

        dateBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No lower bound: the user can step back any number of days.
                indexDays--;

                dateNext.setEnabled(true);

                // Past days are read-only here, so every control that creates or changes data is
                // switched off before the other day loads.
                button_ClockIn.setEnabled(false);
                button_ClockOut.setEnabled(false);
                button_sick.setEnabled(false);
                button_Add_Entry.setEnabled(false);
                button_doc.setEnabled(false);
                car.setClickable(false);
                car.setEnabled(false);

                checkBox_Driver.setEnabled(false);
                checkBox_Driver.setClickable(false);


                // Same date arithmetic as the forward button; an offset of -7 from 10-01-2024
                // gives 03-01-2024.
                Calendar cal = Calendar.getInstance();
                cal.setTime(curDate);
                cal.add(Calendar.DATE, indexDays);

                String cDateDb = sdfDB.format(cal.getTime());
                String cDateView = sdfView.format(cal.getTime());

                textviewCurrentDate.setText(cDateView);

                loadNewReport(cDateDb);
            }
        });

        car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the employee switch to another car during the day; the current car's
                // mileage is closed out first.
                AlertDialog.Builder b = new AlertDialog.Builder(DayliReportActivity.this);
                b.setTitle(R.string.selectCar);

                // Uses the same parallel label list as the first selection dialog, so masterWhich
                // indexes myListCar.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(DayliReportActivity.this, android.R.layout.select_dialog_multichoice, carListString);

                b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                b.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int masterWhich) {
                        // Cars are matched by id; picking the car already in use only shows a
                        // toast and closes the list.
                        if (currentEmpCar.getId().equals(myListCar.get(masterWhich).getId())) {
                            Toast.makeText(DayliReportActivity.this, R.string.carAlreadySelected, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                        } else {
                            // Copied into a final local so the inner button listener can still
                            // read the chosen position.
                            final int whichCar = masterWhich;
                            AlertDialog.Builder builder = new AlertDialog.Builder(DayliReportActivity.this);
                            // Asks for the old car's final reading, with the car name placed
                            // between two string resources.
                            builder.setTitle(getString(R.string.enterKMV1) + currentEmpCar.getName() + getString(R.string.enterKMV2));

                            LinearLayout car_Change_Layout = new LinearLayout(DayliReportActivity.this);
                            car_Change_Layout.setOrientation(LinearLayout.VERTICAL);

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Margins are raw pixel values, the same in every dialog on this
                            // screen.
                            lp.setMargins(25, 20, 25, 7); /*left, top, right, bottom*/

                            final EditText input = new EditText(DayliReportActivity.this);
                            // A digits-only keyboard, so the field holds only digits or is empty.
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            input.setGravity(Gravity.CENTER);
                            input.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                            TextView spacer = new TextView(DayliReportActivity.this);

                            TextView currentMileage = new TextView(DayliReportActivity.this);

                            NumberFormat format = NumberFormat.getNumberInstance(new Locale("de", "DE"));
                            format.setMaximumFractionDigits(2);
                            DecimalFormat df = (DecimalFormat) format;

                            currentMileage.setText(getString(R.string.lastKMstand) + currentEmpCar.getName() + "': " + df.format(currentEmpCar.getCurrentKm()));
                            currentMileage.setTextSize(18);


                            car_Change_Layout.addView(spacer);
                            car_Change_Layout.addView(currentMileage, lp);
                            car_Change_Layout.addView(input, lp);

                            builder.setView(car_Change_Layout);


                            // Set up the buttons
                            builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //region Change car for employee
                                    int currentKM = 0;
                                    if (!input.getText().toString().equals("")) {
                                        currentKM = Integer.parseInt(input.getText().toString());
                                    }

                                    // Worked example: stored 1200, entered 1250, so kmDriven is
                                    // 50; that amount is added to the report total and logged for
                                    // the old car.
                                    int lastKM = currentEmpCar.getCurrentKm();

                                    if (currentKM >= lastKM) {
                                        int kmDriven = currentKM - lastKM;

                                        String carEndTime = null;
                                        String carStartTime = null;

                                        String car_Report_text = "";
                                        String car_Report_ID = "";

                                        // Both times start as now; when a report exists the start
                                        // is replaced by the report's start time.
                                        carStartTime = new SimpleDateFormat("HH:mm").format(new Date());
                                        carEndTime = new SimpleDateFormat("HH:mm").format(new Date());


                                        // Without a loaded report the change still happens, but
                                        // the logbook entry keeps now as its start time and has an
                                        // empty text and report id.
                                        if (dReport != null) {

                                            //region Prepare logbookentry data
                                            int dKM = dReport.getKmDriven();

                                            dKM = dKM + kmDriven;
                                            dReport.setKmDriven(dKM);

                                            // Records the new car on the report once; nothing is
                                            // added when the report has no car id list.
                                            if (dReport.getCarIds() != null) {
                                                if (!dReport.getCarIds().contains(myListCar.get(whichCar).getId())) {
                                                    dReport.getCarIds().add(myListCar.get(whichCar).getId());
                                                }
                                            }

                                            // The report is saved before the cars are touched, so
                                            // it already carries the new total and car id.
                                            dayliReportDataService.writeDayliReport(dReport);

                                            globals.currentDayliReport = dReport;

                                            carStartTime = dReport.getStartTime();
                                            car_Report_ID = dReport.getId();
                                            car_Report_text = "";
                                            // Joins the non-empty customer names of the day's
                                            // entries with " / ", for example two named entries
                                            // give "A / B"; entries whose name is "" are skipped.
                                            if (dReport.getReportEntries() != null) {
                                                if (dReport.getReportEntries().size() > 0) {
                                                    for (dayliReportEntry entryItem : dReport.getReportEntries()) {
                                                        if (!entryItem.getCustomerName().equals("")) {
                                                            if (car_Report_text.equals("")) {
                                                                car_Report_text += entryItem.getCustomerName();
                                                            } else {
                                                                car_Report_text += " / " + entryItem.getCustomerName();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        //endregion

                                        //region Remove currentEmp from old car

                                        ArrayList<String> empIDs = new ArrayList<>();

                                        for (String empIDtemp : currentEmpCar.getEmpIdList()) {
                                            if (empIDtemp != null) {
                                                if (!empIDtemp.equals(empID)) {
                                                    empIDs.add(empIDtemp);
                                                }
                                            }
                                        }

                                        currentEmpCar.setEmpIdList(empIDs);
                                        // The entered reading becomes the old car's stored
                                        // reading, so the next driver of that car starts from it.
                                        currentEmpCar.setCurrentKm(currentKM);


                                        // The new logbook entry's id is the current logbook size
                                        // as text, so a book with 3 entries gets "3"; an empty or
                                        // missing book starts at "0".
                                        if (currentEmpCar.getLogBook() != null) {

                                            String lastEntry = Integer.toString(currentEmpCar.getLogBook().size());

                                            // Records the old car's trip from the report start to
                                            // now, from lastKM to currentKM with kmDriven km,
                                            // under the signed-in user's full name and this
                                            // report's id.
                                            carLogBookEntry newEntry = new carLogBookEntry(lastEntry, currentDateForView, carStartTime, carEndTime, lastKM,
                                                    currentKM, kmDriven, 0, 0,
                                                    "no", 0, car_Report_text, globals.currentUser.getFullName(), empID, car_Report_ID);
                                            currentEmpCar.getLogBook().add(newEntry);

                                        } else {
                                            ArrayList<carLogBookEntry> newEntry = new ArrayList<>();

                                            carLogBookEntry newLogEntry = new carLogBookEntry("0", currentDateForView, carStartTime, carEndTime,
                                                    lastKM, currentKM, kmDriven, 0, 0,
                                                    "no", 0, car_Report_text, globals.currentUser.getFullName(), empID, car_Report_ID);
                                            newEntry.add(newLogEntry);

                                            currentEmpCar.setLogBook(newEntry);
                                        }

                                        //endregion Remove currentEmp from old car

                                        carDataService.writeCar(currentEmpCar);

                                        //region Write employee to new car

                                        currentEmpCar = new car();
                                        // The new car is the object from the shared list at the
                                        // chosen position; the blank car built on the line before
                                        // is replaced at once.
                                        currentEmpCar = myListCar.get(whichCar);

                                        globals.currentCar = currentEmpCar;

                                        // Adds this employee to the new car's list, creating the
                                        // list if missing. The new car's stored mileage is left as
                                        // it is.
                                        if (currentEmpCar.getEmpIdList() != null) {
                                            empIDs = currentEmpCar.getEmpIdList();

                                        } else {
                                            empIDs = new ArrayList<>();
                                        }

                                        empIDs.add(empID);
                                        currentEmpCar.setEmpIdList(empIDs);

                                        // Writes the new car only after the old car has been
                                        // written without this employee.
                                        carDataService.writeCar(currentEmpCar);

                                        // The car field shows the plain label of the new car.
                                        car.setText(carListString.get(whichCar));

                                        Toast.makeText(DayliReportActivity.this, R.string.changeCar, Toast.LENGTH_SHORT).show();
                                        //endregion

                                    } else {
                                        // A reading below the stored one changes nothing; the
                                        // dialog closes with only this toast.
                                        Toast.makeText(DayliReportActivity.this, getString(R.string.newMileageOldMileage), Toast.LENGTH_LONG).show();
                                    }
                                    // endregion

                                }
                            });
                            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel leaves both cars and the report unchanged.
                                    dialog.cancel();
                                }
                            });

                            // Not cancelable by back or an outside tap, so the dialog only closes
                            // through one of its two buttons.
                            AlertDialog d = builder.create();
                            d.setCanceledOnTouchOutside(false);
                            d.setCancelable(false);
                            d.show();
                        }
                    }
                });

                b.show();
            }
        });

        // endregion

        // region checkbox no driver
        checkBox_Driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already flipped when this runs, so isChecked below is the new
                // state. Without a loaded report the box is turned off instead.
                if (dReport != null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(DayliReportActivity.this);

                    LinearLayout car_Change_Layout = new LinearLayout(DayliReportActivity.this);
                    car_Change_Layout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(25, 20, 25, 7); /*left, top, right, bottom*/

                    final EditText input = new EditText(DayliReportActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setGravity(Gravity.CENTER);
                    input.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                    TextView spacer = new TextView(DayliReportActivity.this);
                    TextView currentMileage = new TextView(DayliReportActivity.this);

                    NumberFormat format = NumberFormat.getNumberInstance(new Locale("de", "DE"));
                    format.setMaximumFractionDigits(2);
                    DecimalFormat df = (DecimalFormat) format;

                    // Asks for the current reading of the car in use and shows its stored one.
                    currentMileage.setText(getString(R.string.enterKMV1) + currentEmpCar.getName() + getString(R.string.enterKMV2) + "\n" + getString(R.string.lastKMstand) + df.format(currentEmpCar.getCurrentKm()));
                    currentMileage.setTextSize(18);

                    car_Change_Layout.addView(currentMileage, lp);
                    car_Change_Layout.addView(input, lp);
                    car_Change_Layout.addView(spacer);
                    builder.setView(car_Change_Layout);


                    // Set up the buttons
                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // An empty field counts as 0 km, as in the other mileage dialogs.
                            int currentKM = 0;
                            if (!input.getText().toString().equals("")) {
                                currentKM = Integer.parseInt(input.getText().toString());
                            }

                            int lastKM = currentEmpCar.getCurrentKm();

                            // Readings may never go backwards; a lower value only shows a toast.
                            if (currentKM >= lastKM) {
                                // Newly checked means the employee stops driving now: the stretch
                                // since the stored reading is added to the report, the reading
                                // becomes the report's end km, and the driver flag is cleared.
                                if (checkBox_Driver.isChecked()) {
                                    //region no driver

                                    int kmDriven = currentKM - lastKM;

                                    // Example: report total 40, stored 1200, entered 1260, so 60
                                    // is added and the report total becomes 100.
                                    int dKM = dReport.getKmDriven();

                                    dKM = dKM + kmDriven;
                                    dReport.setKmDriven(dKM);
                                    dReport.setDriver(false);
                                    dReport.setKmEnd(currentKM);

                                    String carEndTime = new SimpleDateFormat("HH:mm").format(new Date());
                                    // The logbook entry covers the span from the report's start
                                    // time to now.
                                    String carStartTime = dReport.getStartTime();

                                    String car_Report_text = "";
                                    // Customer names of non-empty entries joined with " / ", the
                                    // same way as in the car-change flow.
                                    if (dReport.getReportEntries() != null) {
                                        if (dReport.getReportEntries().size() > 0) {
                                            for (dayliReportEntry entryItem: dReport.getReportEntries()) {
                                                if (!entryItem.getCustomerName().equals("")) {

                                                    if (car_Report_text.equals("")) {
                                                        car_Report_text += entryItem.getCustomerName();

                                                    }
                                                    else {
                                                        car_Report_text += " / " + entryItem.getCustomerName();

                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The car is logged and written only when the report's total
                                    // after adding this stretch is nonzero; with 0 km in total
                                    // nothing goes to the car.
                                    if (dReport.getKmDriven() != 0) {
                                        if (currentEmpCar.getLogBook() != null) {

                                            // Logbook ids are the current size as text, starting
                                            // at "0" for a new book.
                                            String lastEntry = Integer.toString(currentEmpCar.getLogBook().size());

                                            carLogBookEntry newEntry = new carLogBookEntry(lastEntry, currentDateForView, carStartTime, carEndTime, lastKM,
                                                    currentKM, kmDriven, 0, 0,
                                                    "no", 0, car_Report_text, globals.currentUser.getFullName(), empID, dReport.getId());
                                            currentEmpCar.getLogBook().add(newEntry);

                                        } else {
                                            ArrayList<carLogBookEntry> newEntry = new ArrayList<>();

                                            carLogBookEntry newLogEntry = new carLogBookEntry("0", currentDateForView, carStartTime, carEndTime,
                                                    lastKM, currentKM, kmDriven, 0, 0,
                                                                    "no", 0, car_Report_text, globals.currentUser.getFullName(), empID, dReport.getId());
                                            newEntry.add(newLogEntry);

                                            currentEmpCar.setLogBook(newEntry);
                                        }
                                        // Stores the entered reading on the car so the next
                                        // mileage check compares against it.
                                        currentEmpCar.setCurrentKm(currentKM);
                                        carDataService.writeCar(currentEmpCar);
                                    }

                                    //endregion
                                } else {
                                    //region with driver

                                    dReport.setKmStart(currentKM);
                                    currentEmpCar.setCurrentKm(currentKM);
                                    carDataService.writeCar(currentEmpCar);

                                    globals.currentCar = currentEmpCar;

                                    dReport.setDriver(true);

                                    //endregion
                                }
                                // Written in both branches, after the car when the car was
                                // changed.
                                dayliReportDataService.writeDayliReport(dReport);
                                globals.currentDayliReport = dReport;
                            } else {
                                // The report and car stay as they were, but the checkbox keeps its
                                // new state, since only Cancel flips it back.
                                Toast.makeText(DayliReportActivity.this, getString(R.string.newMileageOldMileage), Toast.LENGTH_LONG).show();
                                dialog.cancel();
                            }

                        }
                    });
                    builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel undoes the flip the click already made, so the box shows the
                            // saved state again.
                            if ( checkBox_Driver.isChecked()) {
                                checkBox_Driver.setChecked(false);
                            }
                            else {
                                checkBox_Driver.setChecked(true);
                            }

                            dialog.cancel();
                        }
                    });

                    // Not cancelable, so the only ways out are Save or Cancel, and both decide
                    // what the checkbox shows.
                    AlertDialog d = builder.create();
                    d.setCanceledOnTouchOutside(false);
                    d.setCancelable(false);
                    d.show();
                } else {
                    // With no report for the day there is no mileage to adjust, so the box is
                    // switched off.
                    Toast.makeText(DayliReportActivity.this, R.string.dayNotStarted, Toast.LENGTH_LONG).show();
                    checkBox_Driver.setEnabled(false);
                    checkBox_Driver.setClickable(false);
                }
            }
        });
        //endregion


        // region clock in
        button_ClockIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting the day is only possible while no report is loaded; for today this
                // means none exists yet at today's path.
                if (dReport == null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(DayliReportActivity.this);
                    builder.setTitle(R.string.reallyStartDay);

                    LinearLayout day_Clock_In_Stack = new LinearLayout(DayliReportActivity.this);
                    day_Clock_In_Stack.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(25, 20, 25, 7); /*left, top, right, bottom*/

                    final EditText input = new EditText(DayliReportActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setGravity(Gravity.CENTER);
                    input.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                    TextView spacer = new TextView(DayliReportActivity.this);
                    TextView spacer_Bottom = new TextView(DayliReportActivity.this);
                    // Final so the checkbox listener can swap its text between the mileage prompt
                    // and the "not saved" note.
                    final TextView text_kmDura = new TextView(DayliReportActivity.this);

                    NumberFormat format = NumberFormat.getNumberInstance(new Locale("de", "DE"));
                    format.setMaximumFractionDigits(2);
                    DecimalFormat df = (DecimalFormat) format;

                    text_kmDura.setText(getString(R.string.enterKMV1) + currentEmpCar.getName() + getString(R.string.enterKMV2) + "\n" + getString(R.string.lastKMstand) + df.format(currentEmpCar.getCurrentKm()));
                    text_kmDura.setTextSize(18);

                    CheckBox no_driver_box = new CheckBox(DayliReportActivity.this);
                    no_driver_box.setText(R.string.noDriver);

                    day_Clock_In_Stack.addView(spacer);
                    day_Clock_In_Stack.addView(text_kmDura, lp);
                    day_Clock_In_Stack.addView(input, lp);
                    day_Clock_In_Stack.addView(no_driver_box, lp);
                    day_Clock_In_Stack.addView(spacer_Bottom);
                    builder.setView(day_Clock_In_Stack);

                    // Checking no-driver hides and disables the km field, so no reading is asked
                    // for or checked.
                    no_driver_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                input.setEnabled(false);
                                input.setVisibility(View.GONE);
                                text_kmDura.setText(R.string.mileageDidNotSave);
                            }
                            else {
                                input.setEnabled(true);
                                input.setVisibility(View.VISIBLE);
                                text_kmDura.setText(getString(R.string.enterKMV1) + currentEmpCar.getName() + getString(R.string.enterKMV2) + "\n"+ getString(R.string.lastKMstand) + df.format(currentEmpCar.getCurrentKm()));

                            }
                        }
                    });

                    // Set up the buttons
                    builder.setPositiveButton(R.string.noDayliAvailableV2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Stays false for a no-driver start; then the car is not touched and
                            // its stored reading is used as the report's start km.
                            Boolean driver =  false;

                            if (!no_driver_box.isChecked()) {
                                int currentKM = 0;
                                driver = true;

                                // An empty field counts as 0 km and fails the check unless the
                                // stored reading is 0.
                                if (!input.getText().toString().equals("")) {
                                    currentKM = Integer.parseInt(input.getText().toString());
                                }

                                // A reading at or above the stored one is saved to the car first;
                                // a lower one stops here without creating a report.
                                if (currentKM >= currentEmpCar.getCurrentKm()) {
                                    currentEmpCar.setCurrentKm(currentKM);
                                    carDataService.writeCar(currentEmpCar);

                                    globals.currentCar = currentEmpCar;

                                } else {
                                    Toast.makeText(DayliReportActivity.this, getString(R.string.newMileageOldMileage), Toast.LENGTH_LONG).show();
                                    dialog.cancel();
                                    return;
                                }

                            }

                            // Clock time as zero-padded 24-hour "HH:mm", the form the duration
                            // code and the sorter expect.
                            String cTime = new SimpleDateFormat("HH:mm").format(new Date());

                            // The first entry of a day always has id "0", the same start and end
                            // time, and duration "0".
                            dayliReportEntry newEntry = new dayliReportEntry("0", cTime, cTime, "0","Tag gestartet","Einstempeln", "#ffffff", "", "","", "", "notModified");
                            ArrayList<dayliReportEntry> newEntryList = new ArrayList<>();
                            newEntryList.add(newEntry);

                            // The report starts with the car in use as its only car id.
                            ArrayList<String> carIDs = new ArrayList<>();
                            carIDs.add(currentEmpCar.getId());

                            // Built with the date keys captured in onCreate, now as start time, an
                            // empty end time and the car's current reading (just updated when
                            // driving) as start km; the driver flag is passed as the last
                            // argument.
                            dayliReport newReport = new dayliReport(currentDateForDB, currentDateForView, cTime, "","0",
                                    "Aktiv", carIDs, newEntryList, currentEmpCar.getCurrentKm(), 0, 0, 0, empID,
                                    true, false, driver);

                            dayliReportDataService.writeDayliReport(newReport);

                            // Keeps the shared global in step with what was just written.
                            globals.currentDayliReport = newReport;

                            Toast.makeText(DayliReportActivity.this, R.string.dayHasBeenStarted, Toast.LENGTH_SHORT).show();

                            // Re-enables every editing control, as the day is now open.
                            button_ClockIn.setEnabled(true);
                            button_ClockOut.setEnabled(true);
                            button_sick.setEnabled(true);
                            button_doc.setEnabled(true);
                            button_Add_Entry.setEnabled(true);

                            car.setClickable(true);
                            car.setEnabled(true);

                            checkBox_Driver.setEnabled(true);
                            checkBox_Driver.setClickable(true);
                        }
                    });
                    builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog d = builder.create();
                    d.setCanceledOnTouchOutside(false);
                    d.setCancelable(false);
                    d.show();

                }
                else {
                    // A report already exists, so a second start is refused and the button is
                    // switched off.
                    Toast.makeText(DayliReportActivity.this, R.string.DayHasAlreadyStarted, Toast.LENGTH_SHORT).show();
                    button_ClockIn.setEnabled(false);
                }
            }
        });
        // endregion

        // region Add new dayli report entry

        button_Add_Entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Entries can only be added to a day that is clocked in and not yet clocked out;
                // both flags must be present to check that.
                if (dReport != null && dReport.getClockIn() != null && dReport.getClockOut() != null) {
                    if (dReport.getClockIn() && !dReport.getClockOut()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(DayliReportActivity.this);
                        builder.setTitle(R.string.createEntry);

                        LinearLayout mainLayout = new LinearLayout(DayliReportActivity.this);
                        mainLayout.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(50, 7, 50, 7); /*left, top, right, bottom*/

                        final EditText inputStartTime = new EditText(DayliReportActivity.this);
                        // The field is not focusable, so its text only ever comes from the time
                        // picker wired up below.
                        inputStartTime.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        inputStartTime.setGravity(Gravity.CENTER);
                        inputStartTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                        inputStartTime.setFocusable(false);
                        inputStartTime.setClickable(true);

                        final EditText inputEndTime = new EditText(DayliReportActivity.this);
                        inputEndTime.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        inputEndTime.setGravity(Gravity.CENTER);
                        inputEndTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                        inputEndTime.setFocusable(false);
                        inputEndTime.setClickable(true);

                        final EditText entryDescriptionDialog = new EditText(DayliReportActivity.this);
                        entryDescriptionDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                        entryDescriptionDialog.setGravity(Gravity.CENTER);
                        entryDescriptionDialog.setSingleLine(false);
                        entryDescriptionDialog.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                        // Raw pixel height, giving room for several lines of description.
                        entryDescriptionDialog.setHeight(200);

                        TextView spacer3 = new TextView(DayliReportActivity.this);
                        spacer3.setText(R.string.startTime);
                        spacer3.setTextSize(18);

                        TextView spacer_end = new TextView(DayliReportActivity.this);
                        spacer_end.setText(R.string.endTime);
                        spacer_end.setTextSize(18);

                        TextView spacer_desc = new TextView(DayliReportActivity.this);
                        spacer_desc.setText(getString(R.string.description)+":");
                        spacer_desc.setTextSize(18);

                        mainLayout.addView(spacer3, lp);
                        mainLayout.addView(inputStartTime, lp);
                        mainLayout.addView(spacer_end, lp);
                        mainLayout.addView(inputEndTime, lp);
                        mainLayout.addView(spacer_desc, lp);
                        mainLayout.addView(entryDescriptionDialog, lp);

                        builder.setView(mainLayout);

                        // Set up the buttons
                        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Counts filled fields and gathers the names of empty ones, so the
                                // toast can list, for example, start time and description
                                // together.
                                String fieldsStillEmpty = "";
                                int fieldsFilled = 0;
                                //region editor leer check
                                if (inputStartTime.length() == 0) {
                                    inputStartTime.setError(getString(R.string.requiredFields));
                                    fieldsStillEmpty = getString(R.string.starttime) + " ";
                                    fieldsFilled = 0;
                                } else {
                                    fieldsFilled += 1;
                                }

                                if (inputEndTime.length() == 0) {
                                    inputEndTime.setError(getString(R.string.requiredFields));
                                    fieldsStillEmpty += getString(R.string.theEnd) + " ";
                                } else {
                                    fieldsFilled += 1;
                                }

                                if (entryDescriptionDialog.length() == 0) {
                                    entryDescriptionDialog.setError(getString(R.string.requiredFields));
                                    fieldsStillEmpty += getString(R.string.description) + " ";
                                } else {
                                    fieldsFilled += 1;
                                }
                                //endregion

                                if (fieldsFilled == 3) {

                                    String startTime = inputStartTime.getText().toString();
                                    // Strips the colon to compare times as numbers: "08:15"
                                    // becomes 815 and "10:40" becomes 1040. This works because the
                                    // picker writes zero-padded 24-hour text; equal times give 0
                                    // and are rejected.
                                    int curTimeStart = Integer.valueOf(startTime.replaceAll("\\D+", ""));

                                    String endTime = inputEndTime.getText().toString();
                                    int curTimeEnd = Integer.valueOf(endTime.replaceAll("\\D+", ""));

                                    String description = entryDescriptionDialog.getText().toString();

                                    Date startDate = null;
                                    Date endDate = null;
                                    String durationString = "";
                                    long minutesDifference = 0;
                                    long hoursDifference = 0;

                                    if ((curTimeEnd - curTimeStart) > 0) {

                                        // The new entry's id is the number of entries already in
                                        // the report, so a report with 4 entries gets "4".
                                        String reportID = Integer.toString(dReport.getReportEntries().size());

                                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                                        SimpleDateFormat formatOnlyDate = new SimpleDateFormat("dd-MM-yyyy");

                                        // Both times are parsed on today's date; only their
                                        // difference is used.
                                        String dateDuration = formatOnlyDate.format(new Date());

                                        try {
                                            startDate = format.parse(dateDuration + " " + startTime);
                                            endDate = format.parse(dateDuration + " " + endTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        // startDate and endDate stay null if parsing failed. The
                                        // picker's "HH:mm" output fits the pattern used here.
                                        long timeDiff = endDate.getTime() - startDate.getTime();

                                        // Worked example: 08:15 to 10:40 is 8,700,000 ms, which
                                        // gives hoursDifference 2 and minutesDifference 25. The
                                        // stored duration is 25 + 2*60 = "145".
                                        minutesDifference = (timeDiff / (1000 * 60)) % 60;
                                        hoursDifference = timeDiff / (1000 * 60 * 60);

                                        durationString = String.valueOf(minutesDifference + (hoursDifference * 60)); // Dauer in Minuten

                                        // This is the report's own list, so adding to it changes
                                        // dReport before it is written.
                                        ArrayList<dayliReportEntry> newReportEntries = dReport.getReportEntries();

                                        // The stored text records that the entry was made by hand
                                        // by the signed-in user.
                                        dayliReportEntry newEntry = new dayliReportEntry(reportID, startTime, endTime, durationString, description, "Manuell erstellt von " + globals.currentUser.getFullName(), "#ffffff", "", "", "", "", "notModified");
                                        newReportEntries.add(newEntry);

                                        dayliReportDataService.writeDayliReport(dReport);

                                        globals.currentDayliReport = dReport;

                                        Toast.makeText(DayliReportActivity.this, R.string.newEntryCreated, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // An end time equal to or before the start time saves
                                        // nothing.
                                        Toast.makeText(DayliReportActivity.this, R.string.endAfterStart, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(DayliReportActivity.this, fieldsStillEmpty + getString(R.string.mustBeFilledOut), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        // Shown before the time pickers are attached; the listeners below still
                        // work because they are set on the same field objects the open dialog
                        // displays.
                        builder.show();

                        //region get start time
                        final Calendar myCalendarTimeStart = Calendar.getInstance();

                        final TimePickerDialog.OnTimeSetListener timeDate = new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                myCalendarTimeStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                myCalendarTimeStart.set(Calendar.MINUTE, minute);

                                // The text is always zero-padded 24-hour, whatever mode the picker
                                // itself used.
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                                inputStartTime.setText(sdf.format(myCalendarTimeStart.getTime()));
                            }

                        };
                        // endregion

                        //region get end time
                        final Calendar myCalendarTimeEnd = Calendar.getInstance();

                        final TimePickerDialog.OnTimeSetListener timeDateEnd = new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                myCalendarTimeEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                myCalendarTimeEnd.set(Calendar.MINUTE, minute);

                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                                inputEndTime.setText(sdf.format(myCalendarTimeEnd.getTime()));
                            }

                        };
                        //endregion

                        inputStartTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens in 24-hour or 12-hour mode following the device setting.
                                new TimePickerDialog(DayliReportActivity.this, timeDate, myCalendarTimeStart.get(Calendar.HOUR_OF_DAY), myCalendarTimeStart.get(Calendar.MINUTE), DateFormat.is24HourFormat(DayliReportActivity.this)).show();
                            }
                        });

                        inputEndTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new TimePickerDialog(DayliReportActivity.this, timeDateEnd, myCalendarTimeEnd.get(Calendar.HOUR_OF_DAY), myCalendarTimeEnd.get(Calendar.MINUTE), DateFormat.is24HourFormat(DayliReportActivity.this)).show();
                            }
                        });

                    } else {

                        // The day is closed or was never opened, so adding is refused and the
                        // button is switched off.
                        Toast.makeText(DayliReportActivity.this, R.string.dayAlreadyEnded, Toast.LENGTH_SHORT).show();
                        button_Add_Entry.setEnabled(false);
                    }
                } else {
                    Toast.makeText(DayliReportActivity.this, R.string.dayNotStarted, Toast.LENGTH_SHORT).show();
                }

            }
        });

        //endregion

        //region clock out
        button_ClockOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clocking out needs both flags present and the day clocked in but not yet out;
                // the other combinations are handled at the end of this method.
                if (dReport != null && dReport.getClockIn() != null && dReport.getClockOut() != null) {
                    if (dReport.getClockIn() && !dReport.getClockOut()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(DayliReportActivity.this);
                        builder.setTitle(R.string.reallyEndDay);

                        LinearLayout clockOut_Stack = new LinearLayout(DayliReportActivity.this);
                        clockOut_Stack.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(25, 20, 25, 7); /*left, top, right, bottom*/

                        final EditText input = new EditText(DayliReportActivity.this);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setGravity(Gravity.CENTER);
                        input.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                        TextView spacer_Top = new TextView(DayliReportActivity.this);
                        TextView kmEnd_Stand = new TextView(DayliReportActivity.this);

                        NumberFormat format = NumberFormat.getNumberInstance(new Locale("de", "DE"));
                        format.setMaximumFractionDigits(2);
                        DecimalFormat df = (DecimalFormat) format;

                        kmEnd_Stand.setText(getString(R.string.enterKMV1) + currentEmpCar.getName() + getString(R.string.enterKMV2) + "\n" + getString(R.string.lastKMstand) + df.format(currentEmpCar.getCurrentKm()));
                        kmEnd_Stand.setTextSize(18);

                        clockOut_Stack.addView(spacer_Top);
                        clockOut_Stack.addView(kmEnd_Stand, lp);
                        clockOut_Stack.addView(input, lp);
                        builder.setView(clockOut_Stack);

                        // On a no-driver day the km field is hidden, so the reading stays 0 and
                        // the car is not logged.
                        if (dReport.getDriver() != null && dReport.getDriver() == false) {
                            input.setEnabled(false);
                            input.setVisibility(View.GONE);
                            kmEnd_Stand.setText(R.string.mileageDidNotSave);
                        }
                        else {
                            input.setEnabled(true);
                            input.setVisibility(View.VISIBLE);
                            kmEnd_Stand.setText(getString(R.string.enterKMV1) + currentEmpCar.getName() + getString(R.string.enterKMV2) + "\n" + getString(R.string.lastKMstand) + df.format(currentEmpCar.getCurrentKm()));
                        }


                        // Set up the buttons
                        builder.setPositiveButton(R.string.EndTheDay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty field counts as 0 km.
                                int currentKM = 0;
                                if (!input.getText().toString().equals("")) {
                                    currentKM = Integer.parseInt(input.getText().toString());
                                }

                                int lastKM = currentEmpCar.getCurrentKm();

                                // Computed for both branches but only used when the employee
                                // drove; stored 1200 with 1280 entered gives 80.
                                int kmDriven = currentKM - lastKM;

                                String carEndTime = null;
                                String carStartTime = null;
                                String carReportText = "";
                                String carReportID = "";

                                // Both start as now; on a driving day the start is replaced by the
                                // report's start time before logging.
                                carStartTime = new SimpleDateFormat("HH:mm").format(new Date());
                                carEndTime = new SimpleDateFormat("HH:mm").format(new Date());

                                // A report without a driver flag cannot be ended here.
                                if (dReport.getDriver() != null) {

                                    if (dReport.getDriver() == true) {
                                        // On a driving day the final reading may not be below the
                                        // stored one; the dialog closes and nothing changes.
                                        if (currentKM < lastKM) {
                                            Toast.makeText(DayliReportActivity.this, getString(R.string.newMileageOldMileage), Toast.LENGTH_LONG).show();
                                            dialog.dismiss();
                                            return;
                                        }

                                        //region end day with driver

                                        int kmDrivenNew = dReport.getKmDriven() + kmDriven;
                                        dReport.setKmDriven(kmDrivenNew);

                                        carReportID = dReport.getId();

                                        String cTime = new SimpleDateFormat("HH:mm").format(new Date());
                                        // The closing entry's id is the number of entries already
                                        // present.
                                        String reportID = Integer.toString(dReport.getReportEntries().size());

                                        dayliReportEntry newEntry = new dayliReportEntry(reportID, cTime, cTime, "0", "Tag beendet", "Ausstempeln", "#ffffff", "", "", "", "", "notModified");

                                        dReport.getReportEntries().add(newEntry);
                                        // Marks the report ended with now as its end time and the
                                        // entered reading as end km.
                                        dReport.setClockOut(true);
                                        dReport.setEndTime(cTime);

                                        dReport.setKmEnd(currentKM);

                                        //region calculate dayli duration
                                        Date startDate = null;
                                        Date endDate = null;
                                        String durationString = "";

                                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                                        try {
                                            // Parses the report's date with its start time and
                                            // with now; the pattern expects the date in
                                            // day-month-year form.
                                            startDate = format.parse(dReport.getDate() + " " + dReport.getStartTime());
                                            endDate = format.parse(dReport.getDate() + " " + cTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        //endregion

                                        durationString = String.valueOf(getDifferenceInMin(startDate, endDate));
                                        dReport.setDuration(durationString);

                                        // The report is saved before the car so its ids and totals
                                        // are final when the logbook refers to it.
                                        dayliReportDataService.writeDayliReport(dReport);

                                        globals.currentDayliReport = dReport;

                                        carStartTime = dReport.getStartTime();

                                        // Customer names of non-empty entries, joined with " / ",
                                        // including the closing entry just added.
                                        carReportText = "";
                                        if (dReport.getReportEntries() != null) {
                                            if (dReport.getReportEntries().size() > 0) {
                                                for (dayliReportEntry entryItem : dReport.getReportEntries()) {
                                                    if (!entryItem.getCustomerName().equals("")) {

                                                        if (carReportText.equals("")) {
                                                            carReportText += entryItem.getCustomerName();

                                                        } else {
                                                            carReportText += " / " + entryItem.getCustomerName();
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Logs the whole day's drive on the car, from the report
                                        // start to now, under this report's id.
                                        if (currentEmpCar.getLogBook() != null) {

                                            String lastEntry = Integer.toString(currentEmpCar.getLogBook().size());

                                            carLogBookEntry newLogbookEntry = new carLogBookEntry(lastEntry, currentDateForView, carStartTime, carEndTime, lastKM,
                                                    currentKM, kmDriven, 0, 0, "no", 0, carReportText, globals.currentUser.getFullName(), empID, carReportID);
                                            currentEmpCar.getLogBook().add(newLogbookEntry);

                                        } else {
                                            ArrayList<carLogBookEntry> newLogbookEntry = new ArrayList<>();

                                            carLogBookEntry newLogEntry = new carLogBookEntry("0", currentDateForView, carStartTime, carEndTime, lastKM,
                                                    currentKM, kmDriven, 0, 0, "no", 0, carReportText, globals.currentUser.getFullName(), empID, carReportID);
                                            newLogbookEntry.add(newLogEntry);

                                            currentEmpCar.setLogBook(newLogbookEntry);
                                        }

                                        // The final reading becomes the car's stored reading.
                                        currentEmpCar.setCurrentKm(currentKM);
                                        carDataService.writeCar(currentEmpCar);

                                        globals.currentCar = currentEmpCar;
                                        //endregion
                                    } else {
                                        // No-driver close: same closing entry and duration, but no
                                        // logbook entry and no car write.
                                        String cTime = new SimpleDateFormat("HH:mm").format(new Date());
                                        String reportID = Integer.toString(dReport.getReportEntries().size());

                                        dayliReportEntry newEntry = new dayliReportEntry(reportID, cTime, cTime, "0", "Tag beendet", "Ausstempeln", "#ffffff", "", "","", "", "notModified");

                                        dReport.getReportEntries().add(newEntry);
                                        dReport.setClockOut(true);
                                        dReport.setEndTime(cTime);
                                        // The hidden field leaves currentKM at 0, so the report's
                                        // end km is normally left unchanged here.
                                        if (currentKM != 0) {
                                            dReport.setKmEnd(currentKM);
                                        }

                                        //region calculate whole day duration
                                        Date startDate = null;
                                        Date endDate = null;
                                        String durationString = "";

                                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                                        try {
                                            startDate = format.parse(dReport.getDate() + " " + dReport.getStartTime());
                                            endDate = format.parse(dReport.getDate() + " " + cTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        //endregion

                                        durationString = String.valueOf(getDifferenceInMin(startDate, endDate));
                                        dReport.setDuration(durationString);


                                        dayliReportDataService.writeDayliReport(dReport);
                                        globals.currentDayliReport = dReport;
                                    }

                                    Toast.makeText(DayliReportActivity.this, R.string.dayHasEnded, Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(DayliReportActivity.this, R.string.dataErrorCannotEndDay, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog d = builder.create();
                        d.setCanceledOnTouchOutside(false);
                        d.setCancelable(false);
                        d.show();
                    }
                    else if (dReport.getClockIn() == false && dReport.getClockOut() == false) {

                        Toast.makeText(DayliReportActivity.this, R.string.clockOutFirst, Toast.LENGTH_SHORT).show();
                    }
                    else if (dReport.getClockIn() == true && dReport.getClockOut() == true)
                    {
                        Toast.makeText(DayliReportActivity.this, R.string.dayAlreadyEnded, Toast.LENGTH_SHORT).show();
                        button_ClockOut.setEnabled(false);
                    }
                    else {
                        Toast.makeText(DayliReportActivity.this, R.string.errorNoClockIn, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DayliReportActivity.this, R.string.dayNotStarted, Toast.LENGTH_SHORT).show();
                }
            }
        });
        //endregion

        //region doc visit

        button_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like manual entries, doctor visits are only accepted on an open day.
                if (dReport != null && dReport.getClockIn() != null && dReport.getClockOut() != null) {
                    if (dReport.getClockIn() && !dReport.getClockOut()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(DayliReportActivity.this);
                        builder.setTitle(R.string.enterDocVisit);

                        LinearLayout mainLayout = new LinearLayout(DayliReportActivity.this);
                        mainLayout.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        lp.setMargins(50, 7, 50, 7); /*left, top, right, bottom*/

                        final EditText inputStartTime = new EditText(DayliReportActivity.this);
                        inputStartTime.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        inputStartTime.setGravity(Gravity.CENTER);
                        inputStartTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                        inputStartTime.setFocusable(false);
                        inputStartTime.setClickable(true);


                        final EditText inputEndTime = new EditText(DayliReportActivity.this);
                        inputEndTime.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        inputEndTime.setGravity(Gravity.CENTER);
                        inputEndTime.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                        inputEndTime.setFocusable(false);
                        inputEndTime.setClickable(true);


                        TextView spacer3 = new TextView(DayliReportActivity.this);
                        spacer3.setText(R.string.startTime);
                        spacer3.setTextSize(18);

                        TextView spacer_end = new TextView(DayliReportActivity.this);
                        spacer_end.setText(R.string.endTime);
                        spacer_end.setTextSize(18);

                        mainLayout.addView(spacer3, lp);
                        mainLayout.addView(inputStartTime, lp);
                        mainLayout.addView(spacer_end, lp);
                        mainLayout.addView(inputEndTime, lp);


                        builder.setView(mainLayout);

                        // Set up the buttons
                        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String fieldsStillEmpty = "";
                                int fieldsFilled = 0;
                                //region editor leer check
                                if (inputStartTime.length() == 0) {
                                    inputStartTime.setError(getString(R.string.requiredFields));
                                    fieldsStillEmpty = getString(R.string.starttime) + " ";
                                    fieldsFilled = 0;
                                } else {
                                    fieldsFilled += 1;
                                }

                                if (inputEndTime.length() == 0) {
                                    inputEndTime.setError(getString(R.string.requiredFields));
                                    fieldsStillEmpty += getString(R.string.theEnd) + " ";
                                } else {
                                    fieldsFilled += 1;
                                }
                                //endregion

                                if (fieldsFilled == 2) {

                                    String startTime = inputStartTime.getText().toString();
                                    // Same numeric check as for manual entries: "09:00" becomes
                                    // 900 and "09:45" becomes 945.
                                    int curTimeStart = Integer.valueOf(startTime.replaceAll("\\D+", ""));

                                    String endTime = inputEndTime.getText().toString();
                                    int curTimeEnd = Integer.valueOf(endTime.replaceAll("\\D+", ""));

                                    String description = "Arztbesuch";

                                    Date startDate = null;
                                    Date endDate = null;
                                    String durationString = "";
                                    long minutesDifference = 0;
                                    long hoursDifference = 0;


                                    if ((curTimeEnd - curTimeStart) > 0) {

                                        // Id is the current number of entries, as for manual
                                        // entries.
                                        String reportID = Integer.toString(dReport.getReportEntries().size());

                                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                                        SimpleDateFormat formatOnlyDate = new SimpleDateFormat("dd-MM-yyyy");

                                        String dateDuration = formatOnlyDate.format(new Date());

                                        try {
                                            startDate = format.parse(dateDuration + " " + startTime);
                                            endDate = format.parse(dateDuration + " " + endTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        // Worked example: 09:00 to 10:45 is 6,300,000 ms, giving 1
                                        // hour and 45 minutes and a stored duration of "105".
                                        long timeDiff = endDate.getTime() - startDate.getTime();

                                        minutesDifference = (timeDiff / (1000 * 60)) % 60;
                                        hoursDifference = timeDiff / (1000 * 60 * 60);

                                        durationString = String.valueOf(minutesDifference + (hoursDifference * 60) ); // Dauer in Minuten

                                        // The report's own list, so the new entry is part of
                                        // dReport when it is written.
                                        ArrayList<dayliReportEntry> newReportEntries = dReport.getReportEntries();

                                        dayliReportEntry newEntry = new dayliReportEntry(reportID, startTime, endTime, durationString, description, "Arztbesuch", "#ffffff", "", "","", "", "notModified");
                                        newReportEntries.add(newEntry);

                                        dayliReportDataService.writeDayliReport(dReport);

                                        globals.currentDayliReport = dReport;

                                        Toast.makeText(DayliReportActivity.this, R.string.docVisitCreated, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(DayliReportActivity.this, R.string.endAfterStart, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(DayliReportActivity.this, fieldsStillEmpty + getString(R.string.mustBeFilledOut), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        // Shown first; the pickers wired below act on the same field objects.
                        builder.show();

                        // region get start time
                        final Calendar myCalendarTimeStart = Calendar.getInstance();

                        final TimePickerDialog.OnTimeSetListener timeDate = new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                myCalendarTimeStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                myCalendarTimeStart.set(Calendar.MINUTE, minute);

                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                                inputStartTime.setText(sdf.format(myCalendarTimeStart.getTime()));
                            }

                        };
                        // endregion

                        // region get end time
                        final Calendar myCalendarTimeEnd = Calendar.getInstance();

                        final TimePickerDialog.OnTimeSetListener timeDateEnd = new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                myCalendarTimeEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                myCalendarTimeEnd.set(Calendar.MINUTE, minute);

                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                                inputEndTime.setText(sdf.format(myCalendarTimeEnd.getTime()));
                            }

                        };
                        //endregion

                        inputStartTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Follows the device's 24-hour setting, while the field text is
                                // always "HH:mm".
                                new TimePickerDialog(DayliReportActivity.this, timeDate, myCalendarTimeStart.get(Calendar.HOUR_OF_DAY), myCalendarTimeStart.get(Calendar.MINUTE), DateFormat.is24HourFormat(DayliReportActivity.this)).show();
                            }
                        });

                        inputEndTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new TimePickerDialog(DayliReportActivity.this, timeDateEnd, myCalendarTimeEnd.get(Calendar.HOUR_OF_DAY), myCalendarTimeEnd.get(Calendar.MINUTE), DateFormat.is24HourFormat(DayliReportActivity.this)).show();
                            }
                        });
                    }
                    else {
                        // The day is closed or not opened, so the visit is refused and the button
                        // is switched off.
                        Toast.makeText(DayliReportActivity.this, R.string.dayAlreadyEnded, Toast.LENGTH_SHORT).show();
                        button_doc.setEnabled(false);
                    }
                }
                else {
                    Toast.makeText(DayliReportActivity.this, R.string.dayNotStarted, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //endregion

        //region sick

        button_sick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each branch below builds its own listener that reacts only to the positive
                // button; "no" just closes the dialog.
                DialogInterface.OnClickListener dialogClickListener;

                // With no report for the day, sickness is recorded as a new report that is started
                // and ended at once.
                if (dReport == null) {

                    dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //region complete sick

                                    String cTime = new SimpleDateFormat("HH:mm").format(new Date());

                                    // A single entry with now as start and end and a duration of
                                    // "0".
                                    dayliReportEntry newEntry = new dayliReportEntry("0", cTime, cTime, "0","Krank ganzt\u00e4gig" ,"Krankmeldung", "#ffffff", "", "","", "", "notModified");
                                    ArrayList<dayliReportEntry> newEntryList = new ArrayList<>();
                                    newEntryList.add(newEntry);

                                    ArrayList<String> carIDs = new ArrayList<>();
                                    // The car in use is stored on the report even though no
                                    // mileage is recorded.
                                    carIDs.add(currentEmpCar.getId());

                                    // Start and end time are both now, the start km is 0, the
                                    // status text comes from a string resource, and the last
                                    // argument, the driver flag, is false.
                                    dayliReport newReport = new dayliReport(currentDateForDB, currentDateForView, cTime, cTime,"0",
                                            getString(R.string.onlySick), carIDs, newEntryList, 0, 0, 0, 0, empID,
                                            true, true, false);

                                    dayliReportDataService.writeDayliReport(newReport);

                                    globals.currentDayliReport = newReport;

                                    Toast.makeText(DayliReportActivity.this, R.string.sickNoticeCreated, Toast.LENGTH_SHORT).show();

                                    //endregion
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(DayliReportActivity.this);
                    builder.setTitle(R.string.sickReportForEntireDay).setNeutralButton(R.string.no, dialogClickListener)
                            .setPositiveButton(R.string.yes, dialogClickListener).show();
                }
                else {
                    // A report exists: an open day can be ended as sick from now on, an ended day
                    // cannot be changed.
                    if (dReport.getClockOut() != null) {
                        if (!dReport.getClockOut()) {
                            //region opened report available
                            dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            String cTime = new SimpleDateFormat("HH:mm").format(new Date());
                                            // The sick entry's id is the number of entries already
                                            // present.
                                            String reportID = Integer.toString(dReport.getReportEntries().size());

                                            dayliReportEntry newEntry = new dayliReportEntry(reportID, cTime, cTime, "0","Krankmeldung restlicher Tag","Krankmeldung", "#ffffff", "", "","", "", "notModified");
                                            dReport.getReportEntries().add(newEntry);

                                            // Closes the day at now; no duration, mileage or
                                            // logbook entry is written on this path.
                                            dReport.setClockOut(true);
                                            dReport.setClockIn(true);
                                            dReport.setEndTime(cTime);

                                            dayliReportDataService.writeDayliReport(dReport);
                                            globals.currentDayliReport = dReport;

                                            Toast.makeText(DayliReportActivity.this, R.string.dayEndedSick, Toast.LENGTH_SHORT).show();

                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(DayliReportActivity.this);
                            builder.setTitle(R.string.sickRestOfTheDay).setNeutralButton(R.string.no, dialogClickListener)
                                    .setPositiveButton(R.string.yes, dialogClickListener).show();

                            //endregion
                        } else {
                            Toast.makeText(DayliReportActivity.this, R.string.dayAlreadyEnded, Toast.LENGTH_SHORT).show();
                            button_sick.setEnabled(false);
                        }
                    }
                    else {
                        // A report without a clock-out flag is reported as broken data.
                        Toast.makeText(DayliReportActivity.this, R.string.corruptData, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //endregion
    }

    /**
     * Sets up the lasting listener on today's report for this employee. It shows the entries, the
     * day total and the driver flag, disables editing once the day has ended, and offers to start
     * the day when no report exists. It needs empID and currentEmpCar to be set. Later calls
     * change nothing, since that one listener already follows today's report.
     */
    public void loadDayliReport()
    {
        //region load report from db

        if (dayliListener != null) {
            // A listener is already attached; starting another would show every change twice.
            return;
        }

        // Today is taken at the time of the call, while the handlers in onCreate use the date
        // captured there.
        String currentDateForDB = sdfDB.format(new Date());
        String currentDateForView = sdfView.format(new Date());

        // Button reference for clock-in/-out
        Button button_sick = findViewById(R.id.button_dayliReport_sick);
        Button button_doc = findViewById(R.id.button_dayliReport_doc_visit);
        Button button_ClockIn = findViewById(R.id.button_dayliReport_clock_in);
        Button button_ClockOut = findViewById(R.id.button_dayliReport_clock_out);

        CheckBox checkBox_Driver = findViewById(R.id.checkBox_dayli_noDriver);

        EditText car = findViewById(R.id.dayliReport_selectCar);

        Button button_Add_Entry = findViewById(R.id.button_dayliReport_addNewEntry);

        // Same path layout as loadNewReport: employee id, then the yyyyMMdd day key.
        Query dayliQuery = globals.currentDatabase.getReference("daylireports/" + empID + "/" + currentDateForDB);

        // Keeps the returned listener so the guard above can see it on later calls.
        dayliListener = dayliQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                dReport = new dayliReport();
                // The snapshot has no value when nothing is stored at the path, so dReport becomes
                // null, which drives the "start the day" branch.
                dReport = dataSnapshot.getValue(dayliReport.class);

                globals.currentDayliReport = dReport;

                if (dReport != null) {

                    // Check if report day is ended. If yes then disable buttons to prevent changes
                    if (dReport.getClockIn() != null && dReport.getClockOut() != null) {
                        // A day that is both clocked in and out is locked: every control that
                        // could change it is switched off.
                        if (dReport.getClockOut() && dReport.getClockIn()) {
                            button_ClockIn.setEnabled(false);
                            button_ClockOut.setEnabled(false);
                            button_sick.setEnabled(false);

                            button_Add_Entry.setEnabled(false);
                            button_doc.setEnabled(false);

                            car.setClickable(false);
                            car.setEnabled(false);

                            checkBox_Driver.setEnabled(false);
                            checkBox_Driver.setClickable(false);

                            // This listener fires on every change to the report, so the toast is
                            // limited to the first time.
                            if (indexDayEnd == 0) {
                                Toast.makeText(DayliReportActivity.this, R.string.dayAlreadyEnded, Toast.LENGTH_SHORT).show();
                                indexDayEnd++;
                            }
                        }
                    }

                    // The checkbox means "no driver", so it is ticked only when the driver flag is
                    // explicitly false.
                    if (dReport.getDriver() != null && dReport.getDriver() == false) {
                        checkBox_Driver.setChecked(true);
                    }
                    else {
                        checkBox_Driver.setChecked(false);
                    }


                    //region Get whole duration of a day and show it to user
                    dReport.getReportEntries().sort(new TimeSorter());

                    // The span runs from the start of the earliest entry to the end of the entry
                    // that starts last.
                    int k = dReport.getReportEntries().size();

                    if (dReport.getReportEntries().get(0).getStartTime() != null && dReport.getReportEntries().get(k - 1).getEndTime() != null) {
                        String oldTime = dReport.getReportEntries().get(0).getStartTime();
                        String newTime = dReport.getReportEntries().get(k - 1).getEndTime();

                        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
                        LocalTime firstStart = LocalTime.parse(oldTime, timeFormat);
                        LocalTime lastEnd = LocalTime.parse(newTime, timeFormat);

                        // Worked example: first start 07:30 and last end 15:45 give 495 minutes,
                        // shown as 8 hours and 15 minutes.
                        Duration dur = Duration.between(firstStart, lastEnd);
                        long minutes = dur.toMinutes();

                        TextView textview_DailySum = findViewById(R.id.dayliReport_dailySum);
                        // Integer division and remainder split the minutes into hours and minutes.
                        int hours = (int) minutes / 60;
                        int restMinutes = (int) minutes % 60;
                        textview_DailySum.setText(getString(R.string.dayliReportDailySum) + "\n" + hours + getString(R.string.dayliReportDurationHours) + " " + restMinutes + getString(R.string.dayliReportDurationMinutes));
                    }
                    //endregion

                    reportEntryAdapter = new reportEntryAdapter(DayliReportActivity.this, dReport.getReportEntries());
                    // set click listener for items
                    reportEntryAdapter.setClickListener(DayliReportActivity.this);
                    viewDayliEntries.setAdapter(reportEntryAdapter);
                    reportEntryAdapter.notifyDataSetChanged();
                }
                else {

                    // No report exists for today, so the employee is offered to start the day,
                    // with the same mileage and no-driver fields as the clock-in button.
                    AlertDialog.Builder b = new AlertDialog.Builder(DayliReportActivity.this);
                    b.setTitle(getString(R.string.noDayliAvailableV1) + " (" + currentDateForView + ") " + getString(R.string.noDayliAvailableV2) + "?");

                    LinearLayout car_Change_Layout = new LinearLayout(DayliReportActivity.this);
                    car_Change_Layout.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(25, 20, 25, 7); /*left, top, right, bottom*/

                    final EditText input = new EditText(DayliReportActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setGravity(Gravity.CENTER);
                    input.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                    TextView spacer = new TextView(DayliReportActivity.this);

                    TextView spacer_Bottom = new TextView(DayliReportActivity.this);

                    final TextView text_kmDura = new TextView(DayliReportActivity.this);

                    NumberFormat format = NumberFormat.getNumberInstance(new Locale("de", "DE"));
                    format.setMaximumFractionDigits(2);
                    DecimalFormat df = (DecimalFormat) format;

                    // Shows the car's stored reading as the lower limit for the new one.
                    text_kmDura.setText(getString(R.string.enterKMV1) + currentEmpCar.getName() + getString(R.string.enterKMV2) + "\n" + getString(R.string.lastKMstand) + df.format(currentEmpCar.getCurrentKm()));
                    text_kmDura.setTextSize(18);

                    CheckBox no_driver_box = new CheckBox(DayliReportActivity.this);
                    no_driver_box.setText(R.string.noDriver);

                    car_Change_Layout.addView(spacer);
                    car_Change_Layout.addView(text_kmDura, lp);
                    car_Change_Layout.addView(input, lp);
                    car_Change_Layout.addView(no_driver_box, lp);
                    car_Change_Layout.addView(spacer_Bottom);
                    b.setView(car_Change_Layout);


                    // Ticking no-driver hides the km field and swaps the prompt for the "not
                    // saved" note.
                    no_driver_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                input.setEnabled(false);
                                input.setVisibility(View.GONE);
                                text_kmDura.setText(R.string.mileageDidNotSave);
                            }
                            else {
                                input.setEnabled(true);
                                input.setVisibility(View.VISIBLE);
                                text_kmDura.setText(getString(R.string.enterKMV1) + currentEmpCar.getName() + getString(R.string.enterKMV2) + "\n"+ getString(R.string.lastKMstand) + df.format(currentEmpCar.getCurrentKm()));
                            }
                        }
                    });

                    b.setPositiveButton(R.string.noDayliAvailableV2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Becomes true only when a km reading is entered and passes the check.
                            Boolean driver =  false;

                            if (!no_driver_box.isChecked()) {
                                driver = true;
                                int currentKM = 0;

                                if (!input.getText().toString().equals("")) {
                                    currentKM = Integer.parseInt(input.getText().toString());
                                }

                                // The entered reading must not be below the stored one; when it
                                // is, the day is not started and the dialog closes.
                                if (currentKM >= currentEmpCar.getCurrentKm()) {
                                    currentEmpCar.setCurrentKm(currentKM);
                                    carDataService.writeCar(currentEmpCar);
                                    globals.currentCar = currentEmpCar;

                                } else {
                                    Toast.makeText(DayliReportActivity.this, getString(R.string.newMileageOldMileage), Toast.LENGTH_LONG).show();
                                    dialog.cancel();
                                    return;
                                }
                            }

                            // Clock time in "HH:mm", used as the start time and in the first
                            // entry.
                            String cTime = new SimpleDateFormat("HH:mm").format(new Date());

                            dayliReportEntry newEntry = new dayliReportEntry("0", cTime, cTime, "0","Tag gestartet","Einstempeln", "#ffffff", "", "","", "", "notModified");
                            ArrayList<dayliReportEntry> newEntryList = new ArrayList<>();
                            newEntryList.add(newEntry);

                            ArrayList<String> carIDs = new ArrayList<>();
                            carIDs.add(currentEmpCar.getId());

                            // Same report shape as the clock-in button builds, but dated with the
                            // day keys taken when this method ran.
                            dayliReport newReport = new dayliReport(currentDateForDB, currentDateForView, cTime, "","0",
                                                                    "Aktiv", carIDs, newEntryList, currentEmpCar.getCurrentKm(), 0, 0, 0, empID,
                                                                    true, false, driver);

                            dayliReportDataService.writeDayliReport(newReport);
                            globals.currentDayliReport = newReport;

                            Toast.makeText(DayliReportActivity.this, R.string.dayHasBeenStarted, Toast.LENGTH_SHORT).show();

                            // The day is open now, so every editing control is enabled.
                            button_ClockIn.setEnabled(true);
                            button_ClockOut.setEnabled(true);
                            button_sick.setEnabled(true);
                            button_doc.setEnabled(true);
                            button_Add_Entry.setEnabled(true);

                            car.setClickable(true);
                            car.setEnabled(true);

                            checkBox_Driver.setEnabled(true);
                            checkBox_Driver.setClickable(true);

                            // Brings the on-screen "no driver" box in line with the choice made in
                            // the dialog.
                            if (driver == false) {
                                checkBox_Driver.setChecked(true);
                            }
                            else {
                                checkBox_Driver.setChecked(false);
                            }
                        }
                    });
                    b.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog d = b.create();
                    d.setCanceledOnTouchOutside(false);
                    d.setCancelable(false);
                    // The listener can still fire while the activity is closing, and showing a
                    // dialog then would fail.
                    if(!isFinishing()) {
                        d.show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only a toast; the listener stays registered.
                Toast.makeText(DayliReportActivity.this, R.string.errorLoadingDayliReports, Toast.LENGTH_SHORT).show();
            }
        });

        //endregion
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Returns whole minutes between the two dates, counting only the part below one day. Example:
     * 08:00 to 16:30 is 30,600,000 ms, giving 8 hours and 30 minutes, so 510. A 25-hour gap gives
     * 60. A negative gap gives a negative result, since Java's % keeps the sign.
     */
    public long getDifferenceInMin(Date startDate, Date endDate) {

        long diff = endDate.getTime() - startDate.getTime();

        // Drops whole days before splitting the rest into hours and minutes.
        long rem_days = diff % (1000*60*60*24);
        long hours_new = rem_days / (1000*60*60);
        long rem_hours = rem_days % (1000*60*60);
        long mins_new = rem_hours / (1000*60);

        return (hours_new * 60) + mins_new;
    }

    /**
     * Orders report entries by their start time text, ignoring case. With zero-padded "HH:mm"
     * strings the text order is the time order, for example "07:45" before "12:00".
     */
    public class TimeSorter implements Comparator<dayliReportEntry> {

        @Override
        public int compare(dayliReportEntry a, dayliReportEntry b) {

            String startA = a.getStartTime();
            String startB = b.getStartTime();

            return startA.compareToIgnoreCase(startB);
        }

    }

    /**
     * Reads the report for one day key once, shows it and its total, and locks controls if that
     * day is ended. No listener stays attached, so later changes to that day are not shown.
     */
    public void loadNewReport(String date)
    {
        // Replaces the shared progress dialog reference; both callbacks below dismiss it.
        progressDialog = ProgressDialog.show(DayliReportActivity.this, getString(R.string.pleaseWait), getString(R.string.dayliReportIsLoading));
        Query dayliQuery = globals.currentDatabase.getReference("daylireports/" + empID + "/" + date);

        dayliQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                dReport = new dayliReport();
                // Null when nothing is stored for that day.
                dReport = dataSnapshot.getValue(dayliReport.class);

                CheckBox checkBoxDriver = findViewById(R.id.checkBox_dayli_noDriver);
                Button button_Add_Entry = findViewById(R.id.button_dayliReport_addNewEntry);
                TextView textview_DailySum = findViewById(R.id.dayliReport_dailySum);

                // With no report, the list gets a single null element and the total goes back to
                // "---".
                if (dReport == null) {
                    ArrayList<dayliReportEntry> newEntry = new ArrayList<>();
                    newEntry.add(null);

                    textview_DailySum.setText(getString(R.string.dayliReportDailySum) + "\n---");
                    reportEntryAdapter = new reportEntryAdapter(DayliReportActivity.this, newEntry);
                }
                else {
                    if (dReport.getClockIn() != null && dReport.getClockOut() != null) {
                        // An ended day disables every editing control and shows the toast each
                        // time it is loaded this way.
                        if (dReport.getClockOut() && dReport.getClockIn()) {
                            Button button_sick = findViewById(R.id.button_dayliReport_sick);
                            Button button_doc = findViewById(R.id.button_dayliReport_doc_visit);
                            Button button_ClockIn = findViewById(R.id.button_dayliReport_clock_in);
                            Button button_ClockOut = findViewById(R.id.button_dayliReport_clock_out);

                            button_ClockIn.setEnabled(false);
                            button_ClockOut.setEnabled(false);
                            button_sick.setEnabled(false);

                            button_doc.setEnabled(false);

                            EditText car = findViewById(R.id.dayliReport_selectCar);

                            car.setClickable(false);
                            car.setEnabled(false);

                            checkBoxDriver.setEnabled(false);
                            checkBoxDriver.setClickable(false);
                            button_Add_Entry.setEnabled(false);

                            Toast.makeText(DayliReportActivity.this, R.string.dayAlreadyEnded, Toast.LENGTH_SHORT).show();
                        }
                    }


                    // The box is ticked only for an explicit false driver flag, as in the lasting
                    // listener.
                    if (dReport.getDriver() != null && dReport.getDriver() == false) {
                        checkBoxDriver.setChecked(true);
                    }
                    else {
                        checkBoxDriver.setChecked(false);
                    }

                    //region Get whole duration of a day and show it to user
                    dReport.getReportEntries().sort(new TimeSorter());

                    int k = dReport.getReportEntries().size();

                    if (dReport.getReportEntries().get(0).getStartTime() != null && dReport.getReportEntries().get(k - 1).getEndTime() != null) {
                        String oldTime = dReport.getReportEntries().get(0).getStartTime();
                        String newTime = dReport.getReportEntries().get(k - 1).getEndTime();

                        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
                        LocalTime firstStart = LocalTime.parse(oldTime, timeFormat);
                        LocalTime lastEnd = LocalTime.parse(newTime, timeFormat);

                        Duration dur = Duration.between(firstStart, lastEnd);
                        long minutes = dur.toMinutes();

                        int hours = (int) minutes / 60;
                        int restMinutes = (int) minutes % 60;

                        textview_DailySum.setText(getString(R.string.dayliReportDailySum) + "\n" + hours + getString(R.string.dayliReportDurationHours) + " " + restMinutes + getString(R.string.dayliReportDurationMinutes));
                    }
                    //endregion
                    reportEntryAdapter = new reportEntryAdapter(DayliReportActivity.this, dReport.getReportEntries());
                }

                // Runs for both the empty and the loaded case, so the list never keeps the
                // previous day's adapter.
                reportEntryAdapter.setClickListener(DayliReportActivity.this);
                viewDayliEntries.setAdapter(reportEntryAdapter);
                reportEntryAdapter.notifyDataSetChanged();

                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read the list and total keep showing whatever was there before.
                progressDialog.dismiss();
                Toast.makeText(DayliReportActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
