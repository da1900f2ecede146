/*
 * Lets a user create one trap for the customer whose ID arrives in the intent extras "CustomerID".
 * Name, type and bait are picked from dialogs filled from globals, and an optional plan dialog
 * shows the customer's plan images with existing pins; a long press there stores the pin's image
 * coordinates and plan name in the fields x, y and planID. The save button validates the form,
 * numbers the name, picks the lowest free ID, writes a trap and a history record through the data
 * services, then updates the global lists and the monitoring fragment before finishing. The plan
 * dialog's own Save button runs the same save handler, so whatever pin was placed there is read
 * from those shared fields.
 */
package com.melrerix.wabeandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.melrerix.wabeandroid.customviews.PinView;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.decoy;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapInfo;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.dataService.decoyDataService;
import com.melrerix.wabeandroid.dataService.trapDataService;
import com.melrerix.wabeandroid.dataService.trapHistoryDataService;
import com.melrerix.wabeandroid.fragments.MonitoringFragment;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.helper.trapPlanHelper;

import java.util.ArrayList;
import java.util.Date;

public class AddTrapActivity extends AppCompatActivity {

    /**
     * Items shown in the name, type and bait pick dialogs, rebuilt from globals on each onCreate.
     */
    ArrayList<String> trapNameList;
    ArrayList<String> trapTypeList;
    /**
     * Each entry is "name type" of the decoy at the same index in globals.currentDecoyList; the
     * bait dialog relies on this alignment to map a tapped position back to a decoy ID.
     */
    ArrayList<String> trapDecoyList;
    /**
     * Stays "loading fail" when the intent has no extras; when extras exist it takes whatever
     * getString returns for the key.
     */
    String customerID = "loading fail";
    /**
     * x, y and planID hold "0" while no pin is set, also after a cancel, filter or page change
     * drops the pin. Save reads them to decide whether a place is required.
     */
    String x = "0";
    String y = "0";
    String planID = "0";
    /**
     * Position of the shown plan in globals.currentCustomerTrapPlanList and globals.trapPlanNames;
     * the forward and back buttons move it, and it is a field, so it keeps its value when the plan
     * dialog is opened again.
     */
    int index = 0;
    /**
     * Set only by the bait dialog; while still empty, the decoy lookup in save can return null,
     * which ends the activity with an error toast.
     */
    String decoyID = "";

    /**
     * Holds "noTrap" until a name is picked; the plan dialog uses it to filter pins and trap
     * types, so it must match the name shown in the name field.
     */
    String currentTrapName = "noTrap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trap);

        // Stretches the activity window to the full screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Button saveTrap = findViewById(R.id.button_save_trap);
        final Button addToPlanButton = findViewById(R.id.button_add_trap_to_plan);

        final trapDataService trapDataService = new trapDataService();
        final customerDataService customerDataService = new customerDataService();
        final decoyDataService decoyDataService = new decoyDataService();

        final EditText trapName = findViewById(R.id.addtrap_name);
        final EditText trapDecoy = findViewById(R.id.addtrap_decoy);
        final EditText trapType = findViewById(R.id.addtrap_type);
        final EditText decoyQuantityMG = findViewById(R.id.addtrap_decoyQuantityMG);
        final EditText decoyQuantityST = findViewById(R.id.addtrap_decoyQuantityST);
        final EditText trapPlace = findViewById(R.id.addtrap_place);

        final AddTrapActivity context = this;

        // Single-slot holder filled once below; the listeners load their own customer copies when
        // they run instead of reading it.
        final customer[] current_customer = new customer[1];

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            customerID = extras.getString("CustomerID");
        }

        // The three pick fields take no focus, so no keyboard opens; a tap runs their click
        // listener, which opens a selection dialog instead.
        trapName.setFocusable(false);
        trapName.setClickable(true);

        trapType.setFocusable(false);
        trapType.setClickable(true);

        trapDecoy.setFocusable(false);
        trapDecoy.setClickable(true);

        trapNameList = new ArrayList<>();

        // When a global list is null, its pick list stays empty and its dialog shows no entries.
        if(globals.currentAnimalLists != null){
            for (int i = 0; i < globals.currentAnimalLists.size(); i++) {
                String name = globals.currentAnimalLists.get(i).getName();
                trapNameList.add(name);
            }
        }

        trapTypeList = new ArrayList<>();

        if(globals.currentTrapTyps != null){
            for (int i = 0; i < globals.currentTrapTyps.size(); i++) {
                String s = globals.currentTrapTyps.get(i);
                trapTypeList.add(s);
            }
        }

        trapDecoyList = new ArrayList<>();
        if(globals.currentDecoyList != null){
            for (int i = 0; i < globals.currentDecoyList.size(); i++) {
                trapDecoyList.add(globals.currentDecoyList.get(i).getName() + " " + globals.currentDecoyList.get(i).getType());
            }
        }

        // The result is dereferenced straight away, so LoadFullCustomer must return a customer for
        // this ID; a customer without plan names gets the plan button disabled.
        current_customer[0] = customerDataService.LoadFullCustomer(customerID, globals.currentCustomerList);
        if(current_customer[0].getTrapPlanNames() == null || current_customer[0].getTrapPlanNames().isEmpty()) {
            addToPlanButton.setEnabled(false);
        }

        trapName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //AlertDialog mit single/multichoice
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.selectName);

                // Rows use the platform multichoice layout, but setAdapter gives a plain list
                // where one tap calls the listener with that row's position and closes the choice.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_multichoice, trapNameList);

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();

                    }

                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Both the visible text and currentTrapName are set, because the plan
                        // dialog filters by the field, not by the text.
                        trapName.setText(trapNameList.get(i));
                        currentTrapName = trapNameList.get(i);
                        dialogInterface.dismiss();

                    }
                });

                builder.show();
            }
        });

        trapType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //AlertDialog mit single/multichoice
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.selectType);

                // The adapter is built from the same list the listener indexes into, so position i
                // is the tapped entry.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_multichoice, trapTypeList);

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();

                    }

                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        trapType.setText(trapTypeList.get(i));
                        dialogInterface.dismiss();

                    }
                });

                builder.show();
            }
        });

        trapDecoy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //AlertDialog mit single/multichoice
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.selectBait);

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_multichoice, trapDecoyList);

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();

                    }
                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        trapDecoy.setText(trapDecoyList.get(i));
                        // Position i indexes globals.currentDecoyList directly, which works
                        // because trapDecoyList was built from it in the same order.
                        decoyID = globals.currentDecoyList.get(i).getID();
                        dialogInterface.dismiss();

                    }
                });

                builder.show();
            }
        });

        addToPlanButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"ClickableViewAccessibility", "RestrictedApi"})
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard before the full-screen plan dialog opens over the form.
                if (isKeyboardVisible()){
                    minimizeKeyboard();
                }

                // Only the name is required here, because pins and type filters in the dialog are
                // selected by that name.
                boolean valid = true;
                if (trapName.getText().toString().length() == 0) {
                    trapName.setError(getString(R.string.requiredFields));
                    valid = false;
                }

                if(valid == true) {
                    trapName.setError(null);

                    // Full-screen light theme so the plan image gets the whole display.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
                    builder.setTitle(R.string.longpressToPlacePin);

                    builder.setView(R.layout.add_trap_to_plan_dialog);

                    // Delegates to the form's save button, so validation and writing run once in
                    // one place and read the x, y and planID fields set by the long press.
                    builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            saveTrap.callOnClick();

                        }
                    });
                    // Cancel resets the pin fields to "0", so a later save does not use a pin the
                    // user threw away.
                    builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            x = "0";
                            y = "0";
                            planID = "0";
                            dialogInterface.cancel();
                        }
                    });

                // The dialog is shown before any lookups below, because its layout views and its
                // positive button exist only once it is shown.
                final AlertDialog dialog = builder.create();

                dialog.show();

                    int dialogWidth = getResources().getDisplayMetrics().widthPixels;
                    // Takes 90 percent of the display height, cast down to whole pixels; for
                    // example 2000 px gives 1800 px as the layout's minimum height.
                    int dialogHeight = (int)(getResources().getDisplayMetrics().heightPixels * 0.9);


                    LinearLayout lila_dialog = dialog.findViewById(R.id.lila_plan_dialog);
                    lila_dialog.setMinimumHeight(dialogHeight);

                    final LinearLayout linearlayoutTrapTypeButtons = dialog.findViewById(R.id.linearlayoutTrapTypeButtons);
                    linearlayoutTrapTypeButtons.setVisibility(View.GONE);
                    final HorizontalScrollView scrollPartition = dialog.findViewById(R.id.scrollPartition_linearlayoutTrapTypeButtons);
                    final TextView planName = dialog.findViewById(R.id.textView_groundplan_name_dialog);
                    final Button forwardButton = dialog.findViewById(R.id.button_groundplan_forward_dialog);
                    final Button back = dialog.findViewById(R.id.button_groundplan_back_dialog);
                    final PinView pinImageView = dialog.findViewById(R.id.subSamplingView_addTrap_dialog);
                    final Button okay = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    // Save stays off until a long press places a pin; every path that clears the
                    // pin turns it off again.
                    okay.setEnabled(false);

                    // Reloaded on each opening and hides the one-slot array of the same name
                    // inside this listener.
                    customer current_customer = customerDataService.LoadFullCustomer(customerID, globals.currentCustomerList);
                    final trapPlanHelper trapPlanHelper = new trapPlanHelper();
                    // Loaded once per dialog opening; every pin-list call in this dialog filters
                    // this same snapshot.
                    final ArrayList<trap> customerTraps = trapDataService.LoadCustomerTrap();

                    // Distinct types among traps with the current name; an empty or null result
                    // hides the whole button strip.
                    ArrayList<String> trapTypeList = trapPlanHelper.getTrapsOfOneTypeAndFilterTrapTypes(customerTraps, currentTrapName);
                    if(trapTypeList !=null && !trapTypeList.isEmpty()) {

                        linearlayoutTrapTypeButtons.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );

                        params.setMargins(10, 0, 5, 0);

                        // An "All" button with ID 0 is added only when there is more than one
                        // type, since with one type it would show the same pins as that type's
                        // button.
                        if(trapTypeList.size() > 1) {
                            Button b = new Button(context);
                            b.setId(0);
                            final int id_ = b.getId();

                            b.setText(R.string.all);
                            linearlayoutTrapTypeButtons.addView(b, params);

                            // The button is fetched back by its ID from the dialog's view tree and
                            // its click handler is set on that view.
                            final Button filterButton = dialog.findViewById(id_);

                            filterButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    // Any filter change drops the placed pin and resets the fields
                                    // and Save, then redraws the currently indexed plan with all
                                    // pins for the name.
                                    pinImageView.clearPin();

                                    x = "0";
                                    y = "0";
                                    planID = "0";
                                    okay.setEnabled(false);

                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPinsWithName(context, customerTraps, globals.trapPlanNames.get(index), currentTrapName));
                                }
                            });
                        }

                        // Runs from 1 to the list size so type buttons get IDs 1 to n, next to the
                        // "All" button's ID 0; for three types the IDs are 0, 1, 2, 3 and labels
                        // come from positions 0 to 2.
                        for (int i = 1; i <= trapTypeList.size(); i++){

                            //create new button
                            Button b = new Button(context);
                            b.setId(i);
                            final int id_ = b.getId();
                            // Captured per button so each click handler filters by its own type.
                            final String trapType = trapTypeList.get(i - 1);

                            b.setText(trapTypeList.get(i - 1));
                            linearlayoutTrapTypeButtons.addView(b, params);

                            final Button filterButton = dialog.findViewById(id_);

                            filterButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    pinImageView.clearPin();

                                    x = "0";
                                    y = "0";
                                    planID = "0";
                                    okay.setEnabled(false);

                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    // Pins here must match the shown plan, the current name and
                                    // this button's type.
                                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPinsWithNameAndTrapType(context, customerTraps, globals.trapPlanNames.get(index), currentTrapName, trapType));
                                }
                            });
                        }
                    } else {
                        scrollPartition.setVisibility(View.GONE);
                    }
                    // Real plans are shown only when both the global plan bitmaps and the
                    // customer's plan names are present; otherwise the default image and the pins
                    // of plan "0" are used.
                    if ((globals.currentCustomerTrapPlanList != null) && (!globals.currentCustomerTrapPlanList.isEmpty()) && (current_customer.getTrapPlanNames() != null) && (!current_customer.getTrapPlanNames().isEmpty())){

                        // Uses the index kept from any earlier opening, so the dialog reopens on
                        // the last viewed plan.
                        pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                        pinImageView.setTrapPinList(trapPlanHelper.getTrapPinsWithName(context, customerTraps, globals.trapPlanNames.get(index), currentTrapName));

                        planName.setText(globals.trapPlanNames.get(index));

                        back.setEnabled(false);

                        // With a single plan name there is nothing to move to, so forward starts
                        // disabled.
                        if(globals.trapPlanNames.size() == 1){
                            forwardButton.setEnabled(false);
                        }

                    } else {
                        // Fallback image with forward and back both disabled, since there is no
                        // list to page through.
                        pinImageView.setImage(ImageSource.resource(R.drawable.grundplan));
                        pinImageView.setTrapPinList(trapPlanHelper.getTrapPins(context, customerTraps, "0"));

                        planName.setText(R.string.noPlanAvailable);
                        forwardButton.setEnabled(false);
                        back.setEnabled(false);
                    }
                final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    public void onLongPress(MotionEvent e) {
                        // A pin is allowed only when the image has loaded and plan names exist;
                        // otherwise the user gets a toast and the fields keep their values.
                        if (pinImageView.isReady() && (globals.trapPlanNames != null) && (globals.trapPlanNames.size() != 0)) {

                            //Convert screen coordinate to image coordinate
                            final PointF sPoint = pinImageView.viewToSourceCoord(e.getX(), e.getY());
                            final PointF pPoint = new PointF();
                            pPoint.set(sPoint.x, sPoint.y); //set vector

                            // Coordinates are kept as float strings, for example 123.5 becomes
                            // "123.5", while the toast below shows them cast to int as 123.
                            x = Float.toString(sPoint.x);
                            y = Float.toString(sPoint.y);

                            // The pin belongs to the plan at the current index; save treats a
                            // planID other than "0" as a placed pin.
                            planID = globals.trapPlanNames.get(index);

                            // The pin is colored by looking up the name text in the animal list,
                            // the same color the saved trap gets.
                            Bitmap icon = trapPlanHelper.getBitmapFromVectorDrawable(context, R.drawable.pindefault, getColor(trapName.getText().toString()));
                            pinImageView.setPin(pPoint, icon, "");

                            okay.setEnabled(true);

                            Toast.makeText(getApplicationContext(), getString(R.string.setPin) +  " " + (int)sPoint.x + ", " + (int)sPoint.y, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.pinCannotBeSet, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                pinImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every touch on the image goes through the gesture detector, and its
                        // result decides whether the event is consumed.
                        return gestureDetector.onTouchEvent(event);
                    }

                });

                forwardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Paging works only after plans are loaded; before that a toast asks the
                        // user to load data.
                        if(globals.trapPlanIsLoaded) {
                            back.setEnabled(true);

                            // The index is raised first and checked after; with three plans, 0 to
                            // 1 shows plan 1, 1 to 2 reaches the last slot and disables forward,
                            // and a step to 3 is clamped back to 2.
                            index++;

                            if ((globals.currentCustomerTrapPlanList != null) && (!globals.currentCustomerTrapPlanList.isEmpty()) && globals.currentCustomerTrapPlanList.size() != 1) {
                                if (index == globals.currentCustomerTrapPlanList.size() - 1) {
                                    forwardButton.setEnabled(false);

                                    // Changing plans drops the pin and resets the fields, because
                                    // the stored coordinates belong to the plan that was shown.
                                    pinImageView.clearPin();

                                    x = "0";
                                    y = "0";
                                    planID = "0";
                                    okay.setEnabled(false);

                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPinsWithName(context, customerTraps, globals.trapPlanNames.get(index), currentTrapName));

                                    planName.setText(globals.trapPlanNames.get(index));
                                } else if (index > globals.currentCustomerTrapPlanList.size() - 1) {
                                    index = globals.currentCustomerTrapPlanList.size() - 1;
                                    forwardButton.setEnabled(false);
                                } else {

                                    pinImageView.clearPin();

                                    x = "0";
                                    y = "0";
                                    planID = "0";
                                    okay.setEnabled(false);

                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPinsWithName(context, customerTraps, globals.trapPlanNames.get(index), currentTrapName));

                                    planName.setText(globals.trapPlanNames.get(index));
                                }
                            } else {
                                // With no plan list or just one plan, the step is undone so the
                                // index stays on the only valid position.
                                index--;
                            }
                        } else {
                            Toast.makeText(context, R.string.loadData, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(globals.trapPlanIsLoaded) {

                            forwardButton.setEnabled(true);

                            // Mirror of forward: the index is lowered first, reaching 0 disables
                            // back and shows plan 0, and -1 is pushed back to 0.
                            index--;

                            if ((globals.currentCustomerTrapPlanList != null) && (!globals.currentCustomerTrapPlanList.isEmpty()) && globals.currentCustomerTrapPlanList.size() != 1) {
                                if (index == 0) {
                                    back.setEnabled(false);

                                    pinImageView.clearPin();

                                    x = "0";
                                    y = "0";
                                    planID = "0";
                                    okay.setEnabled(false);

                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPinsWithName(context, customerTraps, globals.trapPlanNames.get(index), currentTrapName));

                                    planName.setText(globals.trapPlanNames.get(index));
                                } else if (index == -1) {
                                    index = 0;
                                    back.setEnabled(false);
                                } else {
                                    back.setEnabled(true);

                                    pinImageView.clearPin();

                                    x = "0";
                                    y = "0";
                                    planID = "0";
                                    okay.setEnabled(false);

                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPinsWithName(context, customerTraps, globals.trapPlanNames.get(index), currentTrapName));

                                    planName.setText(globals.trapPlanNames.get(index));
                                }
                            } else {
                                // Undoes the step when there is no list or only one plan, as
                                // forward does.
                                index++;
                            }
                        } else {
                            Toast.makeText(context, R.string.loadData, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }}
        });

        saveTrap.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {

                // Values are read from the fields at click time, so pressing Save in the plan
                // dialog picks up the form as it is then.
                String newTrapName = trapName.getText().toString();
                String newTrapDecoy = trapDecoy.getText().toString();
                String newTrapType = trapType.getText().toString();
                String decoyMG = decoyQuantityMG.getText().toString();
                String decoySP = decoyQuantityST.getText().toString();
                String place = trapPlace.getText().toString();

                // Loaded again here, so the trap refers to the customer as stored in globals at
                // save time.
                customer current_customer = customerDataService.LoadFullCustomer(customerID, globals.currentCustomerList);

                boolean valid = true;
                if (newTrapName.length() == 0) {
                    trapName.setError(getString(R.string.requiredFields));
                    valid = false;
                }
                if (newTrapDecoy.length() == 0) {
                    trapDecoy.setError(getString(R.string.requiredFields));
                    valid = false;
                }
                if (newTrapType.length() == 0) {
                    trapType.setError(getString(R.string.requiredFields));
                    valid = false;
                }
                // A place text is required only when no pin was set, meaning planID, x and y all
                // still hold "0"; either a pin or a place text passes this check.
                if (place.length() == 0 && planID.equals("0") && x.equals("0") && y.equals("0")) {
                    trapPlace.setError(getString(R.string.requiredFields));
                    valid = false;
                }

                if(valid == true){
                    // Looked up before the numbering below changes newTrapName, so the color
                    // matches the plain picked name.
                    String trapColor = getColor(newTrapName);

                    // Looked up by the ID from the bait dialog; a null result is dealt with only
                    // after the numbering below, by an error toast and finish with nothing
                    // written.
                    decoy trapDecoy = decoyDataService.LoadFullDecoyID(decoyID, globals.currentDecoyList);

                    // Built from the current user's fields; its customer ID list is cleared on
                    // both trap objects just before writing.
                    employee employee = new employee(globals.currentUser.getId(), globals.currentUser.getFirstname(), globals.currentUser.getLastname(), globals.currentUser.getCustomerIdList(), globals.currentUser.getStatus());

                    ArrayList<trap> trapArrayList = new ArrayList<trap>();
                    trapDataService trapDataService1 = new trapDataService();
                    trapArrayList.addAll(trapDataService1.LoadCustomerTrap());

                    // append the first free number to the name
                    ArrayList<String> tempTrapNameList = new ArrayList<>();
                    // The list holds the picked name plus every stored name that contains it as a
                    // substring.
                    tempTrapNameList.add(newTrapName);
                    for(int i = 0; i < trapArrayList.size(); i++){
                        if(trapArrayList.get(i).getTrapName().contains(newTrapName)){
                            tempTrapNameList.add(trapArrayList.get(i).getTrapName());
                        }
                    }
                    // Tries name+1, name+2 and so on and takes the first one not in the list; for
                    // "Rat" with "Rat1" and "Rat2" stored, the list has three entries, 1 and 2 are
                    // taken, and "Rat3" is chosen. With k other names in the list, k+1 candidates
                    // are tried and at most k can be taken, so a free one is always found.
                    for(int i = 0; i < tempTrapNameList.size(); i++){
                        final String trapNameWithNumber = newTrapName + String.valueOf(i + 1);

                        if(!tempTrapNameList.contains(trapNameWithNumber)){
                            newTrapName = trapNameWithNumber;
                            break;
                        }
                    }

                    // Seeded with 0, so 0 always counts as used and the new ID is at least 1;
                    // stored IDs are added only when the global trap list is non-empty, and each
                    // must parse as an integer or parseInt throws.
                    ArrayList<Integer> tempIDList = new ArrayList<>();
                    tempIDList.add(0);
                    if(globals.currentTrapList != null && globals.currentTrapList.size() != 0) {
                        for (int i = 0; i < trapArrayList.size(); i++) {
                            tempIDList.add(Integer.parseInt(trapArrayList.get(i).getID()));
                        }
                    }

                    int newID = 0;

                    // Counts up from 0 while the value is in the list; for IDs 0, 1, 2 and 4 it
                    // stops at 3, the lowest gap.
                    for(int i = 0; i < tempIDList.size(); i++){
                        if(tempIDList.contains(newID)){
                            newID++;
                        } else {
                            break;
                        }
                    }
                    String strID = String.valueOf(newID);

                    if(trapDecoy == null){
                        Toast.makeText(context, R.string.errorWhileSaving, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }

                    // The new trap starts active with installation status, the creating employee
                    // and the pin coordinates, planID and place text from the form.
                    trap trap = new trap(newTrapName, newTrapType, current_customer, trapColor, trapDecoy, strID, "0", employee, "Aktiv", "", new Date(), new Date(), "Installation", x, y, planID, place);
                    trap.setHistSize("1");
                    if(decoyMG != null && !decoyMG.isEmpty()){
                        trap.setDecoyGrams(decoyMG);
                    }
                    if(decoySP != null && !decoySP.isEmpty()) {
                        trap.setDecoyPieces(decoySP);
                    }

                    trapHistoryDataService trapHistoryDataService = new trapHistoryDataService();

                    // A second trap object with the same values is written as the history entry,
                    // while the first goes to the trap store and the global list.
                    trap hist_trap = new trap(newTrapName, newTrapType, current_customer, trapColor, trapDecoy, strID, "0", employee, "Aktiv", "", new Date(), new Date(), "Installation", x, y, planID, place);
                    if(decoyMG != null && !decoyMG.isEmpty()) {
                        hist_trap.setDecoyGrams(decoyMG);
                    }
                    if(decoySP != null && !decoySP.isEmpty()) {
                        hist_trap.setDecoyPieces(decoySP);
                    }

                    // History is written first, then the trap; any exception from here on shows
                    // the error toast, and whatever steps already finished stay done.
                    try {
                        globals.currentTrapMeeting = trap;
                        hist_trap.getEmployee().setCustomerIdList(null);
                        trap.getEmployee().setCustomerIdList(null);
                        trapHistoryDataService.writeTrapHist(hist_trap, "0");
                        trapDataService1.writeTrap(trap);
                        Toast.makeText(context, R.string.trapHasSaved, Toast.LENGTH_LONG).show();

                        trap.setNewTrap(true);
                        // Plan metadata is updated with the planID, which is still "0" when no pin
                        // was placed.
                        customerDataService.updatePlanMeta(current_customer.getId(), planID, context, globals.currentUser.getFullName());
                        ArrayList<String> newTrapL = new ArrayList<>();
                        newTrapL.add(getString(R.string.trapCreated));
                        trap.setDataChangeDescription(newTrapL);
                        globals.currentTrapList.add(trap);
                        // The info entry pairs the new ID with the decoy label in the same "name
                        // type" form the bait list uses.
                        globals.originalCusTrapInfo.add(new trapInfo(trap.getID(), trap.getDecoy().getName() + " " + trap.getDecoy().getType()));
                        // Tells the monitoring list to show the new trap without reloading
                        // everything.
                        MonitoringFragment.GetInstance().notifyAdapter(trap);

                    } catch (Exception ex) {
                        Toast.makeText(context, R.string.errorWhileSaving, Toast.LENGTH_LONG).show();
                    }
                    // Runs after success and after a caught failure alike, so the activity always
                    // closes once validation has passed.
                    finish();
                }
            }
        });
    }

    /**
     * Linear search by exact name in the animal list, which must not be null here; the first
     * match's color wins and a name with no match gets "#FCFCFC".
     */
    public String getColor(String newTrapName){
            for (int i = 0; i < globals.currentAnimalLists.size(); i++){
                if (newTrapName.equals(globals.currentAnimalLists.get(i).getName())){
                    return globals.currentAnimalLists.get(i).getColor();
                }
            }
            return "#FCFCFC";
    }

    /**
     * Hides the keyboard through the focused view's window token; when nothing has focus it does
     * nothing.
     */
    private void minimizeKeyboard() {
        View view = this.getCurrentFocus();
        if(view != null)  {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Uses whether the input method is accepting text as the signal that the soft keyboard is
     * showing.
     */
    private boolean isKeyboardVisible() {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputMethodManager.isAcceptingText();
    }
}
