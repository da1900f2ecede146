/*
 * Collects the data for a new customer, gives it the next numeric ID and writes it to the Firebase
 * database along with any floor-plan images. Plans come from four sources: a camera photo, a
 * gallery JPEG, a single-page PDF or a hand drawing. Each source first asks for a unique,
 * pattern-checked name and stores it in trapPlanName, and when the bitmap arrives the name and
 * bitmap are appended together to the parallel lists photoNameList and photoArray, after which the
 * shared adapter is refreshed. A Firebase child listener keeps indexNewID one above the last
 * customer key it has seen. The save button checks eight required fields, builds the customer,
 * writes it and uploads each plan as name plus ".jpg", then starts MainActivity, after a fixed
 * wait per plan when plans exist.
 */
package com.melrerix.wabeandroid;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melrerix.wabeandroid.adapter.groundplanAdapter;
import com.melrerix.wabeandroid.customviews.DrawPlanView;
import com.melrerix.wabeandroid.data.address;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.helper.globals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddJobCustomerActivity extends AppCompatActivity implements groundplanAdapter.ItemClickListener {

    /**
     * Name entered in the most recent naming dialog. It is set just before the picker, camera or
     * drawing dialog opens, and read when that source hands back a bitmap, so each plan is
     * labelled with the name typed for it. A later naming dialog overwrites it.
     */
    private String trapPlanName = "";
    /**
     * Request code for the camera intent; onActivityResult matches it to decode, rotate and scale
     * the captured photo from photoURI.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * One request code serves both the gallery image picker and the PDF chooser, so
     * onActivityResult tells them apart only by the MIME type of the returned URI.
     */
    private static final int PICK_IMAGE = 100;
    /**
     * Request code sent with the camera permission request from the photo button.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Plan bitmaps, index-aligned with photoNameList. Every add and remove in this class changes
     * both lists at the same index, and the save step pairs photoArray.get(i) with
     * photoNameList.get(i) for the upload.
     */
    private ArrayList<Bitmap> photoArray;
    /**
     * Plan names in the same order as photoArray. The naming dialogs use it to reject a second
     * plan with the same name (exact, case-sensitive match), and the list is also passed to the
     * new customer object.
     */
    private ArrayList<String> photoNameList;
    /**
     * Names of the customers in globals.currentCustomerList at the moment onCreate ran; the save
     * handler refuses a customer name already present here.
     */
    private ArrayList<String> customerNameList;
    public RecyclerView recyclerView;
    /**
     * Static, so every instance of this activity shares it. onCreate replaces it with an adapter
     * over this instance's two lists, and each place that changes the lists calls
     * notifyDataSetChanged on it.
     */
    static groundplanAdapter adapterPlan;
    /**
     * Absolute path of the last temp file created for a camera shot, set by createImageFile.
     */
    String currentPhotoPath;
    /**
     * URI returned by the last gallery or PDF pick; onActivityResult reads its MIME type and
     * content.
     */
    Uri imageUriStore;
    /**
     * Content URI of the camera output file. The camera app writes the full-size photo there, and
     * onActivityResult reads it and then deletes it.
     */
    Uri photoURI;
    /**
     * Next customer ID. The child listener keeps it at the last reported key plus one, and 0 means
     * no key has been reported yet, which the save handler turns into 1.
     */
    int indexNewID=0;
    /**
     * Matches any one character outside A–Z, a–z, digits, whitespace, '.', ',', '_', '-', ß and
     * the German umlauts. A plan name passes only when find() returns false, e.g. "Hall 2" passes,
     * while "Hall#2" and "Hall/2" fail.
     */
    Pattern pattern = Pattern.compile("[^A-Za-z0-9\\s.ßüöäÜÄÖ,_-]");


    /**
     * Builds the form, wires every button and picker dialog, starts the customer-key listener and
     * binds the plan list last. The adapter is created at the end, but every handler that uses it
     * runs only after onCreate has returned, so it is set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_job_customer);

        photoArray = new ArrayList<>();
        photoNameList = new ArrayList<>();
        Button buttonImage = findViewById(R.id.button_add_plan_foto);
        Button saveCustomerButton = findViewById(R.id.button_save_customer);
        Button buttonImageStore = findViewById(R.id.button_add_plan_foto_from_store);
        Button buttonDrawPlan = findViewById(R.id.button_draw_plan);
        // One data service instance, captured by the save handler for both the customer write and
        // the plan uploads.
        customerDataService dataService = new customerDataService();

        final EditText name_input = findViewById(R.id.addJobCustomer_name);
        final EditText street_input = findViewById(R.id.addJobCustomer_street);
        final EditText zipcode_input = findViewById(R.id.addJobCustomer_zipcode);
        final EditText city_input = findViewById(R.id.addJobCustomer_city);
        final EditText country_input = findViewById(R.id.addJobCustomer_country);
        final EditText wartungsintervall_input = findViewById(R.id.addJobCustomer_intervall);
        final EditText followUpChecks_input = findViewById(R.id.addJobCustomer_followUpChecks);
        final EditText streetnumber_input = findViewById(R.id.addJobCustomer_streetnumber);
        final EditText newID_input = findViewById(R.id.addJobCustomer_newID);
        // The interval and follow-up fields take no keyboard focus; their values come only from
        // the number pickers wired below, so each holds a whole number or stays empty.
        wartungsintervall_input.setFocusable(false);
        wartungsintervall_input.setClickable(true);
        followUpChecks_input.setFocusable(false);
        followUpChecks_input.setClickable(true);

        // Database instance held in globals; the customer key listener here reads from it.
        FirebaseDatabase db = globals.currentDatabase;

        DatabaseReference customersRef = db.getReference("customers");
        // Fires once for every existing child under "customers" and again for each child added
        // later, including one written by this activity. Only additions are used; changes,
        // removals and moves are ignored.
        customersRef.addChildEventListener(new ChildEventListener() {
            @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    // Each call overwrites the ID with this key plus one, so after the initial
                    // load it is one above the last key reported, e.g. a last key "12" gives 13,
                    // shown in the read-only ID field. Keys must be decimal integers for
                    // Integer.valueOf to parse them.
                    indexNewID = Integer.valueOf(snapshot.getKey())+1;
                    newID_input.setText(String.valueOf(indexNewID));
                }
                    @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

                @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

                @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Without the listener no ID can be derived, so the user is told and MainActivity
                // is started.
                Toast.makeText(AddJobCustomerActivity.this, R.string.errorReadingNumberOfCus, Toast.LENGTH_LONG).show();
                //wechsel zur Main Activity
                Intent abbruch = new Intent(AddJobCustomerActivity.this, MainActivity.class);
                startActivity(abbruch);
            }
        });
        // The ID field only shows the computed value and cannot be edited or clicked.
        newID_input.setClickable(false);
        newID_input.setEnabled(false);
        final EditText task = findViewById(R.id.addJobCustomer_task);
        // Snapshot of the current customer names for the duplicate check on save; customers added
        // after onCreate ran are not in it.
        customerNameList = new ArrayList<String>();
        for (int i=0; i < globals.currentCustomerList.size(); i++){
            customerNameList.add(globals.currentCustomerList.get(i).getName());
        }


        // Gallery/PDF button: asks for a plan name in a small dialog and offers two buttons, one
        // for an image and one for a PDF. Both run the same three checks before opening a picker.
        buttonImageStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder showCustomDialog = new AlertDialog.Builder(AddJobCustomerActivity.this);
                // 2. Chain together various setter methods to set the dialog characteristics
                final LinearLayout customdialogLinear = new LinearLayout(AddJobCustomerActivity.this);
                customdialogLinear.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams linear_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linear_params.setMargins(25, 20, 25, 7);
                final EditText trapPlanNameInput = new EditText(AddJobCustomerActivity.this);
                trapPlanNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                trapPlanNameInput.setGravity(Gravity.CENTER);
                trapPlanNameInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                TextView trapPlanTitle = new TextView(AddJobCustomerActivity.this);
                trapPlanTitle.setText(R.string.floorPlanDesignation);
                trapPlanTitle.setTextSize(18);
                // Aktualisiere die Anzeige
                customdialogLinear.addView(trapPlanTitle, linear_params);
                customdialogLinear.addView(trapPlanNameInput, linear_params);
                showCustomDialog.setView(customdialogLinear);

                // The "Image" button opens the system gallery with ACTION_PICK on external images;
                // the chosen URI comes back to onActivityResult under PICK_IMAGE.
                showCustomDialog.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The checks run in order: not empty, not already used by another plan, no
                        // character matched by the pattern. The first failure shows its toast and
                        // no picker opens.
                        if(!trapPlanNameInput.getText().toString().isEmpty()) {
                            if(photoNameList.contains(trapPlanNameInput.getText().toString()) == false) {
                                final Matcher hasSpecial = pattern.matcher(trapPlanNameInput.getText().toString());
                                if(hasSpecial.find() == false) {
                                    // Stored before the picker starts, because the result arrives
                                    // later in onActivityResult, which reads this field to name
                                    // the plan.
                                    trapPlanName = trapPlanNameInput.getText().toString();
                                    // The external media store holds the user's photos.
                                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(gallery, PICK_IMAGE);
                                }
                                else{
                                    Toast.makeText(AddJobCustomerActivity.this, R.string.noSpecialCharacters, Toast.LENGTH_LONG).show();
                                }
                            }
                            else{
                                Toast.makeText(AddJobCustomerActivity.this, R.string.nameAlreadyExists, Toast.LENGTH_LONG).show();
                            }
                        }
                        else{
                            Toast.makeText(AddJobCustomerActivity.this, R.string.inputCannotEmpty, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The neutral button only closes the naming dialog and changes no state.
                showCustomDialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                // The PDF button makes the same three checks, then opens a document chooser
                // limited to application/pdf. CATEGORY_OPENABLE requests a URI that can be opened,
                // which onActivityResult does through a file descriptor.
                showCustomDialog.setNegativeButton("PDF       ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(!trapPlanNameInput.getText().toString().isEmpty()) {
                            if(photoNameList.contains(trapPlanNameInput.getText().toString()) == false) {
                                final Matcher hasSpecial = pattern.matcher(trapPlanNameInput.getText().toString());
                                if(hasSpecial.find() == false) {
                                    trapPlanName = trapPlanNameInput.getText().toString();
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("application/pdf");
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    // Reuses PICK_IMAGE; onActivityResult separates the PDF from a
                                    // JPEG by the returned MIME type.
                                    startActivityForResult(intent, PICK_IMAGE);
                                }
                                else{
                                    Toast.makeText(AddJobCustomerActivity.this, R.string.noSpecialCharacters, Toast.LENGTH_LONG).show();
                                }
                            }
                            else{
                                Toast.makeText(AddJobCustomerActivity.this, R.string.nameAlreadyExists, Toast.LENGTH_LONG).show();
                            }
                        }
                        else{
                            Toast.makeText(AddJobCustomerActivity.this, R.string.inputCannotEmpty, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                showCustomDialog.show();

                }
        });


        // Draw button: after the same name checks, opens a full-screen drawing dialog whose OK
        // button adds the drawing as a plan.
        buttonDrawPlan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder showCustomDialogForName = new AlertDialog.Builder(AddJobCustomerActivity.this);
                // 2. Chain together various setter methods to set the dialog characteristics
                final LinearLayout dialogLinear = new LinearLayout(AddJobCustomerActivity.this);
                dialogLinear.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams nameLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                nameLinear.setMargins(25, 20, 25, 7);
                final EditText trapPlanNameInput = new EditText(AddJobCustomerActivity.this);
                trapPlanNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                trapPlanNameInput.setGravity(Gravity.CENTER);
                trapPlanNameInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                TextView trapPlanTitle = new TextView(AddJobCustomerActivity.this);
                trapPlanTitle.setText(R.string.floorPlanDesignation);
                trapPlanTitle.setTextSize(18);
                // Aktualisiere die Anzeige
                dialogLinear.addView(trapPlanTitle, nameLinear);
                dialogLinear.addView(trapPlanNameInput, nameLinear);
                showCustomDialogForName.setView(dialogLinear);

                 showCustomDialogForName.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String fromDialog = trapPlanNameInput.getText().toString();
                        if(!fromDialog.isEmpty()) {
                            if(photoNameList.contains(trapPlanNameInput.getText().toString()) == false) {
                                final Matcher hasSpecial = pattern.matcher(trapPlanNameInput.getText().toString());
                                if(hasSpecial.find() == false) {
                                    trapPlanName = trapPlanNameInput.getText().toString();
                                    // One-element arrays let the anonymous listeners below change
                                    // these values. They hold the stroke width and colour last
                                    // chosen, so leaving erase mode can restore them.
                                    final int[] currentStroke = {4};
                                    final int[] currentColor = {Color.BLACK};
                                    // The full-screen light theme gives the drawing view the whole
                                    // screen.
                                    final AlertDialog.Builder showCustomDialogForDrawing = new AlertDialog.Builder(AddJobCustomerActivity.this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
                                    final LinearLayout dialogLinearForDrawing = new LinearLayout(AddJobCustomerActivity.this);
                                    dialogLinearForDrawing.setOrientation(LinearLayout.VERTICAL);
                                    final LinearLayout optionLinearForDrawing = new LinearLayout(AddJobCustomerActivity.this);
                                    optionLinearForDrawing.setOrientation(LinearLayout.HORIZONTAL);
                                    LinearLayout.LayoutParams linear_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    linear_params.setMargins(25, 20, 25, 7);
                                    LinearLayout.LayoutParams linear_params_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    linear_params_text.weight = 1.0f;
                                    linear_params_text.setMargins(5, 5, 5,5);
                                    // Drawing canvas. The controls below set its stroke width,
                                    // colour and draw mode, and OK reads its image.
                                    final DrawPlanView trapPlanDrawView = new DrawPlanView(AddJobCustomerActivity.this);
                                    trapPlanDrawView.setSigColor(Color.BLACK);

                                    final TextView trapPlanDrawSize = new TextView(AddJobCustomerActivity.this);
                                    trapPlanDrawSize.setText(R.string.paintSize);
                                    trapPlanDrawSize.setTextSize(16);
                                    trapPlanDrawSize.setLayoutParams(linear_params_text);
                                    trapPlanDrawSize.setGravity(Gravity.AXIS_PULL_AFTER);

                                    final TextView trapPlanDrawColor = new TextView(AddJobCustomerActivity.this);
                                    trapPlanDrawColor.setText(R.string.paintColor);
                                    trapPlanDrawColor.setTextSize(16);
                                    trapPlanDrawColor.setLayoutParams(linear_params_text);
                                    trapPlanDrawColor.setGravity(Gravity.AXIS_PULL_AFTER);
                                    // The label follows the view's mode after each toggle:
                                    // getDrawMode() returning 1 shows the auto label, and any
                                    // other value shows the free label.
                                    final Button trapPlanDrawMode = new Button(AddJobCustomerActivity.this);
                                    trapPlanDrawMode.setText(R.string.paintModeFree);
                                    trapPlanDrawMode.setLayoutParams(linear_params_text);

                                    trapPlanDrawMode.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            trapPlanDrawView.toggleDrawMode();
                                            if(trapPlanDrawView.getDrawMode() == 1){
                                                trapPlanDrawMode.setText(R.string.paintModeAuto);
                                            }
                                            else{
                                                trapPlanDrawMode.setText(R.string.paintModeFree);
                                            }
                                        }
                                    });
                                    optionLinearForDrawing.addView(trapPlanDrawSize);
                                    optionLinearForDrawing.addView(trapPlanDrawColor);
                                    optionLinearForDrawing.addView(trapPlanDrawMode);
                                    dialogLinearForDrawing.addView(optionLinearForDrawing, linear_params);
                                    dialogLinearForDrawing.addView(trapPlanDrawView, linear_params);


                                    // Aktualisiere die Anzeige
                                    showCustomDialogForDrawing.setView(dialogLinearForDrawing);

                                    // The buttons are registered without listeners here and given
                                    // View listeners after show(), because getButton returns them
                                    // only once the dialog is shown. A View listener on the button
                                    // replaces the default close-on-click, so Clear can switch
                                    // erase mode without closing the drawing.
                                    showCustomDialogForDrawing.setPositiveButton(R.string.okV2, null);
                                    showCustomDialogForDrawing.setNeutralButton(R.string.clear, null);
                                    showCustomDialogForDrawing.setNegativeButton(R.string.cancel, null);

                                    final AlertDialog showCustomDialogForDrawingAlert = showCustomDialogForDrawing.create();
                                    showCustomDialogForDrawingAlert.show();

                                    Button buttonOK = showCustomDialogForDrawingAlert.getButton(DialogInterface.BUTTON_POSITIVE);
                                    Button buttonCancel = showCustomDialogForDrawingAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    final Button buttonClear = showCustomDialogForDrawingAlert.getButton(DialogInterface.BUTTON_NEUTRAL);
                                    // A red background marks the Clear button in normal drawing
                                    // mode; erase mode turns it green and relabels it.
                                    buttonClear.setBackgroundColor(Color.parseColor("#FF0000"));
                                    buttonClear.setTextColor(Color.BLACK);

                                    // The size label opens a list of stroke widths from 4 to 14 in
                                    // steps of 2.
                                    trapPlanDrawSize.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AlertDialog.Builder setAlertChar = new AlertDialog.Builder(AddJobCustomerActivity.this);
                                            setAlertChar.setTitle(R.string.selectCharSize);
                                            final ArrayList<String> characterSize = new ArrayList<String>();
                                            characterSize.add("4");
                                            characterSize.add("6");
                                            characterSize.add("8");
                                            characterSize.add("10");
                                            characterSize.add("12");
                                            characterSize.add("14");

                                            // The multichoice row layout only sets how the rows
                                            // look; with setAdapter a single tap picks one entry.
                                            final ArrayAdapter adapter = new ArrayAdapter(AddJobCustomerActivity.this, android.R.layout.select_dialog_multichoice, characterSize);
                                            setAlertChar.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int j) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            setAlertChar.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int position) {
                                                    // The tapped label is parsed, e.g. position 2 gives
                                                    // "8" and stroke 8. The view, the size label and
                                                    // currentStroke all get this same value.
                                                    trapPlanDrawView.setSTROKE_WIDTH(Integer.parseInt(characterSize.get(position)));
                                                    trapPlanDrawSize.setText(getString(R.string.size)+ " " + characterSize.get(position));
                                                    currentStroke[0] = Integer.parseInt(characterSize.get(position));
                                                }
                                            });
                                            setAlertChar.show();
                                        }
                                    });

                                    // The colour label opens a list of eight names. Position i
                                    // maps to colorArray[i], so the names and the colour array
                                    // must keep the same order and length.
                                    trapPlanDrawColor.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AlertDialog.Builder setAlertColor = new AlertDialog.Builder(AddJobCustomerActivity.this);
                                            setAlertColor.setTitle(R.string.selectPaintColor);
                                            final ArrayList<String> characterColor = new ArrayList<String>();
                                            characterColor.add(getString(R.string.DELETE));
                                            characterColor.add(getString(R.string.blue));
                                            characterColor.add(getString(R.string.black));
                                            characterColor.add(getString(R.string.green));
                                            characterColor.add(getString(R.string.yellow));
                                            characterColor.add(getString(R.string.red));
                                            characterColor.add(getString(R.string.magenta));
                                            characterColor.add(getString(R.string.gray));
                                            final ArrayAdapter adapter = new ArrayAdapter(AddJobCustomerActivity.this, android.R.layout.select_dialog_multichoice, characterColor);
                                            setAlertColor.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int j) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            // The first entry, labelled with the DELETE string,
                                            // maps to white.
                                            final int[] colorArray = {Color.WHITE, Color.BLUE, Color.BLACK, Color.GREEN, Color.YELLOW, Color.RED, Color.MAGENTA, Color.GRAY};
                                            setAlertColor.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int position) {
                                                    trapPlanDrawView.setDrawColor(colorArray[position]);
                                                    // The label shows the chosen colour name followed by
                                                    // a down-arrow.
                                                    trapPlanDrawColor.setText(characterColor.get(position) + " ▼");
                                                    currentColor[0] = colorArray[position];

                                                }
                                            });
                                            setAlertColor.show();
                                        }
                                    });
                                    // Whether Clear has put the view into erase mode; each press
                                    // of Clear flips it.
                                    final boolean[] erase = {false};
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showCustomDialogForDrawingAlert.cancel();
                                        }
                                    });

                                    buttonClear.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The first press switches to white at width 40 and
                                            // disables the size, colour and mode controls so they
                                            // cannot change the erase settings. The next press
                                            // restores the saved colour and width and enables the
                                            // controls again.
                                            erase[0] = !erase[0];
                                            if (erase[0]) {
                                                trapPlanDrawView.setDrawColor(Color.WHITE);
                                                trapPlanDrawView.setSTROKE_WIDTH(40);
                                                buttonClear.setText(R.string.edit);
                                                buttonClear.setBackgroundColor(Color.parseColor("#00ff00"));
                                                trapPlanDrawMode.setEnabled(false);
                                                trapPlanDrawColor.setEnabled(false);
                                                trapPlanDrawSize.setEnabled(false);

                                            } else {
                                                // Restores from currentColor and currentStroke,
                                                // which stay at black and 4 unless the user picked
                                                // something else.
                                                trapPlanDrawView.setDrawColor(currentColor[0]);
                                                trapPlanDrawView.setSTROKE_WIDTH(currentStroke[0]);
                                                buttonClear.setText(R.string.clear);
                                                buttonClear.setBackgroundColor(Color.parseColor("#FF0000"));
                                                trapPlanDrawMode.setEnabled(true);
                                                trapPlanDrawColor.setEnabled(true);
                                                trapPlanDrawSize.setEnabled(true);
                                            }
                                        }
                                    });
                                    // OK takes the view's image, appends it under trapPlanName,
                                    // refreshes the list and closes the drawing dialog.
                                    buttonOK.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Bitmap tempImage = trapPlanDrawView.getImage();
                                            // Name and bitmap are appended together so both lists
                                            // keep the same length and order.
                                            photoNameList.add(trapPlanName);
                                            photoArray.add(tempImage);
                                            adapterPlan.notifyDataSetChanged();
                                            showCustomDialogForDrawingAlert.cancel();
                                        }
                                    });
                                }
                                else{
                                    Toast.makeText(AddJobCustomerActivity.this, R.string.noSpecialCharacters, Toast.LENGTH_LONG).show();
                                }
                            }
                            else{
                                Toast.makeText(AddJobCustomerActivity.this, R.string.nameAlreadyExists, Toast.LENGTH_LONG).show();
                            }
                        }
                        else{
                            Toast.makeText(AddJobCustomerActivity.this, R.string.inputCannotEmpty, Toast.LENGTH_LONG).show();
                        }

                    }
                });

                showCustomDialogForName.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                showCustomDialogForName.show();

            }
        });

        // Camera button: the same three name checks, then the camera if the permission is already
        // granted.
        buttonImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder showCustomDialogForNameInput = new AlertDialog.Builder(AddJobCustomerActivity.this);
                // 2. Chain together various setter methods to set the dialog characteristics
                final LinearLayout dialogLinearForCamera = new LinearLayout(AddJobCustomerActivity.this);
                dialogLinearForCamera.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams linear_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linear_params.setMargins(25, 20, 25, 7);
                final EditText trapPlanNameInput = new EditText(AddJobCustomerActivity.this);
                trapPlanNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                trapPlanNameInput.setGravity(Gravity.CENTER);
                trapPlanNameInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));
                TextView trapPlanTitle = new TextView(AddJobCustomerActivity.this);
                trapPlanTitle.setText(R.string.floorPlanDesignation);
                trapPlanTitle.setTextSize(18);
                // Aktualisiere die Anzeige
                dialogLinearForCamera.addView(trapPlanTitle, linear_params);
                dialogLinearForCamera.addView(trapPlanNameInput, linear_params);
                showCustomDialogForNameInput.setView(dialogLinearForCamera);

                showCustomDialogForNameInput.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(!trapPlanNameInput.getText().toString().isEmpty()) {
                            if(photoNameList.contains(trapPlanNameInput.getText().toString()) == false) {
                                final Matcher hasSpecial = pattern.matcher(trapPlanNameInput.getText().toString());
                                if(hasSpecial.find() == false) {
                                    trapPlanName = trapPlanNameInput.getText().toString();
                                    // With the permission granted the camera opens straight away.
                                    // Otherwise only the permission request with
                                    // REQUEST_CAMERA_PERMISSION is made, and this branch does not
                                    // start the camera.
                                    int checkPermission = ActivityCompat.checkSelfPermission(AddJobCustomerActivity.this, Manifest.permission.CAMERA);
                                    if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                                        // Eine Methode, die Android's Camera App öffnet, zum Fotografieren
                                        dispatchTakePictureIntent();
                                    } else {
                                        // Ohne Permission --> frage nach der Berechtigung
                                        ActivityCompat.requestPermissions(AddJobCustomerActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                                    }
                                }
                                else{
                                    Toast.makeText(AddJobCustomerActivity.this, R.string.noSpecialCharacters, Toast.LENGTH_LONG).show();
                                }
                            }
                            else{
                                Toast.makeText(AddJobCustomerActivity.this, R.string.nameAlreadyExists, Toast.LENGTH_LONG).show();
                            }
                        }
                        else{
                            Toast.makeText(AddJobCustomerActivity.this, R.string.inputCannotEmpty, Toast.LENGTH_LONG).show();
                        }

                    }
                });
                showCustomDialogForNameInput.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                showCustomDialogForNameInput.show();

            }
        });

        // The follow-up picker offers 0 to 20. A tap writes the chosen number into the field and
        // closes the list.
        followUpChecks_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder setAlert = new AlertDialog.Builder(AddJobCustomerActivity.this);
                setAlert.setTitle(R.string.numberOfFollowUpChecks);
                final ArrayList<String> followUpList = new ArrayList<String>();
                // The bound i < 21 gives 21 entries, 0 through 20.
                for (int i = 0; i < 21; i++) {
                    followUpList.add(Integer.toString(i));
                }
                final ArrayAdapter adapter = new ArrayAdapter(AddJobCustomerActivity.this, android.R.layout.select_dialog_multichoice, followUpList);
                setAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                setAlert.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        followUpChecks_input.setText(followUpList.get(position));
                        dialog.dismiss();
                    }
                });
                setAlert.show();
            }
        });

        // The interval picker offers 0 to 40. The save handler later turns the chosen value into
        // 365 divided by it.
        wartungsintervall_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder setAlert = new AlertDialog.Builder(AddJobCustomerActivity.this);
                setAlert.setTitle(R.string.daysBetweenFollowUpChecks);
                final ArrayList<String> intervallList = new ArrayList<String>();
                for (int i = 0; i < 41; i++) {
                    intervallList.add(Integer.toString(i));
                }
                final ArrayAdapter adapter = new ArrayAdapter(AddJobCustomerActivity.this, android.R.layout.select_dialog_multichoice, intervallList);
                setAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                setAlert.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        wartungsintervall_input.setText(intervallList.get(position));
                        dialog.dismiss();
                    }
                });
                setAlert.show();
            }
        });

        // Save: checks the required fields, builds the customer, writes it, uploads the plans,
        // then moves on to MainActivity.
        saveCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //hole die Strings aus den Inputs
                String land = country_input.getText().toString();
                String plz = zipcode_input.getText().toString();
                String ort = city_input.getText().toString();
                String strasse = street_input.getText().toString();
                String name = name_input.getText().toString();
                final String windowStartS = wartungsintervall_input.getText().toString();
                String followchecks = followUpChecks_input.getText().toString();
                String streetnumber = streetnumber_input.getText().toString();



                // Counts the non-empty required fields. Each empty one gets an error marker, so
                // all missing fields are flagged in one pass instead of stopping at the first.
                int check = 0;
                if (land.length() == 0) {
                    country_input.setError(getString(R.string.requiredFields));
                } else {
                    check += 1;
                }
                if (plz.length() == 0) {
                    zipcode_input.setError(getString(R.string.requiredFields));
                } else {
                    check += 1;
                }
                if (ort.length() == 0) {
                    city_input.setError(getString(R.string.requiredFields));
                } else {
                    check += 1;
                }
                if (strasse.length() == 0) {
                    street_input.setError(getString(R.string.requiredFields));
                } else {
                    check += 1;
                }
                if (name.length() == 0) {
                    name_input.setError(getString(R.string.requiredFields));
                } else {
                    check += 1;
                }
                if (windowStartS.length() == 0) {
                    wartungsintervall_input.setError(getString(R.string.requiredFields));
                } else {
                    check += 1;
                }
                if (followchecks.length() == 0) {
                    followUpChecks_input.setError(getString(R.string.requiredFields));
                } else {
                    check += 1;
                }
                if (streetnumber.length() == 0) {
                    streetnumber_input.setError(getString(R.string.requiredFields));
                } else {
                    check += 1;
                }

                // Saving goes ahead only when all eight fields are filled and check reaches 8;
                // otherwise the error markers stay and nothing is written. The task field is not
                // counted and may be empty.
                if (check == 8) {

                    // Exact, case-sensitive match against the names loaded in onCreate.
                    if (customerNameList.contains(name) == false) {

                        //alle Daten ausgefüllt
                        //erzeuge das customer Object
                        address customeraddress = new address(land, plz, ort, strasse, streetnumber);
                        String newCustomerID;
                        // If no key has been reported yet, because the customer node is empty or
                        // the listener has not fired, indexNewID is still 0 and the first ID
                        // becomes 1.
                        if(indexNewID==0){
                            indexNewID=1;
                        }
                        newCustomerID = String.valueOf(indexNewID);

                        // "365" is the default when the interval is 0, which also avoids dividing
                        // by zero. Otherwise integer division applies, e.g. 4 gives "91", 40 gives
                        // "9" and 1 gives "365".
                        String windowStartI = Integer.toString(365);
                        if (!windowStartS.equals("0")) {
                            int windowStartNew = 365 / Integer.valueOf(windowStartS);
                            windowStartI = Integer.toString(windowStartNew);
                        }
                        // A "t" is appended to the follow-up count, e.g. "3" becomes "3t".
                        followchecks = followchecks + "t";
                        // The customer gets the new ID, the derived interval, the current date,
                        // the name, the address, status "Aktiv", the plan name list and the
                        // follow-up string, with empty strings and 0.0 for the remaining
                        // arguments.
                        customer newCustomer = new customer(newCustomerID, windowStartI, new Date(), name, customeraddress, "", "", "", "", "Aktiv", photoNameList, followchecks, "", 0.0, 0.0);

                        // The task text becomes the flag only when it is not empty.
                        String flag = task.getText().toString();
                        if (!flag.isEmpty()) {
                            newCustomer.setFlag(flag);
                        }

                        //schreibe in die Datenbank
                        try {
                            // Any exception thrown during the write or the upload calls lands in
                            // the catch below.
                            dataService.writeCustomer(newCustomer);
                            //upload the groundplan
                            int milisecondsForWaiting = 0;
                            if (!photoArray.isEmpty()) {
                                milisecondsForWaiting = 0;
                                // Each plan uploads under the new customer ID as name plus ".jpg",
                                // e.g. "Hall 2" becomes "Hall 2.jpg", together with the current
                                // user's full name. photoArray.get(i) and photoNameList.get(i)
                                // belong to the same plan.
                                for (int i = 0; i < photoArray.size(); i++) {
                                    dataService.uploadPlanImage(newCustomerID, photoArray.get(i), photoNameList.get(i)+ ".jpg", AddJobCustomerActivity.this, globals.currentUser.getFullName());
                                    // 3000 ms per plan, e.g. three plans give 9000 ms.
                                    milisecondsForWaiting += 3000;
                                }
                            }

                            Toast.makeText(AddJobCustomerActivity.this, R.string.customerSaved, Toast.LENGTH_LONG).show();
                            // With plans, a progress dialog stays up for that total and then
                            // MainActivity starts. The Handler posts to the main thread's looper,
                            // and the delay is a fixed time that is not tied to any result from
                            // uploadPlanImage.
                            if (!photoArray.isEmpty()) {
                                final ProgressDialog progressDoalog2 = ProgressDialog.show(AddJobCustomerActivity.this, getString(R.string.pleaseWait), getString(R.string.uploadPlans));
                                int finalMilisecondsForWaiting = milisecondsForWaiting;
                                Handler handlerL2 = new Handler();
                                handlerL2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AddJobCustomerActivity.this, R.string.plansUploaded, Toast.LENGTH_SHORT).show();
                                        progressDoalog2.dismiss();
                                        Intent intent = new Intent(AddJobCustomerActivity.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                }, finalMilisecondsForWaiting);


                            } else {
                                // Without plans, MainActivity starts at once.
                                Intent intent = new Intent(AddJobCustomerActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            // The failure path also goes back to MainActivity, after an error
                            // toast.
                            Toast.makeText(AddJobCustomerActivity.this, R.string.errorWhileSaving, Toast.LENGTH_LONG).show();
                            //wechsel zur Main Activity
                            Intent intent = new Intent(AddJobCustomerActivity.this, MainActivity.class);
                            startActivity(intent);
                        }





                    } else {
                        // A duplicate customer name shows a toast, and the form stays open for
                        // correction.
                        Toast.makeText(AddJobCustomerActivity.this, R.string.alreadyCustomerName, Toast.LENGTH_LONG).show();

                    }


                }

            }
        });

        // Horizontal thumbnail list of the plans. With reverse layout the first item sits at the
        // end side, which is the right edge in left-to-right layouts.
        recyclerView = findViewById(R.id.recyclerViewPlanPhotos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given this activity's two plan lists, and every change to them is
        // followed by notifyDataSetChanged.
        adapterPlan = new groundplanAdapter(this, photoArray, photoNameList);
        adapterPlan.setClickListener(this);
        recyclerView.setAdapter(adapterPlan);

    }

    /**
     * Taps on a plan do nothing; only a long press is handled.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * A long press asks for confirmation before removing the plan at that position.
     */
    @Override
    public void onItemLongClick(View view, final int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Removing at the same index from both lists keeps them aligned; the
                        // negative button leaves everything unchanged.
                        photoArray.remove(position);
                        photoNameList.remove(position);
                        adapterPlan.notifyDataSetChanged();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        // The message is the plan name directly followed by the removeFromList string.
        AlertDialog.Builder builder = new AlertDialog.Builder(AddJobCustomerActivity.this);
        builder.setMessage(photoNameList.get(position) + getString(R.string.removeFromList)).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();

    }

    /**
     * Returns a new bitmap rotated by angle degrees. createBitmap sizes the result to the rotated
     * bounds, so at 90 degrees a 4000 × 3000 source becomes 3000 × 4000, and filtering smooths the
     * resampled pixels.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Handles picker results (a PDF or a JPEG) and camera results; each adds one named plan on
     * success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick fails this test and adds nothing, though trapPlanName stays set.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {

            // URI of the chosen file; getType asks its content provider for the MIME type.
            imageUriStore = data.getData();
            String extension = getContentResolver().getType(imageUriStore);
            // Only the subtype of the MIME type is kept, e.g. "application/pdf" becomes "pdf" and
            // "image/jpeg" becomes "jpeg". The branches below compare it in upper case. A file
            // without a type gets an empty name and the unsupported-format toast.
            String typeName = extension == null ? "" : extension.substring(extension.lastIndexOf("/") + 1);
            //PDF
            if (typeName.toUpperCase(Locale.ROOT).equals("PDF")) {
                ParcelFileDescriptor mFileDescriptor = null;
                try {
                    mFileDescriptor = getContentResolver().openFileDescriptor(imageUriStore, "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // A file that cannot be opened (no descriptor), read or decrypted leaves the
                // renderer null, and nothing is added.
                PdfRenderer mPdfRenderer = null;
                try {
                    mPdfRenderer = new PdfRenderer(mFileDescriptor);
                } catch (IOException | SecurityException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (mPdfRenderer == null) {
                    Toast.makeText(AddJobCustomerActivity.this, R.string.pdfCouldNotLoaded, Toast.LENGTH_LONG).show();
                    return;
                }
                // Only single-page PDFs become plans. Any other page count shows the multi-page
                // toast and closes the renderer.
                int count = mPdfRenderer.getPageCount();
                Bitmap bitmap = null;
                if (count == 1) {
                    for (int i = 0; i < count; i++) {
                        PdfRenderer.Page page = mPdfRenderer.openPage(i);
                        int width = page.getWidth();
                        int height = page.getHeight();
                        // PdfRenderer gives page sizes in points (1/72 inch), so width ×
                        // densityDpi / 72 renders at the screen's density. For example, a 595 ×
                        // 842 page at 440 dpi gives 3636 × 5145, since integer division truncates.
                        bitmap = Bitmap.createBitmap(width * getResources().getDisplayMetrics().densityDpi / 72, height * getResources().getDisplayMetrics().densityDpi / 72,
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // A new ARGB_8888 bitmap starts fully transparent; the white fill gives
                        // the page a white background under the rendered content.
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        // The page is closed right after rendering because PdfRenderer allows only
                        // one open page at a time, and pages must be closed before the renderer.
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        page.close();
                    }
                } else {
                    Toast.makeText(AddJobCustomerActivity.this, R.string.pdfMoreThanOnePage, Toast.LENGTH_LONG).show();
                    mPdfRenderer.close();

                }


                // The renderer is closed once on each path: here when there is one page, or in the
                // else branch above otherwise.
                if (count == 1) {
                    mPdfRenderer.close();
                }

                // A null bitmap here means the page count was not 1, so this load-error toast
                // follows the multi-page toast.
                if (bitmap != null) {
                    photoNameList.add(trapPlanName);
                    photoArray.add(bitmap);
                    adapterPlan.notifyDataSetChanged();
                } else {
                    Toast.makeText(AddJobCustomerActivity.this, R.string.pdfCouldNotLoaded, Toast.LENGTH_LONG).show();
                }

            } //JPG OR JPEG
            else if (typeName.toUpperCase(Locale.ROOT).equals("JPG") || typeName.toUpperCase(Locale.ROOT).equals("JPEG")) {
                // Only jpg/jpeg MIME subtypes are decoded; an IOException while reading leaves
                // both lists unchanged.
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUriStore);
                    photoNameList.add(trapPlanName);
                    photoArray.add(bitmap);
                    adapterPlan.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }//all others
            else {
                // Any other type, e.g. "image/png", is named in upper case ("PNG") inside the
                // unsupported-format message.
                Toast.makeText(AddJobCustomerActivity.this, getString(R.string.fileFormat) + typeName.toUpperCase(Locale.ROOT) + getString(R.string.fileFormatNotSupported), Toast.LENGTH_LONG).show();

            }
        }
        // Camera result: photoURI points to the full-size file the camera wrote.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                // The photo is rotated by 90 degrees, then halved in each dimension, e.g. 4000 ×
                // 3000 becomes 3000 × 4000 and then 1500 × 2000; integer division drops the half
                // pixel of odd sizes.
                Bitmap imageBitmap = RotateBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), photoURI), 90);
                int nh = imageBitmap.getHeight() / 2;
                int nw = imageBitmap.getWidth() / 2;
                Bitmap mBitmap = Bitmap.createScaledBitmap(imageBitmap, nw, nh, false);
                photoNameList.add(trapPlanName);
                photoArray.add(mBitmap);
                adapterPlan.notifyDataSetChanged();
                // The temp file is deleted once decoded, so the plan exists only in memory until
                // the save handler uploads it.
                getContentResolver().delete(photoURI, null, null);

            } catch (IOException e) {
                // If decoding fails, the lists stay unchanged and the file is not deleted.
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates a temp file, exposes it through FileProvider and asks the camera app to write the
     * photo there. If the file cannot be created, nothing is launched and no message is shown.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // Kept in the field so that onActivityResult can read and then delete the file for the
            // REQUEST_IMAGE_CAPTURE result.
            photoURI = FileProvider.getUriForFile(this,
                    "com.example.android.fileprovider",
                    photoFile);
            // EXTRA_OUTPUT makes the camera app save the full-size image to this URI instead of
            // returning only a thumbnail.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Creates an empty file in the app's own external Pictures directory, named "JPEG_" plus a
     * timestamp in the form yyyyMMdd_HHmmss, an underscore, a unique part and ".jpg".
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a generated unique part between prefix and suffix, so two shots
        // in the same second get different files.
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The path is kept alongside the returned File; the camera flow itself uses photoURI.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Writes bmp as a JPEG at quality 100 and returns the full path, or null if any step throws.
     * The path is appended to the directory string with no separator added, so it should begin
     * with one, e.g. "/plan.jpg".
     */
    public String saveBitmap(Bitmap bmp, String path) {
        try {
            path = getFilesDir() + path;
            FileOutputStream fOut = new FileOutputStream(path);
            // Quality 100 is the highest JPEG setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // On success the caller gets the same full path that was written.
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            // Null is the only failure signal; the exception is printed and not rethrown.
            return null;
        }
    }

    }
