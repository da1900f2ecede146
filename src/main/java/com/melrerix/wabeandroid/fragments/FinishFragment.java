/*
 * Runs the closing step of an active meeting: it shows the start, date and a live duration,
 * collects employee and customer signatures, toggles permanent baiting, lets users with the right
 * permission backdate the meeting (the HT dialog), and previews or finishes the report. Finishing
 * checks connectivity on a worker thread, confirms in a dialog, builds the PDF with createPdf,
 * uploads it to Firebase Storage, and only on upload success writes trap history, traps, actions,
 * the customer and the daily report before endMeeting returns to MainActivity. A one-second timer
 * keeps pdfDuration and durationInSec current, and createPdf reads them. createPdf also fills
 * activites, which the upload and daily report need, so it must run before them.
 */
package com.melrerix.wabeandroid.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.melrerix.wabeandroid.ActiveMeetingActivity;
import com.melrerix.wabeandroid.MainActivity;
import com.melrerix.wabeandroid.PdfViewActivity;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.customviews.SignatureView;
import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.dayliReport;
import com.melrerix.wabeandroid.data.dayliReportEntry;
import com.melrerix.wabeandroid.data.decoy;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.dataService.actionDataService;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.dataService.dayliReportDataService;
import com.melrerix.wabeandroid.dataService.trapDataService;
import com.melrerix.wabeandroid.dataService.trapHistoryDataService;
import com.melrerix.wabeandroid.helper.LocalStoreHelper;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.helper.pdfCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ein  {@link Fragment} Subclass.
 * Use the {@link FinishFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FinishFragment extends Fragment {

    //Felder
    String pathCustomer = "";
    /**
     * This field and pathCustomer stay empty until the matching signature dialog saves an image;
     * they then hold the internal file path returned by saveBitmap. The end-meeting handler stops
     * with a toast while pathEmp is empty, and createPdf hands both paths to the PDF creator.
     */
    String pathEmp = "";
    /**
     * Built in onCreateView from the current user's first and last name; it fills the employee
     * name field and is printed into the PDF by createPdf.
     */
    String nameEmp = "";
    String strNameCustomer = "";

    /**
     * Shown when the report upload starts and replaced by a second dialog on upload success. The
     * failure handlers and endMeeting dismiss it, so every path that shows it must reach one of
     * them.
     */
    private ProgressDialog progressDialog;

    /**
     * Updated once per second from the timer thread through post, so the text is always set on the
     * UI thread.
     */
    TextView meetingDuration;
    /**
     * Runs the duration timer of the current view. onDestroyView cancels it, and the next
     * onCreateView starts a new one.
     */
    Timer timer;

    /**
     * Keeps this default when the activity intent carries no extras; otherwise it takes the
     * "CustomerID" extra. It keys the customer lookups, the local store queries in createPdf, the
     * storage path of the report and the daily report entry.
     */
    String customerID = "loading fail";
    /**
     * This field and the two after it are set by createPdf; pdfstartTime is parsed there as HH:mm
     * to anchor the spread of trap control times.
     */
    String pdfstartTime = "";
    String pdfDate = "";
    /**
     * Written every second by the timer as "H h M m S s "; the finish dialog shows it and
     * createPdf prints it into the report.
     */
    String pdfDuration = "";
    /**
     * Written every second by the timer from the same end date as pdfDuration. createPdf divides
     * it across the controlled traps and skips the time spread when it is zero.
     */
    long durationInSec = 0;
    /**
     * In HT mode it holds the end time entered in the HT dialog and createPdf leaves it alone;
     * otherwise each createPdf call replaces it with the current HH:mm. The timer builds the HT
     * end date from it.
     */
    String pdfEndTime = "";
    /**
     * True only while the auto-time checkbox is checked in the open finish dialog; the dismiss
     * listener and the Back button reset it to false.
     */
    boolean autoTime = false;
    /**
     * Outlives a single finish dialog: it seeds the last-maintenance checkbox when the dialog
     * opens again, the positive handler copies the box into it, and the customer update reads it
     * to decide whether last maintenance moves.
     */
    boolean dateLastMaintenance = false;
    /**
     * Meeting start taken from the activity and replaced when an HT date is saved. Every duration
     * starts here, and in HT mode it also names the uploaded file and dates history records and
     * newly created traps.
     */
    Date starting;

    /**
     * Names of the activities done in this meeting, rebuilt on each createPdf call; the upload
     * joins them into metadata and the daily report entry reuses the joined text.
     */
    ArrayList<String> activites;

    // URL der Realtime-Datenbank, bei der die automatische Zeit verwendet wird
    private static final String RealtimeURL = "https://realtime-db.example/";

    // the fragment initialization parameters, dieses Beispiel verwendet nur diese, du kannst sie aber beliebig ändern
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public FinishFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FinishFragment.
     */
    public static FinishFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2 so onCreate
        // can read them back after the fragment is recreated.
        FinishFragment fragment = new FinishFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment is built with the empty constructor instead of
        // newInstance; both parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Mapping UI
        View view = inflater.inflate(R.layout.fragment_finish, container, false);

        // Auslesen der CustomerID
        Bundle extras = getActivity().getIntent().getExtras();
        // With extras present but no "CustomerID" key, getString returns null and customerID
        // becomes null.
        if (extras != null) {
            customerID = extras.getString("CustomerID");
        }

        // The cast requires the host to be ActiveMeetingActivity; it supplies the meeting start,
        // starting date and time strings and the HT flag used throughout.
        ActiveMeetingActivity activity = (ActiveMeetingActivity) getActivity();

        // Captured once per view; the HT dialog refreshes it after changing the activity's start,
        // and the timer reads this field each tick.
        starting = activity.getMeetingStarting();
        TextView startingTime = view.findViewById(R.id.activeMeeting_finish_StartingTime);
        TextView startingDate = view.findViewById(R.id.activeMeeting_finish_StartingDate);
        meetingDuration = view.findViewById(R.id.activeMeeting_finish_duration);

        EditText nameEmployee = view.findViewById(R.id.EditText_nameEmployee);
        EditText nameCustomer = view.findViewById(R.id.EditText_nameCustomer);
        Button pdfPreview = view.findViewById(R.id.button_activeMeeting_pdfPrev);
        Button endMeeting = view.findViewById(R.id.button_activeMeeting_endMeeting);
        Switch switchPermanentBaiting = view.findViewById(R.id.switch_permanentBaiting);

        customerDataService customerService = new customerDataService();
        // The customer is looked up in the global customer list by id; a non-empty permanent
        // baiting value means baiting is already active for this customer.
        customer cusPermanentBaiting = customerService.LoadFullCustomer(customerID, globals.currentCustomerList);

        //----------------------------------------Abprüfen ob gewisse Nutzer Rechte haben-------------------------------------------

        if(cusPermanentBaiting.getPermanentBaiting() != null && cusPermanentBaiting.getPermanentBaiting().equals("") == false) {
            // The switch is set before its listener is attached below, so this initial state opens
            // no confirmation dialog.
            switchPermanentBaiting.setChecked(true);
            switchPermanentBaiting.setText(R.string.permanentBaitingActive);
        }else {
            switchPermanentBaiting.setChecked(false);
            switchPermanentBaiting.setText(R.string.permanentBaitingInactive);
        }


        Button htButton = view.findViewById(R.id.button_HT);
        LinearLayout layoutHT = view.findViewById(R.id.layout_HT);

        // The HT button and its layout start disabled and hidden; only a user with the
        // modify-appointment right gets them.
        htButton.setEnabled(false);
        layoutHT.setVisibility(View.GONE);

        if(globals.currentUser.isModifyAppointment()) {
            htButton.setEnabled(true);
            layoutHT.setVisibility(View.VISIBLE);
        }

        //----------------------------------------Abprüfen ob gewisse Nutzer Rechte haben-------------------------------------------


        // Anzeigen der Unterschriftbilder

        ImageView imageViewSignatureEmp = view.findViewById(R.id.imageView_SignatureEmployee);
        ImageView imageViewSignatureCustomer = view.findViewById(R.id.imageView_SignatureCustomer);

        // Example: first name "Anna" and last name "Berg" give "Anna Berg".
        nameEmp = globals.currentUser.getFirstname() + " " + globals.currentUser.getLastname();

        nameEmployee.setText(nameEmp);  // Einfügen des Namen des Mitarbeiters in das Namensfeld.
        Button addSignatureCustomer = view.findViewById(R.id.button_addSignatureCustomer);
        Button addSignatureEmployee = view.findViewById(R.id.button_addSignatureEmployee);

        //Switch Button Sperrmeldung
        switchPermanentBaiting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the switch on opens a confirmation that shows the customer's current
                // maintenance interval. Back calls setChecked(false), which runs this listener
                // again with false and sets the inactive label. Turning it off only changes the
                // label; the customer record is changed only when the meeting is finished.
                if(isChecked) {
                    DialogInterface.OnClickListener baitingDialogListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    switchPermanentBaiting.setText(R.string.permanentBaitingActive);
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    // Wenn bei Sperrmeldung Rueckgaengig gedrueckt wurde, wird er Switchbutton wieder auf "nein" gesetzt
                                    switchPermanentBaiting.setText(R.string.permanentBaitingInactive);
                                    switchPermanentBaiting.setChecked(false);
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder baitingDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.reallyPermanentBaitingActive)
                            .setMessage(getString(R.string.permanentBaitingInfo) + "\n\n " + getString(R.string.permanentBaitingCurrentInterval) + " " + cusPermanentBaiting.getMaintenanceInterval())
                            .setNeutralButton(R.string.button_groundplan_back_dialog, baitingDialogListener)
                            .setPositiveButton(R.string.permanentBaitingButtonActive, baitingDialogListener);

                    baitingDialog.show();

                } else {
                    switchPermanentBaiting.setText(R.string.permanentBaitingInactive);
                }
            }
        });

        // Klick auf den Button PDF Vorschau und weiterleiten auf die PDFView Aktivität
        pdfPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Altes Pdf im internen Speicher löschen, neu erstellen und in der PDFView Aktivität anzeigen
                File path = getContext().getFilesDir();
                // The previous protocol.pdf is deleted so createPdf writes a new one. The preview
                // passes an empty comment and false for the monitoring box, so the report lists
                // "Teil-Monitoring" when any trap was controlled, and in non-HT mode pdfEndTime
                // becomes the current time.
                File file = new File(path, "/protocol.pdf");
                file.delete();
                createPdf(nameCustomer.getText().toString(),activity.getStaringTime(), activity.getStartingDate(),"",  false, switchPermanentBaiting.isChecked());
                Intent viewPDF = new Intent(getActivity(), PdfViewActivity.class);
                startActivity(viewPDF);
            }
        });

        //button HT
        htButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Datum und Zeit eintragen
                AlertDialog.Builder finishDialog = new AlertDialog.Builder(getActivity());
                // The HT dialog lets the user set a past date with start and end times; the
                // meeting then finishes in HT mode, which changes the timer, createPdf, the upload
                // name, history dates and skips the daily report.
                finishDialog.setTitle(R.string.HTchangeDateAndTime);

                // Layout erstellen für alle Elemente innerhalb des Dialogs und gleichen Abstand zwischen den Elementen
                LinearLayout dialogLayout = new LinearLayout(getActivity());
                dialogLayout.setOrientation(LinearLayout.VERTICAL);
                // Parameter für die einzelnen Elemente des Dialoges
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(50, 7, 50, 7);


                //Elemente in Dialog
                final EditText inputHTdate = new EditText(getActivity());
                inputHTdate.setInputType(InputType.TYPE_CLASS_DATETIME);
                inputHTdate.setGravity(Gravity.CENTER);
                inputHTdate.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                inputHTdate.setText(activity.getStartingDate());
                // The three fields are not focusable but clickable, so a tap opens the date or
                // time picker attached further down instead of the keyboard, and text only comes
                // from the pickers.
                inputHTdate.setFocusable(false);
                inputHTdate.setClickable(true);

                final EditText inputHTstart = new EditText(getActivity());
                inputHTstart.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);
                inputHTstart.setGravity(Gravity.CENTER);
                inputHTstart.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                inputHTstart.setText(activity.getStaringTime());
                inputHTstart.setFocusable(false);
                inputHTstart.setClickable(true);

                final EditText inputHTend = new EditText(getActivity());
                inputHTend.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);
                inputHTend.setGravity(Gravity.CENTER);
                inputHTend.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                // Unlike date and start, the end field starts empty and must be picked before OK
                // is accepted.
                inputHTend.setFocusable(false);
                inputHTend.setClickable(true);

                TextView tvDate = new TextView(getActivity());
                tvDate.setText(R.string.date);
                tvDate.setTextSize(18);
                TextView tvStart = new TextView(getActivity());
                tvStart.setText(R.string.startTime);
                tvStart.setTextSize(18);
                TextView tvEnd = new TextView(getActivity());
                tvEnd.setText(R.string.endTime);
                tvEnd.setTextSize(18);

                //Jedem Element einen Abstand geben
                dialogLayout.addView(tvDate, lp);
                dialogLayout.addView(inputHTdate, lp);

                dialogLayout.addView(tvStart, lp);
                dialogLayout.addView(inputHTstart, lp);

                dialogLayout.addView(tvEnd, lp);
                dialogLayout.addView(inputHTend, lp);

                finishDialog.setView(dialogLayout);
                // Funktion hinter dem Positiv Button (Speichern der eingetragenen Informationen)
                finishDialog.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = "";
                        int check = 0;

                        // Each empty field gets an error mark and adds its label to s, while check
                        // counts filled fields; only 3 passes. Example: date and end empty gives
                        // check 1 and a toast naming both labels followed by mustBeFilledOut.
                        if (inputHTdate.length() == 0) {
                            inputHTdate.setError(getString(R.string.requiredFields));
                            s = s+getString(R.string.textview_card_action_date)+" ";
                        } else {
                            check++;
                        }
                        if (inputHTstart.length() == 0) {
                            inputHTstart.setError(getString(R.string.requiredFields));
                            s = s+getString(R.string.starttime)+" ";
                        } else {
                            check++;
                        }
                        if (inputHTend.length() == 0) {
                            inputHTend.setError(getString(R.string.requiredFields));
                            s = s+getString(R.string.theEnd)+" ";
                        } else {
                            check++;
                        }

                        if (check == 3) {

                            // Non-digits are stripped to compare times as numbers: "08:30" becomes
                            // 830 and "09:15" becomes 915, so diff is 85 and OK is accepted. The
                            // pickers write zero-padded HH:mm, so the numeric order matches the
                            // time order within one day; an equal or earlier end gives diff of 0
                            // or less and is rejected.
                            int start = Integer.valueOf(inputHTstart.getText().toString().replaceAll("\\D+",""));
                            int end = Integer.valueOf(inputHTend.getText().toString().replaceAll("\\D+",""));
                            int diff = end-start;
                            if (diff > 0) {

                                // The picked date, start time and ":00" form one string in the
                                // dd.MM.yyyy HH:mm:ss pattern that the date picker and time
                                // pickers produce.
                                String date = inputHTdate.getText().toString() + " " + inputHTstart.getText().toString() + ":00";
                                Date HTdate = getConvertedStringToDate(date, "dd.MM.yyyy HH:mm:ss");

                                // On a parse failure getConvertedStringToDate returns the current
                                // meeting start instead of null, so the start then stays as it
                                // was.
                                if(HTdate != null){
                                    activity.setMeetingStarting(HTdate);
                                    starting = activity.getMeetingStarting();
                                }else {
                                    Toast.makeText(getActivity(), R.string.HTerrorSetTime, Toast.LENGTH_SHORT).show();
                                }

                                activity.setMeetingStartingDate(inputHTdate.getText().toString());
                                activity.setMeetingStaringTime(inputHTstart.getText().toString());
                                // From here getFinishWithHT is true until endMeeting resets it;
                                // the end-meeting dialog, createPdf, the timer and the upload
                                // success handler all branch on it.
                                activity.setFinishWithHT(true);

                                // Kept as the HT end; the timer now computes a fixed duration from
                                // starting to this time on the meeting date.
                                pdfEndTime = inputHTend.getText().toString();

                                //Layout Ansicht Monitoring aktualisieren
                                startingDate.setText(inputHTdate.getText().toString());
                                startingTime.setText(inputHTstart.getText().toString());

                                // Leistungskontrolle für HT filtern
                                MonitoringFragment monitoringFragment = MonitoringFragment.GetInstance();
                                monitoringFragment.filterHTtraps();
                            }else {
                                Toast.makeText(getActivity(), R.string.endAfterStart, Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(getActivity(), s+getString(R.string.mustBeFilledOut), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Funktion hinter dem Negativ Button (Abbrechen, verwerfen der Eingabe)
                finishDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // The dialog is shown before the picker listeners are attached to its fields; all
                // of it runs in the same UI callback, so the listeners are in place before the
                // user can tap.
                finishDialog.show();


                // erstelle Kalender für das DatePicker Objekt
                final Calendar myCalendarDate = Calendar.getInstance();
                // Formats the picked day as dd.MM.yyyy, the date part of the pattern parsed on OK;
                // the calendar keeps the choice so the picker reopens on it.
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendarDate.set(Calendar.YEAR, year);
                        myCalendarDate.set(Calendar.MONTH, monthOfYear);
                        myCalendarDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String myFormat = "dd.MM.yyyy";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        inputHTdate.setText(sdf.format(myCalendarDate.getTime()));
                    }
                };

                // erstelle Kalender für das TimePicker Objekt
                final Calendar myCalendarTimeStart = Calendar.getInstance();
                // Writes the start as HH:mm, which the digit comparison and the parse on OK both
                // expect; this calendar is separate from the end calendar, so each picker reopens
                // on its own last value.
                TimePickerDialog.OnTimeSetListener timeStart = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {

                        myCalendarTimeStart.set(Calendar.HOUR_OF_DAY, hour);
                        myCalendarTimeStart.set(Calendar.MINUTE, minute);
                        String myFormat = "HH:mm";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        inputHTstart.setText(sdf.format(myCalendarTimeStart.getTime()));
                    }
                };

                final Calendar myCalendarTimeEnd = Calendar.getInstance();
                // Same as the start picker but writes the end field; without a pick the field
                // stays empty and OK is refused.
                TimePickerDialog.OnTimeSetListener timeEnd = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {

                        myCalendarTimeEnd.set(Calendar.HOUR_OF_DAY, hour);
                        myCalendarTimeEnd.set(Calendar.MINUTE, minute);
                        String myFormat = "HH:mm";
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                        inputHTend.setText(sdf.format(myCalendarTimeEnd.getTime()));
                    }
                };

                // Erstelle die einzenlen Dialoge für Datum, Uhrzeit Beginn und Ende

                inputHTdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date,
                                myCalendarDate.get(Calendar.YEAR),
                                myCalendarDate.get(Calendar.MONTH),
                                myCalendarDate.get(Calendar.DAY_OF_MONTH));
                        // The picker's upper limit is the current moment, so an HT date cannot lie
                        // in the future.
                        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                        datePickerDialog.show();

                    }
                });

                inputHTstart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker follows the device's 24-hour setting, but the listener always
                        // writes HH:mm.
                        new TimePickerDialog(getActivity(), timeStart, myCalendarTimeStart.get(Calendar.HOUR_OF_DAY),
                                myCalendarTimeStart.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
                    }
                });

                inputHTend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TimePickerDialog(getActivity(), timeEnd, myCalendarTimeEnd.get(Calendar.HOUR_OF_DAY),
                                myCalendarTimeEnd.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
                    }
                });
            }
        });


        View.OnClickListener endMeetingListener;

        // Anon. Methode Klick auf den Button Besprechung beenden
        endMeeting.setOnClickListener(endMeetingListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ping reply is required first. checkConnection blocks until ping exits, so it
                // runs on its own thread and its answer is handled on the UI thread below.
                // Next the employee signature is required. A missing customer signature only adds
                // a warning.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // checkConnection blocks until ping exits and returns false on any
                        // exception, so a missing ping binary also counts as no connection.
                        boolean connected = checkConnection();
                        // The result is handed back through the clicked view's post, so the
                        // dialogs, toasts and views below are touched on the UI thread.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                if(connected) {

                    //Wenn eine Unterschrift des Mitarbeiters gespeichert ist dann kann die Besprechung beendet werden.

                    if (!pathEmp.isEmpty()) {

                        // The trap list taken here is the snapshot for the counts below; the
                        // upload success handler later compares against its size as it was at this
                        // moment.
                        MonitoringFragment monitoringFragment = MonitoringFragment.GetInstance();
                        ArrayList<trap> trapsEnd = monitoringFragment.getCustomerTrapsFinal();

                        //Fallen zählen: kontrollierte Fallen und ausgewählte, aber nicht abgeschlossene Fallen
                        int trapEnd = 0;
                        int activeTraps = 0;

                        // Example: 5 traps, 3 with a finish time and 1 selected but without one
                        // gives trapEnd 3 and activeTraps 1; a selected trap that has a finish
                        // time counts only as controlled.
                        for(int i=0; i<trapsEnd.size();i++){

                            if(trapsEnd.get(i).getFinishTime().isEmpty() == false) {
                                trapEnd++;
                            }

                            if(trapsEnd.get(i).isSelected()==true && trapsEnd.get(i).getFinishTime().isEmpty()==true ) {
                                activeTraps++;
                            }
                        }

                        //Prüfen, ob Unterschie vom Kunden geleistet wurde
                        String warningSignature = "";
                        String warningTraps = "";
                        // A missing customer signature adds only a line to the dialog message; the
                        // meeting can still be finished.
                        if (pathCustomer.isEmpty()) {
                            warningSignature = getString(R.string.finishSignatureMissing) + "\n";
                        }
                        if (activeTraps != 0) {
                            warningTraps = activeTraps + " " + getString(R.string.finishTrapsNotCompletedCorrectly) + "\n";
                        }

                        //-----------------------------------------------------------------------------------------------------
                        //------------------------------------------Creating finish dialog-------------------------------------
                        //-----------------------------------------------------------------------------------------------------
                        // Erstelle den Dialog
                        AlertDialog.Builder finishDialog = new AlertDialog.Builder(getActivity());
                        finishDialog.setTitle(R.string.finishReallyCompleteMeeting);

                        // Layout erstellen für alle Elemente innerhalb des Dialogs und gleichen Abstand zwischen den Elementen
                        LinearLayout dialogLayout = new LinearLayout(getActivity());
                        dialogLayout.setOrientation(LinearLayout.VERTICAL);

                        // Parameter für die einzelnen Elemente des Dialoges
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(25, 20, 25, 7);

                        // Elemente erstellen und hinzufügen
                        final EditText finishComment = new EditText(getActivity());
                        finishComment.setInputType(InputType.TYPE_CLASS_TEXT);
                        finishComment.setGravity(Gravity.CENTER);
                        finishComment.setSingleLine(false);
                        finishComment.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                        // The note field is given a fixed height of 300 pixels so several lines of
                        // text stay visible.
                        finishComment.setHeight(300);

                        TextView tvComment = new TextView(getActivity());
                        tvComment.setText(R.string.finishNote);
                        tvComment.setTextSize(18);

                        // Leeres Textfeld als Abstand oberhalb der Notiz
                        TextView strWarning = new TextView(getActivity());

                        // Checkboxen für automatische Zeit und letzte Wartung
                        CheckBox checkBox_autoTime = new CheckBox(getActivity());
                        checkBox_autoTime.setText(R.string.finishAutoTime);

                        CheckBox checkBox_dateLastMaintenance = new CheckBox(getActivity());

                        // The label names the meeting's starting date, which is the date the
                        // customer's last maintenance takes in HT mode when it is later than the
                        // stored one.
                        checkBox_dateLastMaintenance.setText(getString(R.string.finishSetLastMaintenanceTo)+ " " + activity.getStartingDate()+ " " +getString(R.string.finishSetLastMaintenanceV2));

                        // In HT mode the auto-time box is forced on and locked. This happens
                        // before its listener exists, so autoTime itself stays false; createPdf
                        // checks the HT flag directly and spreads the times anyway.
                        if(activity.getFinishWithHT()) {
                            checkBox_autoTime.setChecked(true);
                            checkBox_autoTime.setClickable(false);
                            checkBox_autoTime.setText(R.string.HTautoTimeAlwaysActivated);
                        }

                        // The box starts from the field, so a choice made in an earlier finish
                        // dialog is shown again unless the Back button cleared it.
                        if(dateLastMaintenance) {
                            checkBox_dateLastMaintenance.setChecked(true);
                        }else {
                            checkBox_dateLastMaintenance.setChecked(false);
                        }

                        // Wenn alle Fallen kontrolliert wurden, wird die letzte Wartung automatisch gesetzt
                        if (trapEnd == trapsEnd.size() && trapsEnd.size() != 0) {

                            // The box is forced on when every trap has a finish time and there is
                            // at least one trap. Like the follow-up case below, this runs before
                            // the listener exists, so the confirm handler copies the box into
                            // dateLastMaintenance, which the customer update reads.
                            checkBox_dateLastMaintenance.setChecked(true);
                            checkBox_dateLastMaintenance.setClickable(false);
                            checkBox_dateLastMaintenance.setText(getString(R.string.finishSetLastMaintenanceAuto)+ " " + activity.getStartingDate()+ " " + getString(R.string.finishSetLastMaintenanceAutoV2));
                        }

                        // Prüfe ob Nachkontrolle ausgewählt wurde
                            customer follow = new customerDataService().LoadFullCustomer(customerID, globals.currentCustomerList);
                            // Any follow-up value other than null, "" or "0" forces the
                            // last-maintenance box on and locks it; for example "2" and "0t" both
                            // qualify.
                            if(follow.getFollowUpChecks() != null && follow.getFollowUpChecks().equals("") == false && follow.getFollowUpChecks().equals("0") == false){

                                checkBox_dateLastMaintenance.setChecked(true);
                                checkBox_dateLastMaintenance.setClickable(false);
                                checkBox_dateLastMaintenance.setText(R.string.finishSetLastMaintenanceJobCusAuto);
                            }

                        //Elemente in den Dialog einfügen
                        dialogLayout.addView(strWarning);
                        dialogLayout.addView(tvComment, lp);
                        dialogLayout.addView(finishComment, lp);
                        // The auto-time box is only added for a login whose realtime instance
                        // equals RealtimeURL and who is not self-monitoring; otherwise the box is
                        // never shown and autoTime stays false.
                        if(globals.currentLoginUser.getInstanceRealtime().equals(RealtimeURL) == true && globals.isUserSelfMonitoring == false) {
                            dialogLayout.addView(checkBox_autoTime, lp);
                        }
                        dialogLayout.addView(checkBox_dateLastMaintenance, lp);

                        finishDialog.setView(dialogLayout);

                        //Checkboxen aktivieren oder deaktivieren
                        checkBox_autoTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                String strActive = "";

                                // The field mirrors the box so createPdf can read the choice.
                                if (isChecked) {
                                    autoTime = true;
                                    strActive = getString(R.string.finishActivated);
                                }else {
                                    autoTime = false;
                                    strActive = getString(R.string.finishDisabled);
                                }

                                String message = getString(R.string.finishAutoTimeDisEn)+" "+strActive+"!";
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        });

                        //Checkboxen aktivieren oder deaktivieren
                        checkBox_dateLastMaintenance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                String strActive = "";

                                // The field mirrors the box; the positive handler also copies the
                                // box directly before createPdf, so both agree.
                                if (isChecked) {
                                    dateLastMaintenance = true;
                                    strActive = getString(R.string.finishActivated);
                                }else {
                                    dateLastMaintenance = false;
                                    strActive = getString(R.string.finishDisabled);
                                }

                                String  message = getString(R.string.finishDateOfLastMaintenance)+ " "  +strActive+"!";

                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        });

                        //falls der Dialog geschlossen wird, wird die automatische Zeit zurückgesetzt
                        finishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                // An AlertDialog button click runs the click handler before the
                                // dialog dismisses, so createPdf in the positive handler still
                                // sees autoTime as chosen, and the reset only affects the next
                                // opening.
                                autoTime = false;
                            }
                        });

                        //////////////////////////////////////////////////////
                        //anonyme Methode für Klick auf Besprechung beenden
                        /////////////////////////////////////////////////////
                        int finalTrapEnd = trapEnd;
                        // trapEnd is copied into finalTrapEnd above so the anonymous class can
                        // read it. Positive builds the PDF, uploads it and chains all database
                        // writes on upload success; Back only clears the two choices.
                        DialogInterface.OnClickListener finishDialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:

                                        // Erstelle den Ladebildschirm, der angezeigt wird, wenn der Report erstellt und anschließend hochgeladen wird.
                                        progressDialog = ProgressDialog.show(
                                                getActivity(),
                                                getString(R.string.pleaseWait),
                                                getString(R.string.finishReportCreatUpload)
                                        );
                                        // Weiterleitung zur MainActivity, wenn alles vollständig uploaded wurde.

                                        //pdf wird erstellt und Intern gespeichert
                                        File path = getContext().getFilesDir();
                                        // The old protocol.pdf is removed so the file read for the
                                        // upload is the one createPdf writes next.
                                        File file = new File(path, "/protocol.pdf");
                                        file.delete();

                                        String strComment = "";
                                        // An empty note is passed on as "", which createPdf treats
                                        // as no comment when it adds the permanent baiting text.
                                        if (finishComment.getText().toString().isEmpty() == false){
                                            strComment = finishComment.getText().toString();
                                        }
                                        // createPdf must run before the upload, because it fills
                                        // activites and String.join below reads it. Before the
                                        // first createPdf call, activites is null. The box state
                                        // decides between Monitoring and Teil-Monitoring in the
                                        // report, and the customer update follows it.
                                        dateLastMaintenance = checkBox_dateLastMaintenance.isChecked();
                                        createPdf(nameCustomer.getText().toString(),activity.getStaringTime(), activity.getStartingDate(), strComment, checkBox_dateLastMaintenance.isChecked(), switchPermanentBaiting.isChecked());

                                        //----------------------------------------------Firebase Upload of the PDF and Meeting finish-----------------------------------------------------

                                        StorageReference rPdf;
                                        // rPath repeats the storage path as plain text; the daily
                                        // report entry stores it to point at the uploaded report.
                                        String rPath = "";

                                        // Dateiname des Berichts: bei HT mit dem Startzeitpunkt, sonst mit der aktuellen Zeit
                                        if(activity.getFinishWithHT()) {

                                            // In HT mode the name comes from the meeting start,
                                            // giving protocol/<customerID>/protocol<dd-MM-yyyy
                                            // HH:mm:ss>.pdf; two HT finishes with the same start
                                            // produce the same path.
                                            rPdf = globals.currentStorage.getReference().child("protocol/" + customerID + "/protocol" + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(starting) + ".pdf");
                                            rPath = "protocol/" + customerID + "/protocol" + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(starting) + ".pdf";
                                        }else {

                                            // One moment names both, so the daily report entry
                                            // points to the uploaded file.
                                            Date uploadDate = new Date();
                                            rPdf = globals.currentStorage.getReference().child("protocol/" + customerID + "/protocol" + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(uploadDate) + ".pdf");
                                            rPath = "protocol/" + customerID + "/protocol" + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(uploadDate) + ".pdf";
                                        }

                                        FileInputStream stream = null;

                                        try {
                                            // Opening the stream throws FileNotFoundException when
                                            // createPdf left no protocol.pdf; the catch below then
                                            // shows a toast and dismisses the progress dialog
                                            // without any upload or database write.
                                            stream = new FileInputStream(file);

                                            // Example: activites of ["Besprechung", "Monitoring"]
                                            // give "Besprechung / Monitoring", stored as the
                                            // "activities" metadata and later in the daily report
                                            // entry.
                                            String supportedArts = String.join(" / ", activites);

                                            //Dokument hinzu fügen, Name vom Bericht
                                            UploadTask uploadTask = rPdf.putStream(stream, new StorageMetadata.Builder()
                                                    .setCustomMetadata("empName", globals.currentUser.getFullName())
                                                    .setCustomMetadata("activities", supportedArts)
                                                    .build());

                                            // A final copy of rPath is needed because the success
                                            // listener below is an anonymous class.
                                            String finalRPath = rPath;
                                            // On failure only a toast is shown and the dialog
                                            // dismissed: no trap, action, customer or report is
                                            // written, the local PDF and meeting data remain and
                                            // the end button stays enabled.
                                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    Toast.makeText(getActivity(), R.string.finishErrorWhileSavingReport, Toast.LENGTH_SHORT).show();
                                                    progressDialog.dismiss();

                                                }
                                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                                    // On success the end button is disabled so the
                                                    // meeting cannot be finished a second time, the
                                                    // local PDF and the saved meeting data are removed,
                                                    // and the upload dialog is swapped for a trap
                                                    // processing dialog.
                                                    endMeeting.setEnabled(false);
                                                    file.delete();
                                                    LocalStoreHelper.deleteLocalMeetingData(customerID,getContext());
                                                    Toast.makeText(getActivity(), R.string.finishSavingReport, Toast.LENGTH_SHORT).show();

                                                    progressDialog.dismiss();
                                                    progressDialog = ProgressDialog.show(
                                                            getActivity(),
                                                            getString(R.string.pleaseWait),
                                                            getString(R.string.finishTrapsProcessed)
                                                    );

                                                    //-----------------------------------------------------Kontrollierte Fallen für Historie und Datenbank vorbereiten------------------------------------
                                                    ArrayList<trap> traps = monitoringFragment.getCustomerTrapsFinal();

                                                    // Both services are shared with the two worker
                                                    // threads started further down.
                                                    trapDataService tdService = new trapDataService();
                                                    trapHistoryDataService thService = new trapHistoryDataService();
                                                    ArrayList<trap> traplistWithHist = new ArrayList<>();
                                                    ArrayList<trap> traplistOnlyHist = new ArrayList<>();
                                                    customerDataService customerServiceEnd = new customerDataService();

                                                    // Collects the controlled traps that move into
                                                    // history; traplistWithHist and traplistOnlyHist are
                                                    // filled together so index i in both refers to the
                                                    // same trap.
                                                    if (traps != null && traps.isEmpty() == false) {
                                                        for (int i = 0; i < traps.size(); i++) {

                                                            // A trap qualifies when it was not created in this
                                                            // meeting, has a finish time, and is either "Aktiv"
                                                            // or has a "Status geändert" entry; so a trap set
                                                            // inactive during the control is still recorded,
                                                            // while a trap never marked controlled is not.
                                                            if((traps.get(i).getDataChangeDescription().contains(getString(R.string.trapCreated)) == false && traps.get(i).getFinishTime().isEmpty() == false && traps.get(i).getStatus().equals("Aktiv")) || (traps.get(i).getDataChangeDescription().contains(getString(R.string.trapCreated)) == false && traps.get(i).getFinishTime().isEmpty() == false && traps.get(i).getDataChangeDescription().contains("Status geändert"))) {

                                                                trap traploop = traps.get(i);
                                                                Date dateinstall = new Date();

                                                                // In HT mode the last change becomes the later of
                                                                // the HT start and the stored last change, so
                                                                // backdating never moves it backwards; for example a
                                                                // stored change after the HT start is kept. The HT
                                                                // start also goes into the history record instead of
                                                                // the current time.
                                                                if(activity.getFinishWithHT()) {
                                                                    Date dateohterlastChange = traploop.getLastChange();
                                                                    Date HTlastchange = checkDateHT(starting, dateohterlastChange);
                                                                    traploop.setLastChange(HTlastchange);
                                                                    dateinstall = starting;
                                                                }else {
                                                                    traploop.setLastChange(new Date());
                                                                }

                                                                String strChange = "Falle kontrolliert";
                                                                String strStorage = "";
                                                                // The history text joins all change entries except
                                                                // "Foto hinzugefügt" with line breaks: ["Status
                                                                // geändert", "Foto hinzugefügt", "Köder ersetzt"]
                                                                // gives "Status geändert\nKöder ersetzt". With no
                                                                // entries, or only photo entries, the text stays
                                                                // "Falle kontrolliert".
                                                                if(traploop.getDataChangeDescription() != null && traploop.getDataChangeDescription().size() != 0) {

                                                                    for(int f = 0; f < traploop.getDataChangeDescription().size(); f++) {

                                                                        if(traploop.getDataChangeDescription().get(f).equals("Foto hinzugefügt") == false) {

                                                                            strStorage += traploop.getDataChangeDescription().get(f);
                                                                            if(f+1 != traploop.getDataChangeDescription().size()) {
                                                                                strStorage += "\n";
                                                                            }
                                                                        }
                                                                    }
                                                                }else {
                                                                    strStorage = strChange;
                                                                }

                                                                if(strStorage.equals("") == false) {
                                                                    strChange = strStorage;
                                                                }

                                                                traploop.setStrLastChange(strChange);

                                                                // Standard-Köder setzen, falls die Falle keinen Köder hat
                                                                if (traploop.getDecoy() == null) {
                                                                    // A trap without a decoy gets a placeholder decoy
                                                                    // with id "999" before its history copy is built.
                                                                    List<String> defaultDecoyTargets = new ArrayList<>();
                                                                    defaultDecoyTargets.add("Default");
                                                                    decoy defaultDecoy = new decoy("999","Default", "Default", "nontox", defaultDecoyTargets, "Default", "","");
                                                                    traploop.setDecoy(defaultDecoy);
                                                                }

                                                                // aktuellen Mitarbeiter für die Historie mitgeben
                                                                employee emp = new employee(globals.currentUser.getId(), globals.currentUser.getFirstname(),globals.currentUser.getLastname(),globals.currentUser.getCustomerIdList(),globals.currentUser.getStatus());

                                                                // The history record copies the trap's fields but
                                                                // uses the current user as employee, the install
                                                                // date chosen above and the change text built above.
                                                                trap trapHist = new trap(traploop.getTrapName(), traploop.getType(), traploop.getCustomer(), traploop.getColor(), traploop.getDecoy(), traploop.getID(), traploop.getDecoyFra(), emp, traploop.getStatus(), traploop.getBefall(), dateinstall, traploop.getInstall(), strChange, traploop.getX(), traploop.getY(), traploop.getPlanID(),traploop.getPlace());

                                                                // Gram and piece amounts are copied only when set
                                                                // and non-empty, so empty values are not written to
                                                                // the history record.
                                                                if(traploop.getDecoyGrams() != null && traploop.getDecoyGrams().equals("") == false) {
                                                                    trapHist.setDecoyGrams(traploop.getDecoyGrams());
                                                                }

                                                                if(traploop.getDecoyPieces() != null && traploop.getDecoyPieces().equals("") == false) {
                                                                    trapHist.setDecoyPieces(traploop.getDecoyPieces());
                                                                }
                                                                // Kundenliste des Mitarbeiters nicht mitspeichern
                                                                trapHist.getEmployee().setCustomerIdList(null);
                                                                // The employee's customer list is dropped from both
                                                                // the history copy and the trap before either is
                                                                // written.
                                                                traploop.getEmployee().setCustomerIdList(null);

                                                                traplistOnlyHist.add(trapHist);
                                                                traplistWithHist.add(traploop);

                                                            }
                                                        }
                                                    }
                                                    //----------------------------------------------------------------------------------------------------------------------------

                                                    //----------------Alle Maßnahmen in Firebase speichern, die im Meeting festgehalten worden sind--------------------
                                                    ActionsFragment actionsFragment = ActionsFragment.GetInstance();

                                                    // Every action collected in the actions fragment is
                                                    // written one by one, independent of the trap lists.
                                                    ArrayList<action> actions = actionsFragment.getActionsFinal();
                                                    actionDataService aService = new actionDataService();

                                                    for (int i = 0; i < actions.size(); i++) {
                                                        aService.writeAction(actions.get(i));
                                                    }
                                                    //-------------------------------------------------------------------------------------------------------------------------

                                                    //---------------------------------------------------------Speichern des Kunden------------------------------------------------------------------------
                                                    customer cus = customerServiceEnd.LoadFullCustomer(customerID, globals.currentCustomerList);

                                                    //prüfen ob "letzte Wartung" geändert werden muss aufgrund von einer Bedinung
                                                    //oder man "änder letzte Wartung" manuel gedrückt hat
                                                    boolean changeCusDb = false;
                                                    // && binds tighter than ||, so last maintenance
                                                    // moves when every trap in the dialog-time snapshot
                                                    // was controlled and there was at least one, or when
                                                    // the box was left checked.
                                                    if (finalTrapEnd == trapsEnd.size() && trapsEnd.size() != 0 || dateLastMaintenance) {

                                                        // In HT mode the later of the HT start and the
                                                        // stored last maintenance wins, so backdating never
                                                        // moves last maintenance backwards.
                                                        if(activity.getFinishWithHT()) {
                                                            Date dateLastMaintainance = cus.getLastMaintenance();
                                                            Date HTLastMaintainance = checkDateHT(starting, dateLastMaintainance);
                                                            cus.setLastMaintenance(HTLastMaintainance);
                                                        }else {
                                                            cus.setLastMaintenance(new Date());
                                                        }
                                                        changeCusDb = true;
                                                    }

                                                    //------------------------------------------------------------------------Nachkontrolle abarbeiten (updaten)---------------------------------------------------------
                                                    //Nachschauen, ob Nachkontrolle aktiv ist, wenn ja dann abarbeiten und zähler verringern
                                                    if(cus.getFollowUpChecks() != null && cus.getFollowUpChecks().equals("") == false && cus.getFollowUpChecks().equals("0") == false){

                                                        // Zahl ins einen String um den "t" Wert auszulesen
                                                        String strFollow = cus.getFollowUpChecks();
                                                        // Non-digits are stripped: "2t" gives 2. Values then
                                                        // go as follows: "3" becomes "2"; "1" becomes "0"
                                                        // with status "Inaktiv"; "2t" becomes "2" without
                                                        // counting down; "0t" becomes "0" with status
                                                        // "Inaktiv".
                                                        int intFollow = Integer.valueOf(strFollow.replaceAll("\\D+",""));

                                                        // Wenn Kunde auf "Inaktiv" gestellt werden soll, dann wird der Sttaus auf Inaktiv gestellt
                                                        if(strFollow.equals("0t")) {
                                                            cus.setStatus("Inaktiv");
                                                        }
                                                        // Wenn "t" in den String gefunden wird, wird der String auf den integer wert gesetzt
                                                        if(strFollow.contains("t")) {
                                                            cus.setFollowUpChecks(Integer.toString(intFollow));
                                                        }else {

                                                            // Only values without "t" count down, so a "t"
                                                            // suffix means this meeting consumes no follow-up
                                                            // check.
                                                            if(  Integer.valueOf(cus.getFollowUpChecks()) == 1) {
                                                                cus.setFollowUpChecks("0");
                                                                cus.setStatus("Inaktiv");
                                                            }else {
                                                                cus.setFollowUpChecks(Integer.toString(Integer.valueOf(cus.getFollowUpChecks()) - 1));
                                                            }
                                                        }

                                                        // Kunde muss gespeichert werden
                                                        changeCusDb = true;
                                                    }
                                                    //------------------------------------------------------------------------------------------------------------------------------

                                                    // -----------------------------------------Permanente Dauerbeköderung abarbeiten.-------------------------------------------------------------
                                                    // wenn Feld Dauerbeköderung nicht leer ist und kein leerer String enthält
                                                    if(cus.getPermanentBaiting() != null && cus.getPermanentBaiting().equals("") == false) {

                                                        // wenn der Schalter Dauerbeköderung deaktiviert wurde dann
                                                        if(!switchPermanentBaiting.isChecked()) {
                                                            // Speichere im der Kundenwartung Dauerbeköderung zurück
                                                            cus.setMaintenanceInterval(cus.getPermanentBaiting());
                                                            // Feld Dauerbeköderung wird geleert
                                                            cus.setPermanentBaiting("");

                                                            // Switching baiting off restores the saved interval:
                                                            // a customer holding "4" in permanent baiting gets
                                                            // interval "4" back and an empty baiting field. If
                                                            // baiting was active and the switch is still on,
                                                            // nothing changes here.
                                                            changeCusDb = true;
                                                        }
                                                    // wenn der Schalter Dauerbeköderung aktiviert wurde dann
                                                    } else if(switchPermanentBaiting.isChecked()){

                                                        // schreibe die Kundenwartung in das Feld Dauerbeköderung
                                                        cus.setPermanentBaiting(cus.getMaintenanceInterval());
                                                        // Der Kundenwartung wird eine 12 zugewiesen
                                                        cus.setMaintenanceInterval("12");
                                                        // Switching baiting on saves the current interval
                                                        // into the permanent baiting field and sets the
                                                        // interval to "12", so a later switch-off can
                                                        // restore the old value.
                                                        changeCusDb = true;
                                                    }
                                                    // ---------------------------------------------------------------------------------------------------------------------------------

                                                    if(changeCusDb) {
                                                        // The customer is written at most once, and only if
                                                        // last maintenance, follow-up checks or permanent
                                                        // baiting changed above.
                                                        customerServiceEnd.writeCustomer(cus);
                                                    }
                                                    //---------------------------------------------------------Speichern des Kunden ende------------------------------------------------------------------------

                                                    //----------------------Tagesreport------------------------
                                                    if(!activity.getFinishWithHT() && globals.currentUser.isNoDayliReport() == false) {

                                                        // The daily report is written only outside HT mode
                                                        // and only for users who keep a daily report.
                                                        dayliReportDataService dService = new dayliReportDataService();
                                                        // A cached report in globals.currentDayliReport gets
                                                        // one more entry; without one, a new report is
                                                        // created with a clock-in entry and this
                                                        // appointment.
                                                        dayliReport currentReport = globals.currentDayliReport;

                                                        //Wenn current null ist dann wird ein neuer Tagesreport erstellt
                                                        //wenn es ungleich null ist, dann wird der schon bestehende Tagesreport mit dem entry ergänzt
                                                        if (currentReport != null) {

                                                            //int beinhaltet die entry id
                                                            int id = currentReport.getReportEntries().size();
                                                            // The new entry's id is the current entry count: a
                                                            // report with 3 entries gets entry "3".
                                                            String str = Integer.toString(id);

                                                            // auslesen der Endzeit
                                                            String endTime = new SimpleDateFormat("HH:mm").format(new Date());
                                                            Date finish = new Date();


                                                            if(activity.getFinishWithHT()) {

                                                                String date = activity.getStartingDate() + " " + pdfEndTime + ":00";
                                                                finish = getConvertedStringToDate(date, "dd.MM.yyyy HH:mm:ss");
                                                            }

                                                            // Minutes from the meeting start to now, ignoring
                                                            // whole days: a start at 09:10 and a finish at 10:05
                                                            // gives "55".
                                                            String strDuration = String.valueOf(getDifferenceInMin(starting, finish));

                                                            // The entry starts at the time shown in the start
                                                            // label and ends at the current HH:mm; it carries
                                                            // the joined activities, the customer name and
                                                            // address, and the storage path of the uploaded
                                                            // report.
                                                            dayliReportEntry ent = new dayliReportEntry(str, startingTime.getText().toString(), endTime, strDuration, supportedArts, "Kundentermin", "#ffffff", customerID, cus.getName(), finalRPath, cus.getAddress().getFullAddressString(),"notModified");
                                                            currentReport.getReportEntries().add(ent);
                                                            dService.writeDayliReport(currentReport);
                                                            // The written report is also kept in globals so the
                                                            // next meeting of the day appends to it instead of
                                                            // creating a new one.
                                                            globals.currentDayliReport = currentReport;
                                                        } else {

                                                            //Erstellen von start, end, kundentermin
                                                            String endTime = new SimpleDateFormat("HH:mm").format(new Date());

                                                            Date finish = new Date();
                                                            String date1 = "";

                                                            if(activity.getFinishWithHT()) {

                                                                date1 = activity.getStartingDate() + " " + pdfEndTime + ":00";
                                                                finish = getConvertedStringToDate(date1, "dd.MM.yyyy HH:mm:ss");
                                                            }

                                                            // Dauer auf Minutenbasis.
                                                            String strDuration = String.valueOf(getDifferenceInMin(starting, finish));

                                                            // Einträge für den Tagesbeginn und den Kundentermin
                                                            dayliReportEntry dayliReportVerEnt0 = new dayliReportEntry("0", startingTime.getText().toString(), startingTime.getText().toString(), "0", "Tag gestartet", "Einstempeln", "#ffffff", "", "","", "","notModified");
                                                            // With no report yet, entry "0" clocks in at the
                                                            // meeting start with zero duration and entry "1" is
                                                            // this appointment, so the day starts at the first
                                                            // finished meeting.
                                                            dayliReportEntry dayliReportVerEnt1 = new dayliReportEntry("1", startingTime.getText().toString(), endTime, strDuration, supportedArts, "Kundentermin", "#ffffff", customerID, cus.getName(), finalRPath, cus.getAddress().getFullAddressString(),"notModified");

                                                            ArrayList<dayliReportEntry> dayliReportVerEnt = new ArrayList<dayliReportEntry>();
                                                            dayliReportVerEnt.add(dayliReportVerEnt0);
                                                            dayliReportVerEnt.add(dayliReportVerEnt1);

                                                            //TagesreportsString
                                                            String myFormatDayRepo = "yyyyMMdd";
                                                            SimpleDateFormat sdfDayRepo = new SimpleDateFormat(myFormatDayRepo);
                                                            // The report id is the current day as yyyyMMdd,
                                                            // while the second date string uses dd-MM-yyyy.
                                                            String dayRepo = sdfDayRepo.format(new Date());

                                                            //neues erstellen von Datum anstelle alten zu verwenden
                                                            String myFormatDay = "dd-MM-yyyy";
                                                            SimpleDateFormat sdfDayDay = new SimpleDateFormat(myFormatDay);
                                                            String dayDay = sdfDayDay.format(new Date());

                                                            // Fahrzeuge des Tages
                                                            ArrayList<String> cars = new ArrayList<String>();
                                                            // The day's car list starts with the current car,
                                                            // and its current kilometre reading is passed into
                                                            // the new report.
                                                            cars.add(globals.currentCar.getId());

                                                            String endTimeDay = "";
                                                            String state = "Aktiv";
                                                            String currentKlickedLocationX = "0";
                                                            int itemCount = 0;
                                                            dayliReport dayliReport = new dayliReport(dayRepo, dayDay,startingTime.getText().toString(),endTimeDay, currentKlickedLocationX, state , cars, dayliReportVerEnt, globals.currentCar.getCurrentKm(), itemCount, 0, 0, globals.currentUser.getId(), true,false,true);
                                                            dService.writeDayliReport(dayliReport);
                                                            globals.currentDayliReport = dayliReport;

                                                        }
                                                    }

                                                    // Bei HT neu erstellte Fallen mit dem HT-Datum in Historie und Datenbank schreiben
                                                    if (activity.getFinishWithHT() && traps != null && traps.isEmpty() == false) {

                                                        // In HT mode the traps created in this meeting are
                                                        // handled on a worker thread: each gets a history
                                                        // record at index "0" and is written back with
                                                        // install and last change set to the HT start.
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                for (trap trapCreated : traps) {

                                                                    // Only traps whose change list holds the created
                                                                    // marker are handled here; the same marker excludes
                                                                    // them from the history loop above, so no trap is
                                                                    // written by both paths.
                                                                    if (trapCreated.getDataChangeDescription().contains(getString(R.string.trapCreated))) {

                                                                        trapCreated.getEmployee().setCustomerIdList(null);
                                                                        trap trapCreatedHist = new trap(trapCreated.getTrapName(), trapCreated.getType(), trapCreated.getCustomer(), trapCreated.getColor(), trapCreated.getDecoy(), trapCreated.getID(), trapCreated.getDecoyFra(), trapCreated.getEmployee(), trapCreated.getStatus(), trapCreated.getBefall(), starting, starting, trapCreated.getStrLastChange(), trapCreated.getX(), trapCreated.getY(), trapCreated.getPlanID(), trapCreated.getPlace());

                                                                        if(trapCreated.getDecoyGrams() != null && trapCreated.getDecoyGrams().equals("") == false) {
                                                                            trapCreatedHist.setDecoyGrams(trapCreated.getDecoyGrams());
                                                                        }

                                                                        if(trapCreated.getDecoyPieces() != null && trapCreated.getDecoyPieces().equals("") == false) {
                                                                            trapCreatedHist.setDecoyPieces(trapCreated.getDecoyPieces());
                                                                        }

                                                                        thService.writeTrapHist(trapCreatedHist, "0");
                                                                        trapCreated.setLastChange(starting);
                                                                        trapCreated.setInstall(starting);
                                                                        tdService.writeTrap(trapCreated);
                                                                    }
                                                                }
                                                            }
                                                        }).start();
                                                    }

                                                    //Umbuchen der Fallen in die Historie in einem eigenen Thread
                                                    try {
                                                        // Non-empty: the history thread writes each record
                                                        // and trap, then calls endMeeting from that thread.
                                                        // Empty: a toast is shown and endMeeting runs on the
                                                        // UI thread.
                                                        if (traplistWithHist.isEmpty() == false) {

                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    for (int i = 0; i < traplistWithHist.size(); i++) {

                                                                        // The trap's current history size is the index of
                                                                        // the new record, then the trap is saved with size
                                                                        // plus one: a trap at "3" gets its record at "3" and
                                                                        // is written with "4".
                                                                        thService.writeTrapHist(traplistOnlyHist.get(i), traplistWithHist.get(i).getHistSize());

                                                                        int actualHistSize = Integer.valueOf(traplistWithHist.get(i).getHistSize());
                                                                        actualHistSize++;

                                                                        traplistWithHist.get(i).setHistSize(String.valueOf(actualHistSize));
                                                                        tdService.writeTrap(traplistWithHist.get(i));
                                                                    }

                                                                    // endMeeting is reached only after every history
                                                                    // record and trap in the lists was handed to the
                                                                    // services.
                                                                    endMeeting();
                                                                }
                                                            }).start();

                                                        } else {
                                                            Toast.makeText(getActivity(), R.string.finishNoTrapsCompleted, Toast.LENGTH_SHORT).show();
                                                            endMeeting();
                                                        }
                                                    } catch (Exception e) {
                                                        Toast.makeText(getActivity(), R.string.finishDataProcessingError, Toast.LENGTH_SHORT).show();
                                                        progressDialog.dismiss();
                                                    }


                                                }
                                            });
                                        } catch (FileNotFoundException e) {
                                            // Reached when protocol.pdf cannot be opened; the
                                            // stack trace is printed and no upload starts.
                                            Toast.makeText(getActivity(), R.string.finishDatabaseError, Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();
                                            e.printStackTrace();
                                        }

                                        break;

                                    case DialogInterface.BUTTON_NEUTRAL:
                                        // Auswahl zurücksetzen
                                        autoTime = false;
                                        dateLastMaintenance = false;

                                        break;
                                }
                            }
                        };

                        //anonyme Methode Ende-------------------------------------------------------

                        finishDialog.setMessage(warningTraps + trapEnd + " " + getString(R.string.pageCountReport) + " " + trapsEnd.size() + " " + getString(R.string.finishTrapsAreCompleted) + "\n\n" + warningSignature + getString(R.string.duration) + " " + pdfDuration + "\n" + getString(R.string.finishNoteReportCreated) + "!");

                        // Rückgängig Button
                        finishDialog.setNeutralButton(R.string.button_groundplan_back_dialog, finishDialogListener);
                        // Besprechung beenden
                        finishDialog.setPositiveButton(R.string.finishAppointment, finishDialogListener);


                        // Showing the dialog returns at once; everything after confirmation runs
                        // in finishDialogListener.
                        finishDialog.show();

                        //-----------------------------------------------------------------------------------------------------
                        //------------------------------------------Creating finish dialog ENDE-------------------------------------
                        //-----------------------------------------------------------------------------------------------------
                    } else {
                        Toast.makeText(getActivity(), R.string.finishEmpSigMissing, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getActivity(), R.string.noInternetConnection, Toast.LENGTH_LONG).show();
                }
                            }
                        });
                    }
                }).start();
            }
        });

        //Klick auf das Bild führt die selbe Funktion aus wie der Unterschrift Button des Mitarbeiters
        imageViewSignatureEmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callOnClick runs the button's listener even after the button was hidden, so
                // tapping the image lets the employee sign again.
                addSignatureEmployee.callOnClick();
            }
        });

        //Klick auf das Bild führt die selbe Funktion aus wie der Unterschrift Button des Kunden
        imageViewSignatureCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same for the customer: the image stays tappable after the button is hidden and
                // opens the signing dialog again.
                addSignatureCustomer.callOnClick();
            }
        });

        //Kunde Unterschreibt Button
        addSignatureCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A full-screen dialog gives the signature view the whole display to draw on.
                AlertDialog.Builder signatureDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);

                // Layout erstellen für alle Elemente innerhalb des Dialogs und gleichen Abstand zwischen den Elementen
                LinearLayout signLayout = new LinearLayout(getActivity());
                signLayout.setOrientation(LinearLayout.VERTICAL);

                // Parameter für die einzelnen Elemente des Dialoges
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(25, 20, 25, 7);

                final SignatureView signatureView = new SignatureView(getActivity());

                TextView signature = new TextView(getActivity());
                signature.setText(R.string.finishSignature);
                signature.setTextSize(18);

                //Elemente in den Dialog einfügen
                signLayout.addView(signatureView, lp);

                signatureDialog.setView(signLayout);

                Drawable cancelIcon = getResources().getDrawable(android.R.drawable.ic_delete);
                Drawable saveIcon = getResources().getDrawable(android.R.drawable.presence_online);


                signatureDialog.setNegativeButtonIcon(cancelIcon);
                signatureDialog.setPositiveButtonIcon(saveIcon);
                signatureDialog.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The drawn image is first saved at full size, read back downscaled,
                        // rotated and saved again under the same name, so the file always holds
                        // the last accepted signature.
                        Bitmap bi = signatureView.getImage();
                        String path = null;
                        path = saveBitmap(bi, "/signatureCustomer.jpg");

                        // Die Unterschrift wird verkleinert gespeichert
                        BitmapFactory.Options ops = null;
                        ops = new BitmapFactory.Options();
                        // inSampleSize 4 reduces width and height to a quarter each: a 1200 x 800
                        // drawing is decoded as 300 x 200.
                        ops.inSampleSize = 4;

                        bi = BitmapFactory.decodeFile(path, ops);
                        // A 270 degree turn swaps width and height, so the 300 x 200 example
                        // becomes 200 x 300.
                        bi = RotateBitmap(bi, 270);
                        // pathCustomer receives the second save's path, or null if that save
                        // failed; createPdf passes it to the PDF creator.
                        pathCustomer = saveBitmap(bi, "/signatureCustomer.jpg");

                        imageViewSignatureCustomer.setImageBitmap(bi);
                        // Hiding the button leaves the signature image as the way to sign again.
                        addSignatureCustomer.setVisibility(View.GONE);
                    }
                });
                signatureDialog.setNegativeButton("                ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                signatureDialog.show();
            }
        });

        //Mitarbeiter Unterschreibt Button
        addSignatureEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder signatureDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);

                // Layout erstellen für alle Elemente innerhalb des Dialogs und gleichen Abstand zwischen den Elementen
                LinearLayout signLayout = new LinearLayout(getActivity());
                signLayout.setOrientation(LinearLayout.VERTICAL);

                // Parameter für die einzelnen Elemente des Dialoges
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(25, 20, 25, 7);

                final SignatureView signatureView = new SignatureView(getActivity());

                TextView signature = new TextView(getActivity());
                signature.setText(R.string.finishSignature);
                signature.setTextSize(18);

                //Elemente in den Dialog einfügen
                signLayout.addView(signatureView, lp);

                signatureDialog.setView(signLayout);

                Drawable cancelIcon = getResources().getDrawable(android.R.drawable.ic_delete);
                Drawable saveIcon = getResources().getDrawable(android.R.drawable.presence_online);


                signatureDialog.setNegativeButtonIcon(cancelIcon);
                signatureDialog.setPositiveButtonIcon(saveIcon);
                signatureDialog.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Same save, downscale and rotate sequence as for the customer, stored as
                        // signatureEmp.jpg.
                        Bitmap bi = signatureView.getImage();
                        String path = null;
                        path = saveBitmap(bi, "/signatureEmp.jpg");

                        // Die Unterschrift wird verkleinert gespeichert
                        BitmapFactory.Options ops = null;
                        ops = new BitmapFactory.Options();
                        ops.inSampleSize = 4;

                        bi = BitmapFactory.decodeFile(path, ops);
                        bi = RotateBitmap(bi, 270);
                        // Setting pathEmp is what lets the end-meeting handler pass its signature
                        // check.
                        pathEmp = saveBitmap(bi, "/signatureEmp.jpg");

                        imageViewSignatureEmp.setImageBitmap(bi);
                        // The button is hidden; the image above it stays tappable to sign again.
                        addSignatureEmployee.setVisibility(View.GONE);
                    }
                });
                signatureDialog.setNegativeButton("                ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                signatureDialog.show();
            }
        });

        //TImer/Uhr
        timer = new Timer();
        // java.util.Timer runs this every 1000 ms on its own thread, starting immediately, and the
        // text view is set on the UI thread. In HT mode the end is the entered HT end on the
        // meeting date, so the shown duration stays fixed.
        TimerTask tm = new TimerTask() {
            @Override
            public void run() {

                // Outside HT mode the end is the current moment, so the duration grows each tick.
                Date date = new Date();

                if(activity.getFinishWithHT()) {
                    String HTdate = activity.getStartingDate() + " " + pdfEndTime + ":00";
                    // With no HT end entered yet, the string does not parse, the helper returns
                    // the meeting start and the duration shows zero.
                    date = getConvertedStringToDate(HTdate, "dd.MM.yyyy HH:mm:ss");
                }

                //Dauer des Meetings anzeigen
                String duration = printDifference(starting, date);
                meetingDuration.post(new Runnable() {
                    @Override
                    public void run() {
                        meetingDuration.setText(duration);
                    }
                });
                // pdfDuration and durationInSec are taken from the same end date, so the finish
                // dialog, the PDF and the time spread in createPdf agree.
                pdfDuration = printDifference(starting, date);
                //In Sekunden

                durationInSec = getDifferenceInSec(starting, date);
            }

        };
        timer.schedule(tm, 0, 1000);

        //Label StartingMeeting
        startingDate.setText(activity.getStartingDate());
        // The labels come from the activity's strings and are changed only by the HT dialog.
        startingTime.setText(activity.getStaringTime());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer tied to this view; onCreateView starts a new one when the view is
        // rebuilt.
        timer.cancel();
    }

    // Erstellt den Bericht als PDF im internen Speicher
    private void createPdf(String cusName, String starttime, String date, String comment, boolean monitoringCheckBox, boolean permanentBaiting) {

        // strComment starts as the passed note and gets the permanent baiting text appended
        // further down when the switch is on.
        String strComment = comment;
        File path = getContext().getFilesDir();

        // The creator needs the hosting activity; it writes into the internal files directory
        // passed as path.
        pdfCreator creator = new pdfCreator(getActivity());

        strNameCustomer = cusName;
        pdfstartTime = starttime;
        pdfDate = date;


        ActiveMeetingActivity activity = (ActiveMeetingActivity) getActivity();
        // Outside HT mode each call stamps the end time as now, so the preview and the final
        // report each carry the time they were built.
        if(!activity.getFinishWithHT()) {
            pdfEndTime = new SimpleDateFormat("HH:mm").format(new Date());
        }

        // Only traps with a finish time and a status other than "Inaktiv" go into the report: of
        // traps A (controlled, active), B (controlled, inactive) and C (not controlled) only A is
        // kept.
        ArrayList<trap> traps = MonitoringFragment.GetInstance().getCustomerTrapsFinal();
        ArrayList<trap> trapEnd = new ArrayList<>();

        for(int pos = 0; pos < traps.size(); pos++){

            // nur kontrollierte und nicht inaktive Fallen kommen in den Bericht
            if(traps.get(pos).getFinishTime().isEmpty() == false && traps.get(pos).getStatus().equals("Inaktiv") == false) {
                trapEnd.add(traps.get(pos));
            }
        }

        customerDataService customerService = new customerDataService();

        // Kontrollzeiten der Fallen automatisch über die Dauer des Meetings verteilen
        if((globals.currentLoginUser.getInstanceRealtime().equals(RealtimeURL) == true && autoTime) || (globals.currentLoginUser.getInstanceRealtime().equals(RealtimeURL) == true && activity.getFinishWithHT())  ) {
            // Control times are spread over the meeting only for the RealtimeURL instance, and
            // only when the auto-time box was checked or the meeting finishes in HT mode.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Date datee = null;
            try {
                // The start string is read as HH:mm, so the calendar only carries a time of day
                // and the resulting HH:mm:ss stamps count from it.
                datee = simpleDateFormat.parse(pdfstartTime);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            // The customer's plan names set the order in which traps get their times.
            List<String> traplistPlans = customerService.LoadFullCustomer(customerID, globals.currentCustomerList).getTrapPlanNames();

            // Example: durationInSec 600 with 4 traps gives an interval of 150 s, half of 75 and
            // limit -75. Each trap gets a random offset of 0 to 150 s inside its own 150 s slot,
            // so from 09:00 the traps land in 09:00-09:02:30, 09:02:30-09:05, and so on.
            if (trapEnd.isEmpty() == false && durationInSec != 0) {

                int durationInt = (int) durationInSec;
                //durchschnittszeit pro Falle
                int differenceInSecInterval = durationInt / trapEnd.size();
                // When the duration is shorter than the trap count, the interval and its half are
                // 0, nextInt(1) always returns 0 and every trap gets the start time.
                int differenceInSecIntervalHelp = differenceInSecInterval / 2;

                // limit is the negative half interval; adding it back to the random value below
                // shifts the range to start at 0.
                int limit = -1 * differenceInSecIntervalHelp;
                int randomNumber;

                // aktuelle Zeit für der nächste Falue
                Calendar calendar = Calendar.getInstance();

                //Setzen der EndZeit auf die Zeit des StartingMeetings gesetzt
                calendar.setTime(datee);

                // Traps are timed plan by plan in the customer's plan order, then traps with plan
                // id "0"; a trap whose plan id matches neither keeps the finish time it already
                // had.
                if (traplistPlans != null && traplistPlans.isEmpty() == false) {

                    // Zuerst die Fallen der einzelnen Pläne in Reihenfolge der Pläne
                    for (int l = 0; l < traplistPlans.size(); l++) {
                        for (int i = 0; i < trapEnd.size(); i++) {

                            if (trapEnd.get(i).getPlanID().equals(traplistPlans.get(l))) {

                                Random random = new Random();
                                // nextInt(help - limit + 1) yields 0 to 2 × help, and limit + help
                                // adds 0, so randomNumber runs from 0 to about one interval: with
                                // interval 150 it is 0 to 150.
                                randomNumber = random.nextInt(differenceInSecIntervalHelp - limit + 1) + limit + differenceInSecIntervalHelp;

                                calendar.add(Calendar.SECOND, randomNumber);
                                Date dateee = calendar.getTime();
                                String Uhrzeit = new SimpleDateFormat("HH:mm:ss").format(dateee);

                                trapEnd.get(i).setFinishTime(Uhrzeit);

                                // Topping up by interval minus the offset moves the calendar to
                                // the end of the current slot, so the next trap starts its slot
                                // exactly one interval later whatever offset was drawn.
                                if (randomNumber < differenceInSecInterval) {
                                    int differenceinsec = differenceInSecInterval - randomNumber;
                                    calendar.add(Calendar.SECOND, differenceinsec);
                                }
                            }
                        }

                    }

                    // Danach die Fallen ohne Plan
                    for (int i = 0; i < trapEnd.size(); i++) {

                        if (trapEnd.get(i).getPlanID().equals("0")) {

                            Random random = new Random();
                            randomNumber = random.nextInt(differenceInSecIntervalHelp - limit + 1) + limit + differenceInSecIntervalHelp;

                            calendar.add(Calendar.SECOND, randomNumber);
                            Date dateee = calendar.getTime();
                            String Uhrzeit = new SimpleDateFormat("HH:mm:ss").format(dateee);

                            trapEnd.get(i).setFinishTime(Uhrzeit);

                            if (randomNumber < differenceInSecInterval) {
                                int differenceinsec = differenceInSecInterval - randomNumber;
                                calendar.add(Calendar.SECOND, differenceinsec);
                            }
                        }
                    }

                } else {

                    // Without plan names every kept trap is timed in list order with the same slot
                    // rule.
                    for (int i = 0; i < trapEnd.size(); i++) {

                        Random random = new Random();
                        randomNumber = random.nextInt(differenceInSecIntervalHelp - limit + 1) + limit + differenceInSecIntervalHelp;

                        calendar.add(Calendar.SECOND, randomNumber);
                        Date dateee = calendar.getTime();
                        String Uhrzeit = new SimpleDateFormat("HH:mm:ss").format(dateee);

                        trapEnd.get(i).setFinishTime(Uhrzeit);

                        if (randomNumber < differenceInSecInterval) {
                            int differenceinsec = differenceInSecInterval - randomNumber;
                            calendar.add(Calendar.SECOND, differenceinsec);
                        }
                    }
                }
            }
        }

        ActionsFragment actionsFragment = ActionsFragment.GetInstance();
        ArrayList<action> actions = actionsFragment.getActionsFinal();

        // Einträge der einzelnen Tätigkeiten aus dem lokalen Speicher laden
        // Text entries for each activity are read from the local store for this customer. A
        // non-empty list adds that activity's name.
        ArrayList bekaempfungEntries = new ArrayList<>(globals.currentLocalStore.bekaempfungDao().getAllText(customerID));
        ArrayList deliveryEntries = new ArrayList<>(globals.currentLocalStore.deliveryDao().getAllText(customerID));
        ArrayList besprechungEntries = new ArrayList<>(globals.currentLocalStore.besprechungDao().getAllText(customerID));
        ArrayList sonstigesEntries = new ArrayList<>(globals.currentLocalStore.sonstigesDao().getAllText(customerID));

        // Liste der ausgeführten Tätigkeiten für den Bericht
        activites = new ArrayList<>();
        // Each non-empty local store list adds its activity name; the order of the checks sets the
        // order in the joined text.
        if (!bekaempfungEntries.isEmpty()) {
            activites.add("Bekämpfung");
        }
        if (!deliveryEntries.isEmpty()) {
            activites.add("Lieferung");
        }
        if (!besprechungEntries.isEmpty()) {
            activites.add("Besprechung");
        }
        if (!sonstigesEntries.isEmpty()) {
            activites.add("Sonstiges");
        }
        // The box decides between "Monitoring" and "Teil-Monitoring"; the latter needs at least
        // one kept trap, so without the box and without controlled traps neither is listed.
        if (monitoringCheckBox) {
            activites.add("Monitoring");
        }
        if (!monitoringCheckBox && !trapEnd.isEmpty()) {
            activites.add("Teil-Monitoring");
        }
        // A new action recorded in the actions fragment adds "Maßnahme gesetzt".
        if (actionsFragment.isNewAction()) {
            activites.add("Maßnahme gesetzt");
        }
        if (permanentBaiting) {
            activites.add("Befallsunabhängige Dauerbeköderung");
            // With baiting on, an empty note becomes the baiting text alone and a note "Zaun"
            // becomes "Zaun / " followed by the baiting text.
            if (comment.equals("")) {
                strComment = getString(R.string.finishIndependentPermanantenBaitingActive);
            } else {
                strComment = comment + " / " + getString(R.string.finishIndependentPermanantenBaitingActive);
            }
        }

        //-----------------------------------------Pdf die Erstellte Datei---------------------------------------
        creator.createPDF(path, pathCustomer, pathEmp, nameEmp, cusName, customerID, date, starttime, pdfDuration, pdfEndTime, bekaempfungEntries, deliveryEntries, besprechungEntries, sonstigesEntries, trapEnd, actions, strComment);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the internal files directory plus the given
     * name, such as "/signatureEmp.jpg", overwriting an existing file, and returns the full path
     * or null on any exception.
     */
    public String saveBitmap(Bitmap bmp, String path) {

        String fullpath = null;

        try {
            fullpath = getContext().getFilesDir() + path;
            FileOutputStream out = new FileOutputStream(fullpath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return fullpath;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new bitmap turned by angle degrees around the origin with filtering on; the matrix
     * makes createBitmap size the result to the turned bounds.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Formats end minus start as hours, minutes and seconds within one day: 3725000 ms gives "1 h
     * 2 m 5 s ". Whole days are dropped first, so 25 hours shows as "1 h 0 m 0 s ".
     */
    public String printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // The remainder by days is what drops whole days; all three duration helpers do the same.
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return elapsedHours + " h " + elapsedMinutes + " m "+ elapsedSeconds +" s ";
    }


    /**
     * Same split as printDifference, summed back to seconds: 3725000 ms gives 3725, and whole days
     * are dropped, so 25 hours gives 3600.
     */
    public long getDifferenceInSec(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return (elapsedHours*60*60) + (elapsedMinutes * 60) + elapsedSeconds;
    }

    /**
     * Same split without the seconds, so partial minutes are cut off: 3725000 ms gives 62.
     */
    public long getDifferenceInMin(Date startDate, Date endDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;

        return (elapsedHours*60) + elapsedMinutes;
    }
    /**
     * Parses strDate with the given pattern; on failure it prints the trace, shows a toast and
     * returns the activity's meeting start, so callers never receive null.
     */
    public Date getConvertedStringToDate(String strDate, String pattern) {

        ActiveMeetingActivity activity = (ActiveMeetingActivity) getActivity();

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        Date convertedDate = null;
        try {
            convertedDate = sdf.parse(strDate);

        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.HTerrorSetTime, Toast.LENGTH_SHORT).show();
        }

        if(convertedDate != null){
            return convertedDate;
        }else {
            return activity.getMeetingStarting();
        }

    }

    /**
     * Called once after the history writes or when there were none: it dismisses the progress
     * dialog, clears the monitoring traps and the global meeting backups, resets the HT flag and
     * opens MainActivity.
     */
    public void endMeeting() {

        MonitoringFragment fragment = MonitoringFragment.GetInstance();
        ActiveMeetingActivity activity = (ActiveMeetingActivity) getActivity();

        // The progress dialog must already exist here; it is always shown in the upload success
        // handler before any path leads to this call.
        progressDialog.dismiss();
        fragment.clearCustomerTraps();
        // Löschen der Sicherung-----------
        globals.currentTrapMeeting=null;
        globals.currentTrapList.clear();
        globals.originalCusTrapInfo.clear();

        // Resetting the HT flag keeps the next meeting in this activity from starting in HT mode.
        activity.setFinishWithHT(false);

        startActivity(new Intent(getActivity(), MainActivity.class));

    }
    /**
     * Returns the later of the two dates, and dateHT when they are equal: an HT start before the
     * stored date keeps the stored date, and a later HT start replaces it.
     */
    public Date checkDateHT(Date dateHT, Date lastMaintainance) {
        Date resultDate;

        if(lastMaintainance.after(dateHT)) {
            resultDate = lastMaintainance;
        }else {
            resultDate = dateHT;
        }
        return resultDate;
    }

    // Prüft die Internetverbindung per ping
    public boolean checkConnection(){

        // Stays false unless ping exits with status 0.
        boolean connect = false;
        try {
            // One echo request to a fixed host; waitFor blocks until ping exits, so the caller
            // runs this off the UI thread.
            Process process = Runtime.getRuntime().exec("ping -c 1 google.com");
            int val           = process.waitFor();

            if(val == 0) {
                connect = true;
            }

        } catch (Exception e) {
        }
        return connect;
    }

}
