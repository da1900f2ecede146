/*
 * Collects a new customer's details and a list of named floor-plan images, then saves the customer
 * and uploads the images. onCreate wires up the form and a database listener that fills in the
 * next customer number. It also sets up dialogs that each check a plan name and then get a bitmap
 * from the camera, from the gallery or PDF picker, or from a freehand drawing. Camera and picker
 * results come back through onActivityResult, which pairs the returned bitmap with the name held
 * in trapPlanName. Bitmaps and their names live in two parallel lists shared with the plan
 * adapter; every add or remove touches both at the same index, and the save button uploads entry i
 * under name i plus ".jpg".
 */
package com.melrerix.wabeandroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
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

public class AddCustomerActivity extends AppCompatActivity implements groundplanAdapter.ItemClickListener{
    /**
     * Request code shared by the gallery picker and the PDF chooser, so onActivityResult cannot
     * tell them apart by code and branches on the returned MIME type instead.
     */
    private static final int PICK_IMAGE = 100;
    /**
     * Request code passed to requestPermissions when the camera permission has not been granted
     * yet.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Request code for the camera capture; its image is read from photoURI, not from the returned
     * intent.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Name entered for the plan currently being obtained. It is set just before a picker, the
     * camera or the drawing dialog opens, and it is read when that result is appended, which is
     * how each bitmap gets its name.
     */
    private String trapPlanName = "";

    /**
     * Content URI of the last file returned by the gallery picker or the PDF chooser.
     */
    Uri imageUriStore;
    /**
     * Plan bitmaps, where index i belongs to photoNameList index i. The adapter is given this same
     * list object, so changes appear after notifyDataSetChanged.
     */
    private ArrayList<Bitmap> photoArray;
    /**
     * Plan names, parallel to photoArray. The list is also used to refuse duplicate names, and the
     * saved customer receives it.
     */
    private ArrayList<String> photoNameList;
    /**
     * Names of the customers known when the screen opened, used to refuse saving a second customer
     * with the same name.
     */
    private ArrayList<String> customerNameList;

    public RecyclerView recyclerView;
    /**
     * Created at the end of onCreate and notified after every change to the two plan lists.
     */
    static groundplanAdapter adapterPlan;

    /**
     * Proposed number for the new customer. The database listener raises it, and the save button
     * reads it, treating 0 as 1.
     */
    int indexNewID = 0;
    String currentPhotoPath;
    /**
     * Content URI of the temporary file the camera writes into; dispatchTakePictureIntent sets it,
     * and onActivityResult reads and then deletes it.
     */
    Uri photoURI;

    /**
     * Matches any single character other than letters, digits, whitespace, '.', ',', '_', '-', the
     * umlauts and ß, so find() returning true means the name is refused. "Plan 1" passes, while
     * "Plan#1" fails on '#'.
     */
    Pattern pattern = Pattern.compile("[^A-Za-z0-9\\s.ßüöäÜÄÖ,_-]");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.activity_add_customer);

        // Both lists are created here, before the adapter is built at the end of onCreate, because
        // the adapter keeps these same list objects.
        photoArray = new ArrayList<>();
        photoNameList = new ArrayList<>();

        Button buttonAddPlanPhoto = findViewById(R.id.button_add_plan_foto);
        Button buttonSaveCustomer = findViewById(R.id.button_save_customer);
        Button buttonAddPlanPhotoFromStore = findViewById(R.id.button_add_plan_foto_from_store);
        Button buttondrawPlan = findViewById(R.id.button_draw_plan);

        // One instance is used by the save button for the customer write and for every image
        // upload.
        customerDataService customerDataService = new customerDataService();

        EditText addCustomerName = findViewById(R.id.addcustomer_name);
        EditText addCustomerStreet = findViewById(R.id.addcustomer_street);
        EditText addCustomerZipcode = findViewById(R.id.addcustomer_zipcode);
        EditText addCustomerCity = findViewById(R.id.addcustomer_city);
        EditText addCustomerCountry = findViewById(R.id.addcustomer_country);
        EditText addCustomerIntervall = findViewById(R.id.addcustomer_intervall);
        EditText addCustomerStreetnumber = findViewById(R.id.addcustomer_streetnumber);
        EditText addCustomerNewID = findViewById(R.id.addcustomer_newID);
        // Not focusable but clickable, so no keyboard opens and the value can only come from the
        // visits-per-year list dialog.
        addCustomerIntervall.setFocusable(false);
        addCustomerIntervall.setClickable(true);

        DatabaseReference customerDatabase = globals.currentDatabase.getReference("customers");
        // The listener stays attached after onCreate, so a customer added elsewhere while this
        // screen is open still moves the proposed number forward.
        customerDatabase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Each stored child is delivered once, in the order the database sends them, and
                // later additions follow. Every delivery overwrites the field, so the value ends
                // as one more than the last key delivered; with keys 1, 2 and 5 arriving in that
                // order the ID field shows 6. Keys must parse as integers, or Integer.valueOf
                // throws NumberFormatException.
                indexNewID = Integer.valueOf(snapshot.getKey());
                indexNewID = ++indexNewID;
                addCustomerNewID.setText(String.valueOf(indexNewID));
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
                // When the read fails, indexNewID is never set from the database, so the user is
                // told and sent back to the main screen instead of choosing a number.
                Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.errorReadingNumberOfCus, Toast.LENGTH_LONG);
                toast.show();
                Intent intent = new Intent(AddCustomerActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        // The ID is shown but cannot be edited; the saved customer uses indexNewID, not the text
        // of this field.
        addCustomerNewID.setClickable(false);
        addCustomerNewID.setEnabled(false);

        EditText addCustomerTelNumber = findViewById(R.id.addcustomer_telNumber);
        EditText addCustomerEmail = findViewById(R.id.addcustomer_email);
        EditText addCustomerContact = findViewById(R.id.addcustomer_kontaktperson);

        customerNameList = new ArrayList<>();
        // The names are copied once; customers added to the global list after this point are not
        // in customerNameList.
        for(int i = 0; i < globals.currentCustomerList.size(); i++) {
            customerNameList.add(globals.currentCustomerList.get(i).getName());
        }

        buttonAddPlanPhotoFromStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a plan name first, then lets the user pick an image from the gallery or
                // a PDF file; both buttons check the name the same way.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddCustomerActivity.this);

                // Set up the input
                LinearLayout linearLayout = new LinearLayout(AddCustomerActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(25, 20, 25, 7);

                // Set up the input
                final EditText input =new EditText(AddCustomerActivity.this);
                // Specify the type of input expected
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setGravity(Gravity.CENTER);
                input.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                TextView textPlanText = new TextView(AddCustomerActivity.this);
                textPlanText.setText(R.string.floorPlanDesignation);
                textPlanText.setTextSize(18);

                linearLayout.addView(textPlanText, layoutParams);
                linearLayout.addView(input, layoutParams);

                builder.setView(linearLayout);
                builder.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checks run in a fixed order and show one toast for the first
                        // failure: an empty name, then a name already in this customer's plan
                        // list, then a disallowed character.
                        if (!input.getText().toString().isEmpty()){
                            if (!photoNameList.contains(input.getText().toString())) {
                                Matcher m = pattern.matcher(input.getText().toString());
                                if(!m.find()){
                                    // Stored before the picker launches, because the name is
                                    // needed again only when onActivityResult receives the file.
                                    trapPlanName = input.getText().toString();
                                    // Picks from the external media store, where the user's
                                    // photos are. Both this and the PDF chooser report back with
                                    // PICK_IMAGE.
                                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(gallery, PICK_IMAGE);
                                }else{
                                    Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.noSpecialCharacters, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }else{
                                Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.nameAlreadyExists, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }else{
                            Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.inputCannotEmpty, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });

                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.setNegativeButton("PDF       ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same three checks as the Image button, in the same order.
                        if (!input.getText().toString().isEmpty()){
                            if (!photoNameList.contains(input.getText().toString())) {
                                Matcher m = pattern.matcher(input.getText().toString());
                                if(!m.find()){
                                    trapPlanName = input.getText().toString();
                                    //Set filter to display only PDF files
                                    Intent pdfChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                    // The MIME type and the openable category limit the chooser to
                                    // PDF content that can be opened as a stream. The result
                                    // arrives under PICK_IMAGE and is routed to the PDF branch by
                                    // its reported type.
                                    pdfChooserIntent.setType("application/pdf");
                                    pdfChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                    startActivityForResult(pdfChooserIntent, PICK_IMAGE);
                                }else{
                                    Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.noSpecialCharacters, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }else{
                                Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.nameAlreadyExists, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }else{
                            Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.inputCannotEmpty, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });
                // Nothing is picked until the user presses one of the dialog buttons; Cancel just
                // closes the dialog.
                builder.show();
            }
        });

        buttondrawPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a plan name, then opens a full-screen drawing dialog whose image is
                // added as a plan bitmap.
                AlertDialog.Builder builderPlan = new AlertDialog.Builder(AddCustomerActivity.this);

                // Set up the input
                LinearLayout linearLayout = new LinearLayout(AddCustomerActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(25, 20, 25, 7);

                // Set up the input
                final EditText input =new EditText(AddCustomerActivity.this);
                // Specify the type of input expected
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setGravity(Gravity.CENTER);
                input.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                TextView textPlanText = new TextView(AddCustomerActivity.this);
                textPlanText.setText(R.string.floorPlanDesignation);
                textPlanText.setTextSize(18);

                linearLayout.addView(textPlanText, layoutParams);
                linearLayout.addView(input, layoutParams);

                builderPlan.setView(linearLayout);
                builderPlan.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String trapPlanText = input.getText().toString();
                        // A one-element array so the anonymous eraser listener can flip it, since
                        // locals captured by inner classes must be effectively final. Each new
                        // drawing dialog starts outside eraser mode.
                        final boolean[] rubber = {false};

                        if (!trapPlanText.isEmpty()) {
                            if (!photoNameList.contains(input.getText().toString())) {
                                Matcher m = pattern.matcher(input.getText().toString());
                                if(!m.find()){
                                    trapPlanName = input.getText().toString();

                                    // The current stroke width and colour are held in arrays for
                                    // the same reason, so leaving eraser mode can restore the
                                    // user's last pick. They start at 4 and black, matching the
                                    // colour set on the view below.
                                    int[] currentStroke = {4};
                                    int[] currentColor = {Color.BLACK};

                                    // Create DrawPlanView Dialog
                                    AlertDialog.Builder planDrawAlertBuilder = new AlertDialog.Builder(AddCustomerActivity.this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);

                                    LinearLayout linearLayout = new LinearLayout(AddCustomerActivity.this);
                                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout linearLayoutHeader = new LinearLayout(AddCustomerActivity.this);
                                    linearLayoutHeader.setOrientation(LinearLayout.HORIZONTAL);

                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    );
                                    layoutParams.setMargins(25, 20, 25, 7);

                                    LinearLayout.LayoutParams layoutParamsHead = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    );
                                    // Equal weights split the header row evenly between its three
                                    // controls.
                                    layoutParamsHead.weight = 1.0f;
                                    layoutParamsHead.setMargins(5, 5, 5, 5);

                                    DrawPlanView drawPlanView = new DrawPlanView(AddCustomerActivity.this);
                                    drawPlanView.setSigColor(Color.BLACK);

                                    final TextView paintSize = new TextView(AddCustomerActivity.this);
                                    paintSize.setText(R.string.paintSize);
                                    paintSize.setTextSize(16);
                                    paintSize.setLayoutParams(layoutParamsHead);
                                    paintSize.setGravity(Gravity.AXIS_PULL_AFTER);
                                    final TextView paintColor = new TextView(AddCustomerActivity.this);
                                    paintColor.setText(R.string.paintColor);
                                    paintColor.setTextSize(16);
                                    paintColor.setLayoutParams(layoutParamsHead);
                                    paintColor.setGravity(Gravity.AXIS_PULL_AFTER);


                                    final Button paintMode = new Button(AddCustomerActivity.this);
                                    paintMode.setText(R.string.paintModeFree);
                                    paintMode.setLayoutParams(layoutParamsHead);
                                    paintMode.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The label follows the mode the view reports after
                                            // the toggle: 1 shows the auto label and any other
                                            // value shows the free label.
                                            drawPlanView.toggleDrawMode();
                                            if(drawPlanView.getDrawMode() == 1){
                                                paintMode.setText(R.string.paintModeAuto);
                                            }else{
                                                paintMode.setText(R.string.paintModeFree);
                                            }
                                        }
                                    });

                                    linearLayoutHeader.addView(paintSize);
                                    linearLayoutHeader.addView(paintColor);
                                    linearLayoutHeader.addView(paintMode);

                                    linearLayout.addView(linearLayoutHeader, layoutParams);
                                    // The header row sits above the drawing surface in the same
                                    // vertical layout.
                                    linearLayout.addView(drawPlanView, layoutParams);

                                    planDrawAlertBuilder.setView(linearLayout);

                                    // The buttons get null listeners so no auto-dismiss handler is
                                    // attached; their real listeners are set on the Button objects
                                    // after show.
                                    planDrawAlertBuilder.setPositiveButton(R.string.okV2, null);
                                    planDrawAlertBuilder.setNeutralButton(R.string.clear, null);
                                    planDrawAlertBuilder.setNegativeButton(R.string.cancel, null);

                                    final AlertDialog dialogPlanView = planDrawAlertBuilder.create();
                                    dialogPlanView.show();

                                    // getButton only returns the buttons once show has created
                                    // them, which is why these calls follow dialogPlanView.show().
                                    Button buttonOkPlanView = dialogPlanView.getButton(AlertDialog.BUTTON_POSITIVE);
                                    Button buttonCancelPlanView = dialogPlanView.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    Button buttonClearPlanView = dialogPlanView.getButton(AlertDialog.BUTTON_NEUTRAL);
                                    buttonClearPlanView.setBackgroundColor(Color.RED);
                                    buttonClearPlanView.setTextColor(Color.BLACK);

                                    paintSize.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builderStrokeSize = new AlertDialog.Builder(AddCustomerActivity.this);
                                            builderStrokeSize.setTitle(R.string.selectCharSize);

                                            // add a list
                                            ArrayList<String> strokeSize = new ArrayList<>();
                                            // Widths are offered as text, and the chosen entry is
                                            // parsed back to an int below.
                                            strokeSize.add("4");
                                            strokeSize.add("6");
                                            strokeSize.add("8");
                                            strokeSize.add("10");
                                            strokeSize.add("12");
                                            strokeSize.add("14");

                                            ArrayAdapter<String> adapterStrokeSize = new ArrayAdapter<String>(AddCustomerActivity.this, android.R.layout.select_dialog_multichoice, strokeSize);
                                            builderStrokeSize.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            builderStrokeSize.setAdapter(adapterStrokeSize, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // which is the row index in strokeSize, so tapping
                                                    // the third row (which 2) sets width 8 on the view,
                                                    // in the label and in currentStroke.
                                                    drawPlanView.setSTROKE_WIDTH(Integer.parseInt(strokeSize.get(which)));
                                                    paintSize.setText(getString(R.string.size) + " " + strokeSize.get(which));
                                                    currentStroke[0] = Integer.parseInt(strokeSize.get(which));
                                                }
                                            });

                                            builderStrokeSize.show();
                                        }
                                    });

                                    paintColor.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builderPaintColor = new AlertDialog.Builder(AddCustomerActivity.this);
                                            builderPaintColor.setTitle(R.string.selectPaintColor);

                                            // add a list
                                            final ArrayList<String> colorSize = new ArrayList<>();
                                            // These labels must stay in the same order as the
                                            // colors array below, because one index picks both;
                                            // the first entry, shown with the delete label, draws
                                            // in white.
                                            colorSize.add(getString(R.string.DELETE));
                                            colorSize.add(getString(R.string.blue));
                                            colorSize.add(getString(R.string.black));
                                            colorSize.add(getString(R.string.green));
                                            colorSize.add(getString(R.string.yellow));
                                            colorSize.add(getString(R.string.red));
                                            colorSize.add(getString(R.string.magenta));
                                            colorSize.add(getString(R.string.gray));

                                            ArrayAdapter<String> adapterColor = new ArrayAdapter<String>(AddCustomerActivity.this, android.R.layout.select_dialog_multichoice, colorSize);
                                            builderPaintColor.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            // Parallel to colorSize: index 0 is white, 1 is blue,
                                            // and so on up to 7, gray.
                                            int colors[] = {Color.WHITE,
                                                    Color.BLUE,
                                                    Color.BLACK,
                                                    Color.GREEN,
                                                    Color.YELLOW,
                                                    Color.RED,
                                                    Color.MAGENTA,
                                                    Color.GRAY
                                            };

                                            builderPaintColor.setAdapter(adapterColor, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Sets the view's colour and remembers it in
                                                    // currentColor so that leaving eraser mode can
                                                    // restore it.
                                                    drawPlanView.setDrawColor(colors[which]);
                                                    paintColor.setText(colorSize.get(which) + " ▼");
                                                    currentColor[0] = colors[which];
                                                }
                                            });

                                            builderPaintColor.show();
                                        }
                                    });

                                    // Cancel AddCustomerActivity DrawPlanView
                                    buttonCancelPlanView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closes the drawing without adding anything; the name
                                            // checked earlier stays only in trapPlanName.
                                            dialogPlanView.cancel();
                                        }
                                    });

                                    // Toggle eraser mode of DrawPlanView
                                    buttonClearPlanView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Each tap switches between eraser mode and drawing
                                            // mode.
                                            rubber[0] = !rubber[0];

                                            if (rubber[0]){
                                                // The eraser paints white at width 40. The size,
                                                // colour and mode controls are disabled so a pick
                                                // made while erasing cannot change these settings.
                                                drawPlanView.setDrawColor(Color.WHITE);
                                                drawPlanView.setSTROKE_WIDTH(40);
                                                buttonClearPlanView.setText(R.string.edit);
                                                buttonClearPlanView.setBackgroundColor(Color.GREEN);
                                                paintMode.setEnabled(false);
                                                paintColor.setEnabled(false);
                                                paintSize.setEnabled(false);
                                            }else{
                                                // Leaving eraser mode restores the last colour and
                                                // width the user picked, not the starting values.
                                                drawPlanView.setDrawColor(currentColor[0]);
                                                drawPlanView.setSTROKE_WIDTH(currentStroke[0]);
                                                buttonClearPlanView.setText(R.string.clear);
                                                buttonClearPlanView.setBackgroundColor(Color.RED);
                                                paintMode.setEnabled(true);
                                                paintColor.setEnabled(true);
                                                paintSize.setEnabled(true);
                                            }
                                        }
                                    });

                                    // Create Image
                                    buttonOkPlanView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The drawing is appended with the name checked when
                                            // the dialog opened, one entry in each list, so both
                                            // lists keep the same length; the adapter is notified
                                            // before the dialog closes.
                                            Bitmap image = drawPlanView.getImage();
                                            photoNameList.add(trapPlanName);
                                            photoArray.add(image);
                                            adapterPlan.notifyDataSetChanged();

                                            dialogPlanView.cancel();
                                        }
                                    });
                                }else{
                                    Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.noSpecialCharacters, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }else{
                                Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.nameAlreadyExists, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }else{
                            Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.inputCannotEmpty, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });

                builderPlan.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builderPlan.show();
            }
        });

        addCustomerIntervall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddCustomerActivity.this);
                // Offers the number of visits per year as a pick list.
                builder.setTitle(R.string.visitsPerYear);

                // add a list
                ArrayList<String> intervallList = new ArrayList<>();

                // Fills "1" through "365", so list index which stands for the value which + 1.
                for (int index = 1; index < 366; index++) {
                    intervallList.add(Integer.toString(index));
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(AddCustomerActivity.this, android.R.layout.select_dialog_multichoice, intervallList);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes the chosen number as text, and it reaches the customer as a
                        // string.
                        addCustomerIntervall.setText(intervallList.get(which));
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        buttonAddPlanPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a plan name, then takes a photo with the camera.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddCustomerActivity.this);

                // Set up the input
                LinearLayout linearLayout = new LinearLayout(AddCustomerActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(25, 20, 25, 7);

                // Set up the input
                final EditText input =new EditText(AddCustomerActivity.this);
                // Specify the type of input expected
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setGravity(Gravity.CENTER);
                input.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                TextView textPlanText = new TextView(AddCustomerActivity.this);
                textPlanText.setText(R.string.floorPlanDesignation);
                textPlanText.setTextSize(18);

                linearLayout.addView(textPlanText, layoutParams);
                linearLayout.addView(input, layoutParams);

                builder.setView(linearLayout);
                builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!input.getText().toString().isEmpty()){
                            if (!photoNameList.contains(input.getText().toString())) {
                                Matcher m = pattern.matcher(input.getText().toString());
                                if(!m.find()){
                                    trapPlanName = input.getText().toString();
                                    // With the permission already granted, the camera opens at
                                    // once. Otherwise only the permission request with
                                    // REQUEST_CAMERA_PERMISSION is sent, and
                                    // dispatchTakePictureIntent is not called on this tap.
                                    if (ActivityCompat.checkSelfPermission(AddCustomerActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                        dispatchTakePictureIntent();
                                    } else {
                                        ActivityCompat.requestPermissions(AddCustomerActivity.this,
                                                new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                                    }
                                }else{
                                    Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.noSpecialCharacters, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }else{
                                Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.nameAlreadyExists, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }else{
                            Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.inputCannotEmpty, Toast.LENGTH_LONG);
                            toast.show();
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
        });

        buttonSaveCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These seven fields are required; the phone number, email and contact person read
                // further down are optional.
                String country = addCustomerCountry.getText().toString();
                String zipcode = addCustomerZipcode.getText().toString();
                String city = addCustomerCity.getText().toString();
                String street = addCustomerStreet.getText().toString();
                String name = addCustomerName.getText().toString();
                String intervall = addCustomerIntervall.getText().toString();
                String streetnumber = addCustomerStreetnumber.getText().toString();

                // Counts the filled required fields, and each empty one gets an error mark
                // instead. If name and city are empty, the count ends at 5, both fields show the
                // error, and nothing is saved.
                int dataList = 0;
                if(country.length() == 0) {
                    addCustomerCountry.setError(getString(R.string.requiredFields));
                }else {
                    dataList++;
                }

                if (zipcode.length() == 0){
                    addCustomerZipcode.setError(getString(R.string.requiredFields));
                }else {
                    dataList++;
                }

                if (city.length() == 0){
                    addCustomerCity.setError(getString(R.string.requiredFields));
                }else {
                    dataList++;
                }

                if (street.length() == 0){
                    addCustomerStreet.setError(getString(R.string.requiredFields));
                }else {
                    dataList++;
                }

                if (name.length() == 0){
                    addCustomerName.setError(getString(R.string.requiredFields));
                }else {
                    dataList++;
                }

                if (intervall.length() == 0){
                    addCustomerIntervall.setError(getString(R.string.requiredFields));
                }else {
                    dataList++;
                }

                if (streetnumber.length() == 0){
                    addCustomerStreetnumber.setError(getString(R.string.requiredFields));
                }else{
                    dataList++;
                }

                // Only a count of all seven continues. A name that matches a customer from
                // customerNameList is refused with a toast, and the screen stays open.
                if(dataList == 7) {
                    if(!customerNameList.contains(name)) {
                        address address = new address(country, zipcode, city, street, streetnumber);

                        // 0 means the listener has not delivered any key yet, for example when no
                        // customers are stored, so the first customer gets number 1.
                        if(indexNewID == 0)
                            indexNewID = 1;

                        String customerID = String.valueOf(indexNewID);
                        // The live photoNameList is passed in, so the customer carries the names
                        // of all plans collected on this screen.
                        customer customer = new customer(customerID, intervall, new Date(), name, address, "", "", "", "", "Aktiv", photoNameList, "", "", 0.0, 0.0);

                        String customerTelNumber = addCustomerTelNumber.getText().toString();
                        // Optional fields are set only when filled, so an empty one keeps the
                        // value the constructor gave it.
                        if (!customerTelNumber.isEmpty()) {
                            customer.setTelNr(customerTelNumber);
                        }

                        String customerEmail = addCustomerEmail.getText().toString();
                        if (!customerEmail.isEmpty()) {
                            customer.setEmail(customerEmail);
                        }

                        String customerContact = addCustomerContact.getText().toString();
                        if (!customerContact.isEmpty()) {
                            customer.setContactPerson(customerContact);
                        }

                        try{
                            // The customer is written first, then each bitmap is uploaded under
                            // the customer ID with its parallel name plus ".jpg". A plan named
                            // "Cellar" at index 0 is uploaded as "Cellar.jpg".
                            customerDataService.writeCustomer(customer);
                            if(!photoArray.isEmpty()){
                                for(int i = 0; i < photoArray.size(); i++){
                                    customerDataService.uploadPlanImage(customerID, photoArray.get(i), photoNameList.get(i) + ".jpg", AddCustomerActivity.this, globals.currentUser.getFullName());
                                }
                            }

                            Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.customerSaved, Toast.LENGTH_LONG);
                            toast.show();
                        } catch (Exception ex) {
                            Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.errorWhileSaving, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        Intent intent = new Intent(AddCustomerActivity.this, MainActivity.class);
                        startActivity(intent);
                    }else{
                        Toast toast = Toast.makeText(AddCustomerActivity.this, R.string.alreadyCustomerName, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        });

        recyclerView = findViewById(R.id.recyclerViewPlanPhotos);
        // Horizontal with reverse layout, so index 0 sits at the right edge and each newly
        // appended plan appears to the left of the earlier ones.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list objects that the dialogs and onActivityResult append to,
        // so notifying it is enough to show a change.
        adapterPlan = new groundplanAdapter(this, photoArray, photoNameList);
        // This activity receives the adapter's item clicks; only long clicks do anything.
        adapterPlan.setClickListener(this);
        recyclerView.setAdapter(adapterPlan);
    }

    /**
     * A short tap on a plan does nothing; removal is reached by a long click.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Asks for confirmation, then removes the plan at position from both lists.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Removing from both lists at the same index keeps names and bitmaps
                        // paired; position is the one captured when the long click happened.
                        photoArray.remove(position);
                        photoNameList.remove(position);
                        adapterPlan.notifyDataSetChanged();

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is the plan name followed by the removal prompt. No reaches the listener as
        // BUTTON_NEGATIVE, which the switch ignores.
        builder.setMessage(photoNameList.get(position) + getString(R.string.removeFromList)).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    @SuppressLint("NewApi")
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Handle the image or PDF file picked from storage
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE){
            imageUriStore = data.getData();

            ContentResolver cR = this.getContentResolver();
            // The MIME type the resolver reports for the picked content; it is null when the type
            // cannot be determined.
            String type = cR.getType(imageUriStore);
            // Keeps only the MIME subtype, so "application/pdf" becomes "pdf" and "image/jpeg"
            // becomes "jpeg". Any other subtype, such as "png", and a file without a type fall
            // through to the unsupported-format toast.
            String fileFormat = type == null ? "" : type.substring(type.lastIndexOf("/") + 1);

            //Handle selected file type
            if(fileFormat.toUpperCase(Locale.ROOT).equals("PDF")){
                Bitmap pdfBitmap = null;

                ParcelFileDescriptor fileDescriptor = null;
                try {
                    fileDescriptor = getContentResolver().openFileDescriptor(imageUriStore, "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                //Load PDF file to render. A file that cannot be opened (no descriptor), read or
                //decrypted leaves the renderer null, and nothing is added.
                PdfRenderer renderer = null;
                try {
                    renderer = new PdfRenderer(fileDescriptor);
                } catch (IOException | SecurityException | NullPointerException e) {
                    e.printStackTrace();
                }
                if (renderer == null) {
                    Toast.makeText(this, R.string.pdfCouldNotLoaded, Toast.LENGTH_LONG).show();
                    return;
                }

                //Load page count and determine if the PDF file fits with selected file category (one page)
                final int pageCount = renderer.getPageCount();
                // Any page count other than one takes the else branch, which shows a toast and
                // closes the renderer. pdfBitmap then stays null, so the could-not-load toast
                // below also appears.
                if(pageCount == 1) {
                    //Load PDF file to render. Page count is 1 if only one page is to be rendered
                    for (int i = 0; i < pageCount; i++) {
                        PdfRenderer.Page page = renderer.openPage(i);
                        int width = page.getWidth();
                        int height = page.getHeight();
                        // Page sizes are in points, 72 per inch, so this scales them to the screen
                        // density. An A4 page of 595 x 842 points at 420 dpi gives 3470 x 4911
                        // pixels after integer division.
                        int resWidth = getResources().getDisplayMetrics().densityDpi * width / 72;
                        int resHeight = getResources().getDisplayMetrics().densityDpi * height / 72;

                        //Convert PDF page to Bitmap
                        pdfBitmap = Bitmap.createBitmap(resWidth, resHeight, Bitmap.Config.ARGB_8888);
                        Canvas bitmapCanvas = new Canvas(pdfBitmap);
                        // A new ARGB_8888 bitmap starts out transparent; filling it white gives
                        // the page a white background under the rendered content.
                        bitmapCanvas.drawColor(Color.WHITE);
                        bitmapCanvas.drawBitmap(pdfBitmap, 0, 0, null);
                        // With no clip and no transform, the page is scaled to fill the whole
                        // bitmap.
                        page.render(pdfBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                        // Close the page
                        page.close();
                    }
                }else{
                    //Show toast message if selected PDF file has more than one page
                    Toast toast = Toast.makeText(this, R.string.pdfMoreThanOnePage, Toast.LENGTH_LONG);
                    toast.show();
                    renderer.close();
                }

                //Close PDF file after conversion
                if(pageCount == 1)
                    renderer.close();

                //Check if Bitmap and add to list
                if(pdfBitmap != null){
                    // The name stored before the chooser opened is paired with the rendered page
                    // here.
                    photoNameList.add(trapPlanName);
                    photoArray.add(pdfBitmap);
                    adapterPlan.notifyDataSetChanged();
                }else {
                    //Show toast message if file cannot be loaded to Bitmap
                    Toast toast = Toast.makeText(this, R.string.pdfCouldNotLoaded, Toast.LENGTH_LONG);
                    toast.show();
                }
            }else if(fileFormat.toUpperCase(Locale.ROOT).equals("JPG") || fileFormat.toUpperCase(Locale.ROOT).equals("JPEG")){
                Bitmap imageBitmap = null;
                try {
                    // The JPEG is decoded at full size without rotation. If an IOException occurs,
                    // nothing is added and no toast is shown.
                    imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUriStore);
                    photoNameList.add(trapPlanName);
                    photoArray.add(imageBitmap);
                    adapterPlan.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                //Show toast message if selected file format is not SUPPORTED
                Toast toast = Toast.makeText(this, getString(R.string.fileFormat) + fileFormat.toUpperCase(Locale.ROOT) + getString(R.string.fileFormatNotSupported), Toast.LENGTH_LONG);
                toast.show();
            }
        }

        // A separate if rather than else is fine here, since the request codes differ and at most
        // one block can match.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bitmap cameraImageBitmap = null;
            try {
                // The camera wrote its image to photoURI, the file created in
                // dispatchTakePictureIntent, so the result intent is not read.
                cameraImageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoURI);
                // The image is always turned a quarter turn clockwise, then halved in each
                // dimension without filtering. A 4000 x 3000 capture becomes 3000 x 4000 and then
                // 1500 x 2000; integer division drops a remainder, so a side of 3001 becomes 1500.
                Bitmap rotatedCameraBitmap = RotateBitmap(cameraImageBitmap, 90);

                int currentBitmapHeight = rotatedCameraBitmap.getHeight();
                int currentBitmapWidth = rotatedCameraBitmap.getWidth();
                rotatedCameraBitmap = Bitmap.createScaledBitmap(rotatedCameraBitmap, currentBitmapWidth/2, currentBitmapHeight/2, false);

                photoNameList.add(trapPlanName);

                photoArray.add(rotatedCameraBitmap);
                adapterPlan.notifyDataSetChanged();

                // Deletes the temporary capture file once its bitmap is held in memory.
                this.getContentResolver().delete(photoURI, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the target file, then starts the camera with that file's content URI as
     * EXTRA_OUTPUT, so the full-size image is written there.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;

        // If the file cannot be created, photoFile stays null, the camera is not started and no
        // message is shown.
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
        }

        // Continue only if the File was successfully created
        if (photoFile != null) {
            // FileProvider turns the app-specific file into a content URI that the camera app can
            // write to. The authority must match a provider declared for this app, or
            // getUriForFile throws IllegalArgumentException.
            photoURI = FileProvider.getUriForFile(this,"com.example.android.fileprovider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Creates an empty, uniquely named .jpg file in the app's external pictures directory and
     * returns it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a generated number between the prefix and the suffix, so two
        // captures in the same second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns its path, or null if any exception is
     * thrown.
     */
    public String saveBitmap(Bitmap bitmap, String name)  {
        try {
            // The name is appended directly to the files-directory path with no separator added,
            // so a name of "/plan.jpg" places the file inside that directory.
            String localPath = getFilesDir() + name;
            FileOutputStream fileOutputStream = new FileOutputStream(localPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            return localPath;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
