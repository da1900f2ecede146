/*
 * Shows one customer's details and task list, and lets the user add floor plans for that customer
 * by drawing one, taking a photo, or picking an image or a single-page PDF. On creation it reads
 * the customer ID from the host activity's intent and looks up the customer and tasks in lists
 * held in globals. It also starts two one-shot database reads that fill globals with the
 * customer's traps and actions, then requests the customer's plan images. Each add-plan path first
 * asks for a plan name, checks it and stores it in a field, then either uploads at once (drawing)
 * or starts a picker or the camera whose result comes back in onActivityResult. Every upload that
 * does not throw appends the name to the customer's plan list and writes the customer back. After
 * half a second it finishes and restarts the host activity so the screen reloads.
 */
package com.melrerix.wabeandroid.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.MainActivity;
import com.melrerix.wabeandroid.MeetingActivity;
import com.melrerix.wabeandroid.QrActivity;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.adapter.taskAdapter;
import com.melrerix.wabeandroid.customviews.DrawPlanView;
import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.task;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapInfo;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.dataService.taskDataService;
import com.melrerix.wabeandroid.helper.globals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 */
public class CustomerFragment extends Fragment implements taskAdapter.ItemClickListener {
    /**
     * Request code for the camera intent started in dispatchTakePictureIntent. onActivityResult
     * matches it to run the photo branch, and it must differ from PICK_FILE (100) so the two
     * result branches never both run.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code passed with the camera permission request. The request is made through
     * getActivity(), so the grant result is delivered to the host activity.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Request code for file picks. onActivityResult tells images and PDFs apart by the returned
     * content's MIME type, not by this code.
     */
    private static final int PICK_FILE = 100;

    /**
     * Plan name that passed one of the name dialogs, stored before the drawing dialog, picker or
     * camera opens. The upload that follows, possibly in onActivityResult, adds ".jpg" for the
     * stored file name and adds the bare name to the customer's plan names. It is a plain field,
     * so it lasts only as long as this fragment instance.
     */
    private String trapPlanNameCustomer = "";

    /**
     * Shown while traps and actions load. The success of the actions read dismisses it, and so
     * does the failure of either read.
     */
    private ProgressDialog progressDialog;

    /**
     * Content URI returned by the image or PDF picker, read in the PICK_FILE branch of
     * onActivityResult.
     */
    Uri imageUriStore;
    /**
     * Content URI of the temporary file the camera writes its photo into. It is set before the
     * camera intent starts, then read back and deleted when the capture result arrives.
     */
    Uri photoURI;

    /**
     * Customer looked up in globals.currentCustomerList in onCreateView. The text fields and the
     * trap-plan download read from it, and every upload path changes its plan-name list and writes
     * it back.
     */
    customer currentCustomer;

    static taskAdapter adapterTask;
    /**
     * Replaced by the "CustomerID" extra when the host activity's intent has extras. It names the
     * database child under "traps" and "actions", the customer for uploads, and the customer
     * passed to the meeting screen.
     */
    String customerID = "loading fail";

    /**
     * Matches any one character outside A–Z, a–z, digits, whitespace, the German umlauts, ß, '.',
     * ',', '_' and '-'. A plan name is accepted only when find() returns false, so "Hall 2-B"
     * passes and "Hall/2" is rejected because of the '/'.
     */
    Pattern pattern = Pattern.compile("[^A-Za-z0-9\\säöüÄÜÖ.ß,_-]");

    /**
     * Tasks of this customer shown in the recycler view. It stays empty when
     * globals.currentTaskList is null or empty.
     */
    ArrayList<task> customerTasks;

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    public CustomerFragment() {
        // Required empty public constructor
    }

    String currentPhotoPath;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CustomerFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static CustomerFragment newInstance(String param1, String param2) {
        // The arguments go in a Bundle via setArguments, so they are restored if the framework
        // recreates the fragment; onCreate reads them back.
        CustomerFragment fragment = new CustomerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There are no arguments when the fragment is built with the no-arg constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds the whole screen in one pass. It inflates the layout, reads the customer ID, wires
     * the four plan and trap buttons plus the meeting button, looks up customer and tasks in
     * globals, starts the two asynchronous database reads, fills the text fields and attaches the
     * task adapter. The customer ID must be set before the database references are built, since
     * their paths use it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_customer, container, false);

        TextView customerAddress = v.findViewById(R.id.customer_customerAddress);
        TextView customerName = v.findViewById(R.id.customer_customerName);
        TextView customerIdText = v.findViewById(R.id.customer_customerID);
        TextView customerLastMaintenance = v.findViewById(R.id.customer_customerLastMaintenance);
        TextView customerMaintenanceInterval = v.findViewById(R.id.customer_customerMaintenanceInterval);

        Button scanTrapButton = v.findViewById(R.id.button_scan_trap);
        Button addPlanFotoButton = v.findViewById(R.id.button_add_plan_foto_customerFragment);
        Button addPlanFromStoreButton = v.findViewById(R.id.button_add_plan_from_store_customerFragment);
        Button drawPlanButton = v.findViewById(R.id.button_draw_plan_cusfragment);

        // Get the Intent that started this activity and extract the customer ID
        Intent customer_intent = getActivity().getIntent();
        // The ID comes from the host activity's intent, not from this fragment's arguments.
        // getExtras returns null when the intent carries no extras, which leaves the default ID in
        // place.
        Bundle extras = customer_intent.getExtras();
        if (extras != null) {
            this.customerID = extras.getString("CustomerID");
        }

        Button startMeeting = v.findViewById(R.id.button_start_meeting);
        startMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trap read below sets globals.trapPlanIsLoaded to false, so this press opens
                // the meeting screen only once that flag is true again; otherwise it just shows a
                // toast.
                if (globals.trapPlanIsLoaded) {
                    Intent intent = new Intent(getActivity(), MeetingActivity.class);
                    intent.putExtra("CustomerID", customerID);
                    startActivity(intent);
                } else
                    Toast.makeText(getActivity(), R.string.trapPlansMustLoadFirst, Toast.LENGTH_SHORT).show();
            }
        });

        scanTrapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR scanner needs the trap, decoy and customer lists in globals. If any of
                // the three is still null, only a toast is shown.
                if (globals.currentTrapList == null || globals.currentDecoyList == null || globals.currentCustomerList == null) {
                    Toast.makeText(getActivity(), R.string.dataMustLoadFirst, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), QrActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Drawing a plan takes two dialogs. A small one asks for the plan name and checks it, then
        // a full-screen one holds the DrawPlanView with size, color, mode, clear, OK and cancel
        // controls.
        drawPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                LinearLayout ll = new LinearLayout(getActivity());
                ll.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // setMargins takes raw pixel values, not dp.
                lpLeft.setMargins(25, 20, 25, 7);

                final EditText trapPlanNameInput = new EditText(getActivity());
                trapPlanNameInput.setInputType(InputType.TYPE_CLASS_TEXT); //TODO: anpassen
                trapPlanNameInput.setGravity(Gravity.CENTER);
                trapPlanNameInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                TextView tv = new TextView(getActivity());
                tv.setText(R.string.floorPlanDesignation);
                tv.setTextSize(18);

                ll.addView(tv, lpLeft);
                ll.addView(trapPlanNameInput, lpLeft);
                builder.setView(ll);

                builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One-element array so the anonymous Clear listener can flip eraser mode.
                        // A fresh false value is made each time a name is confirmed, so each
                        // drawing dialog starts outside eraser mode.
                        final boolean[] delete = {false};
                        // The checks run in order: empty name, then a name already in
                        // globals.trapPlanNames, then a disallowed character. A null name list
                        // also ends with the already-exists toast, and each failure shows its own
                        // toast and opens nothing.
                        if (!trapPlanNameInput.getText().toString().isEmpty()) {
                            if (globals.trapPlanNames != null && !globals.trapPlanNames.contains(trapPlanNameInput.getText().toString())) {
                                if (!pattern.matcher(trapPlanNameInput.getText().toString()).find()) {
                                    trapPlanNameCustomer = trapPlanNameInput.getText().toString();
                                    // Last chosen stroke width, kept so that leaving eraser mode
                                    // can restore it. It starts at 4, the smallest value the size
                                    // picker offers.
                                    final int[] currentStroke = {4};
                                    // It must match the initial color given to drawPlanView so
                                    // the eraser toggle can restore it.
                                    final int[] currentColor = {Color.BLACK}; //TODO: prüfen
                                    // The full-screen theme gives the drawing view the whole
                                    // screen instead of a small dialog window.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);

                                    LinearLayout ll = new LinearLayout(getActivity());
                                    ll.setOrientation(LinearLayout.VERTICAL);
                                    LinearLayout layout2 = new LinearLayout(getActivity());
                                    layout2.setOrientation(LinearLayout.HORIZONTAL);

                                    LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    );
                                    lpLeft.setMargins(25, 20, 25, 7);

                                    LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // Weight 1 on each of the three controls in the horizontal row
                                    // splits its width equally among them.
                                    lpRight.weight = 1f;

                                    lpRight.setMargins(5, 5, 5, 5);

                                    final DrawPlanView drawPlanView = new DrawPlanView(getActivity());
                                    drawPlanView.setSigColor(Color.BLACK);

                                    final TextView sizeTxt = new TextView(getActivity());
                                    sizeTxt.setText(R.string.paintSize);
                                    sizeTxt.setTextSize(16);
                                    sizeTxt.setLayoutParams(lpRight);
                                    sizeTxt.setGravity(4);

                                    final TextView colorChoose = new TextView(getActivity());
                                    colorChoose.setText(R.string.paintColor);
                                    colorChoose.setTextSize(16);
                                    colorChoose.setLayoutParams(lpRight);
                                    colorChoose.setGravity(4);

                                    // Toggles the view between its two draw modes. The label
                                    // follows getDrawMode(): the auto label when it returns 1, the
                                    // free label otherwise.
                                    final Button drawMode = new Button(getActivity());
                                    drawMode.setText(R.string.paintModeFree);
                                    drawMode.setLayoutParams(lpRight);
                                    drawMode.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            drawPlanView.toggleDrawMode();
                                            if(drawPlanView.getDrawMode()==1){
                                                drawMode.setText(R.string.paintModeAuto);
                                            }else{
                                                drawMode.setText(R.string.paintModeFree);
                                            }
                                        }
                                    });

                                    layout2.addView(sizeTxt);
                                    layout2.addView(colorChoose);
                                    layout2.addView(drawMode);

                                    // The control row sits above the drawing view in the vertical
                                    // layout.
                                    ll.addView(layout2, lpLeft);
                                    ll.addView(drawPlanView, lpLeft);
                                    builder.setView(ll);

                                    // The null listeners only create the buttons. getButton
                                    // returns them only after show(), so their real listeners are
                                    // set afterwards. Listeners set on the buttons themselves stop
                                    // a press from dismissing the dialog by itself, which lets
                                    // Clear toggle without closing it.
                                    builder.setPositiveButton(R.string.okV2, null);
                                    builder.setNeutralButton(R.string.clear, null);
                                    builder.setNegativeButton(R.string.cancel, null);

                                    final AlertDialog alertDialog = builder.create();
                                    alertDialog.show();

                                    final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    final Button buttonNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                    // A red background marks Clear as off; the Clear listener
                                    // swaps it to green and back as eraser mode toggles.
                                    buttonNeutral.setBackgroundColor(Color.RED);
                                    buttonNeutral.setTextColor(Color.BLACK);

                                    sizeTxt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                            builder.setTitle(R.string.selectCharSize);

                                            // Each entry is parsed back to an int when chosen, so
                                            // every entry must stay a plain integer.
                                            final ArrayList<String> characterSize = new ArrayList<>();

                                            characterSize.add("4");
                                            characterSize.add("6");
                                            characterSize.add("8");
                                            characterSize.add("10");
                                            characterSize.add("12");
                                            characterSize.add("14");


                                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_multichoice, characterSize);


                                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            // setAdapter closes the dialog as soon as a row is
                                            // tapped, and which is that row's index into
                                            // characterSize. For example, which = 2 gives "8": the
                                            // view's stroke becomes 8, the label becomes the size
                                            // text plus " 8", and currentStroke keeps 8 for a
                                            // later restore.
                                            builder.setAdapter(
                                                    arrayAdapter,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            drawPlanView.setSTROKE_WIDTH(Integer.parseInt(characterSize.get(which)));
                                                            sizeTxt.setText(getString(R.string.size) + " " + characterSize.get(which));
                                                            currentStroke[0] = Integer.parseInt(characterSize.get(which));

                                                        }
                                                    });
                                            builder.show();

                                        }
                                    });

                                    colorChoose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                            builder.setTitle(R.string.selectPaintColor);

                                            // The order of these names must stay aligned with the
                                            // colors array below, because the tapped index selects
                                            // from both.
                                            final ArrayList<String> characterColor = new ArrayList<>();

                                            characterColor.add(getString(R.string.DELETE));
                                            characterColor.add(getString(R.string.blue));
                                            characterColor.add(getString(R.string.black));
                                            characterColor.add(getString(R.string.green));
                                            characterColor.add(getString(R.string.yellow));
                                            characterColor.add(getString(R.string.red));
                                            characterColor.add(getString(R.string.magenta));
                                            characterColor.add(getString(R.string.gray));

                                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_multichoice, characterColor);


                                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            // Index 0, paired with the delete label, is white,
                                            // which paints over lines the same way eraser mode
                                            // does.
                                            final int[] colors = new int[]
                                                    {
                                                            Color.WHITE,
                                                            Color.BLUE,
                                                            Color.BLACK,
                                                            Color.GREEN,
                                                            Color.YELLOW,
                                                            Color.RED,
                                                            Color.MAGENTA,
                                                            Color.GRAY
                                                    };
                                            builder.setAdapter(
                                                    arrayAdapter,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            // For example, which = 1 picks the blue label and
                                                            // Color.BLUE. currentColor keeps it, so leaving
                                                            // eraser mode goes back to blue.
                                                            drawPlanView.setDrawColor(colors[which]);

                                                            colorChoose.setText(characterColor.get(which) + " ▼");
                                                            currentColor[0] = colors[which];

                                                        }
                                                    });
                                            builder.show();
                                        }
                                    });

                                    negativeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // cancel() closes the dialog without uploading
                                            // anything. The typed name stays in
                                            // trapPlanNameCustomer until the next name dialog
                                            // overwrites it.
                                            alertDialog.cancel();
                                        }
                                    });

                                    buttonNeutral.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Entering eraser mode paints white at width 40 and
                                            // disables the mode, color and size controls, so the
                                            // saved color and stroke cannot change meanwhile.
                                            // Leaving it restores currentColor and currentStroke.
                                            // For example, with stroke 8 chosen, turning it on
                                            // gives 40 and turning it off gives 8 again.
                                            delete[0] = !delete[0];
                                            if (delete[0]) {
                                                    drawPlanView.setDrawColor(Color.WHITE);
                                                    drawPlanView.setSTROKE_WIDTH(40);
                                                    buttonNeutral.setText(R.string.edit);
                                                    buttonNeutral.setBackgroundColor(Color.GREEN);
                                                    drawMode.setEnabled(false);
                                                    colorChoose.setEnabled(false);
                                                    sizeTxt.setEnabled(false);
                                                } else {
                                                    drawPlanView.setDrawColor(currentColor[0]);
                                                    drawPlanView.setSTROKE_WIDTH(currentStroke[0]);
                                                    buttonNeutral.setText(R.string.clear);
                                                    buttonNeutral.setBackgroundColor(Color.RED);
                                                    drawMode.setEnabled(true);
                                                    colorChoose.setEnabled(true);
                                                    sizeTxt.setEnabled(true);
                                            }
                                        }
                                    });

                                    positiveButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // The bitmap is taken from the view as it stands when
                                            // OK is pressed, white eraser strokes included.
                                            Bitmap bitmap = drawPlanView.getImage();

                                            //upload
                                            try {
                                                customerDataService service = new customerDataService();
                                                // The file name is the plan name plus ".jpg": for
                                                // the name "Hall 2" the upload is named "Hall
                                                // 2.jpg", while "Hall 2" is what goes into the
                                                // customer's plan names.
                                                service.uploadPlanImage(customerID, bitmap, trapPlanNameCustomer+".jpg", getActivity(), globals.currentUser.getFullName());

                                                // A customer without a plan list gets a new
                                                // one-element list; otherwise the name is added
                                                // through updateTrapPlanNames. The customer is then
                                                // written back so the stored record lists the new
                                                // plan.
                                                if (currentCustomer.getTrapPlanNames() == null) {
                                                    ArrayList<String> trapPlanNamesList = new ArrayList<>();
                                                    trapPlanNamesList.add(trapPlanNameCustomer);
                                                    currentCustomer.setTrapPlanNames(trapPlanNamesList);
                                                } else {
                                                    currentCustomer.updateTrapPlanNames(trapPlanNameCustomer);
                                                }

                                                service.writeCustomer(currentCustomer);

                                                // After 500 ms the host activity is finished and
                                                // started again with its own intent. That builds a
                                                // new fragment, which reloads the customer, traps
                                                // and plans. The Handler is created on the UI
                                                // thread, so the Runnable runs there.
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getActivity(), R.string.sketchSaved, Toast.LENGTH_LONG).show();
                                                        getActivity().finish();
                                                        startActivity(getActivity().getIntent());
                                                    }
                                                }, 500);
                                            } catch (Exception e) {
                                                // Any exception from the upload or the customer
                                                // write lands here, and the dialog is still
                                                // cancelled below.
                                                Toast.makeText(getActivity(), R.string.sketchCannotSaved, Toast.LENGTH_LONG).show();
                                            }
                                            // Runs after both success and failure. On success the
                                            // delayed restart still follows.
                                            alertDialog.cancel();
                                        }
                                    });
                                } else {
                                    Toast.makeText(getActivity(), R.string.noSpecialCharacters, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.nameAlreadyExists, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.inputCannotEmpty, Toast.LENGTH_LONG).show();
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

        // Picking a plan from storage uses one name dialog with three buttons: positive opens the
        // gallery image picker, neutral cancels, and negative opens the PDF picker.
        addPlanFromStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                LinearLayout ll = new LinearLayout(getActivity());
                ll.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lpLeft.setMargins(25, 20, 25, 7);

                final EditText trapPlanNameInput = new EditText(getActivity());
                trapPlanNameInput.setInputType(InputType.TYPE_CLASS_TEXT); //TODO: anpassen
                trapPlanNameInput.setGravity(Gravity.CENTER);
                trapPlanNameInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                TextView tv = new TextView(getActivity());
                tv.setText(R.string.floorPlanDesignation);
                tv.setTextSize(18);

                ll.addView(tv, lpLeft);
                ll.addView(trapPlanNameInput, lpLeft);
                builder.setView(ll);

                // positive Button ist Foto
                builder.setPositiveButton("Image", new DialogInterface.OnClickListener() {
                    // Same three name checks as the drawing dialog. Only a name that passes all of
                    // them is kept and the gallery picker started.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // anschauen, was der Nutzer eingegeben hat. erstmal nur name angeben und dann weiter schreiten
                        if (!trapPlanNameInput.getText().toString().isEmpty()) {
                            if (globals.trapPlanNames != null && !globals.trapPlanNames.contains(trapPlanNameInput.getText().toString())) {
                                if (!pattern.matcher(trapPlanNameInput.getText().toString()).find()) {
                                    trapPlanNameCustomer = trapPlanNameInput.getText().toString();

                                    // Lists the images of the shared media storage. Both this
                                    // picker and the PDF picker use PICK_FILE.
                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, PICK_FILE);
                                } else {
                                    Toast.makeText(getActivity(), R.string.noSpecialCharacters, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.nameAlreadyExists, Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), R.string.inputCannotEmpty, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // neutral Button ist abbrechen
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // PDF
                builder.setNegativeButton("PDF       ", new DialogInterface.OnClickListener() {
                    // Same name checks again, ending in the PDF picker instead of the gallery.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // anschauen, was der Nutzer eingegeben hat. erstmal nur name angeben und dann weiter schreiten
                        if (!trapPlanNameInput.getText().toString().isEmpty()) {
                            if (globals.trapPlanNames != null && !globals.trapPlanNames.contains(trapPlanNameInput.getText().toString())) {
                                if (!pattern.matcher(trapPlanNameInput.getText().toString()).find()) {
                                    trapPlanNameCustomer = trapPlanNameInput.getText().toString();

                                    // ACTION_GET_CONTENT with the PDF MIME type lets the user pick
                                    // from any document source. CATEGORY_OPENABLE limits results
                                    // to content that openFileDescriptor can open, which the PDF
                                    // branch of onActivityResult uses.
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("application/pdf");
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                                    startActivityForResult(intent, PICK_FILE);
                                } else {
                                    Toast.makeText(getActivity(), R.string.noSpecialCharacters, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.nameAlreadyExists, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.inputCannotEmpty, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.show();
            }
        });

        // Taking a plan photo asks for the name first and needs the camera permission before the
        // camera is started.
        addPlanFotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                LinearLayout ll = new LinearLayout(getActivity());
                ll.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lpLeft.setMargins(25, 20, 25, 7);

                final EditText trapPlanNameInput = new EditText(getActivity());
                trapPlanNameInput.setInputType(InputType.TYPE_CLASS_TEXT); //TODO: anpassen
                trapPlanNameInput.setGravity(Gravity.CENTER);
                trapPlanNameInput.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.background, null));

                TextView tv = new TextView(getActivity());
                tv.setText(R.string.floorPlanDesignation);
                tv.setTextSize(18);

                ll.addView(tv, lpLeft);
                ll.addView(trapPlanNameInput, lpLeft);
                builder.setView(ll);

                builder.setPositiveButton(R.string.okV2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // anschauen, was der Nutzer eingegeben hat. erstmal nur name angeben und dann weiter schreiten
                        if (!trapPlanNameInput.getText().toString().isEmpty()) {
                            if (globals.trapPlanNames != null && !globals.trapPlanNames.contains(trapPlanNameInput.getText().toString())) {
                                if (!pattern.matcher(trapPlanNameInput.getText().toString()).find()) {
                                    trapPlanNameCustomer = trapPlanNameInput.getText().toString();

                                    // With the permission granted the camera starts at once.
                                    // Otherwise only the permission request is made and this press
                                    // ends there.
                                    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) ==
                                            PackageManager.PERMISSION_GRANTED) {
                                        dispatchTakePictureIntent();
                                    } else ActivityCompat.requestPermissions(getActivity(), new String[]
                                            {android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                                } else {
                                    Toast.makeText(getActivity(), R.string.noSpecialCharacters, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.nameAlreadyExists, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.inputCannotEmpty, Toast.LENGTH_LONG).show();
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

        // Load the data
        // Customers
        final customerDataService customer_service = new customerDataService();
        // Looked up synchronously in the cached customer list in globals. The code below uses the
        // result directly, so this screen relies on the ID being in that list.
        currentCustomer = customer_service.LoadFullCustomer(this.customerID, globals.currentCustomerList);

        // Tasks
        customerTasks = new ArrayList<>();
        // The task list is filtered for this customer only when globals holds tasks; otherwise the
        // empty list made above goes to the adapter.
        taskDataService task_service = new taskDataService();
        if (globals.currentTaskList != null && !globals.currentTaskList.isEmpty()) {
            customerTasks = task_service.LoadCustomerTask(currentCustomer, globals.currentTaskList);
        }

        // Loading Progress dialog
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.pleaseWait),
                getString(R.string.trapsLoading));

        // Traps
        FirebaseDatabase database = globals.currentDatabase;
        // The customer's traps live under "traps/<customerID>". addListenerForSingleValueEvent
        // reads that node once and does not keep listening for changes.
        DatabaseReference myRef = database.getReference("traps");
        DatabaseReference customerRef = myRef.child(customerID);

        // Event listener for anything inside the traps
        customerRef.addListenerForSingleValueEvent(new ValueEventListener() {
            // Runs on the main thread when the trap node arrives. It replaces the global trap
            // list, rebuilds the comparison list and starts the plan download, but leaves the
            // progress dialog to the actions read.
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Get all the traps
                ArrayList<trap> trapList = new ArrayList<>();

                // Each child of the customer's trap node is one trap, mapped onto the trap class
                // by the database client. A customer with no traps yields an empty list.
                for (DataSnapshot postsnapshot : snapshot.getChildren()) {
                    trap t = postsnapshot.getValue(trap.class);
                    trapList.add(t);
                }

                // now set the new info of the customer to the global one
                globals.currentTrapList = trapList;

                // Originally: Make a list with the basics for trapinfo to compare
                globals.originalCusTrapInfo = new ArrayList<>();

                // Anschauen, ob es bereits fallen gibt. wenn ja, werden die gefüllt
                if (!trapList.isEmpty()) {

                    // Each entry pairs a trap ID with its decoy's name and type joined by one
                    // space, so a decoy named "Box" of type "A" gives "Box A".
                    for (int i = 0; i < trapList.size(); i++) {
                        String trapID = trapList.get(i).getID();
                        String decoyNameType = trapList.get(i).getDecoy().getName() + " " + trapList.get(i).getDecoy().getType();

                        globals.originalCusTrapInfo.add(
                                new trapInfo(
                                        trapID,
                                        decoyNameType));
                    }
                }
                // The flag goes false before the plan download starts, so from here on the meeting
                // button is blocked until the flag is true again.
                globals.trapPlanIsLoaded = false;

                // Download the customer floorplans here
                customer_service.downloadPlanImageSuffix(customerID, currentCustomer.getTrapPlanNames(), CustomerFragment.this.getActivity());
            }

            // A failed trap read closes the progress dialog, shows an error and opens the main
            // screen.
            @Override
            public void onCancelled(DatabaseError firebaseError) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });

        // Actions
        DatabaseReference actionRef = database.getReference("actions").child(customerID);
        // Actions are read once from "actions/<customerID>" in the same way. Its success is what
        // dismisses the progress dialog, so the dialog can close before the trap read has
        // finished.
        actionRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Get all the actions
                ArrayList<action> actionList = new ArrayList<>();
                for (DataSnapshot postsnapshot : snapshot.getChildren()) {
                    action ac = postsnapshot.getValue(action.class);
                    actionList.add(ac);
                }
                // now set the new info of the customer to the global one
                globals.currentActionLists = actionList;

                // Also reached when the customer has no actions, since an empty node still calls
                // onDataChange, just with no children.
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });

        // Fill the data into the textfields
        String date_of_due = getString(R.string.noDateAvailable);
        // Without a last maintenance date the field shows the no-date text. Otherwise the date
        // appears as two-digit day, two-digit month and four-digit year, separated by slashes.
        if (currentCustomer.getLastMaintenance() != null) {
            Date date_of = currentCustomer.getLastMaintenance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            date_of_due = simpleDateFormat.format(date_of);
        }

        customerAddress.setText(currentCustomer.getAddress().getFullAddressString());
        customerName.setText(currentCustomer.getName());
        customerIdText.setText(currentCustomer.getId());
        customerLastMaintenance.setText(date_of_due);
        customerMaintenanceInterval.setText(currentCustomer.getMaintenanceInterval());

        // Get the task list and visualize it
        RecyclerView recyclerView = v.findViewById(R.id.recyclerViewCustomer_tasks);
        // The adapter holds the customerTasks list built above, and taps come back to onItemClick
        // through the listener set here.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapterTask = new taskAdapter(getActivity(), customerTasks);
        adapterTask.setClickListener(this);
        recyclerView.setAdapter(adapterTask);

        return v;
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /*Foto*/
    private void dispatchTakePictureIntent() {
        // Creates the target file first and gives the camera a content URI for it in EXTRA_OUTPUT,
        // so the camera writes the full-size picture there instead of returning a thumbnail.
        // onActivityResult reads the picture back through photoURI.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create the File where the photo should go
        File photoFile = null;
        // If the file cannot be created, the exception is swallowed and photoFile stays null. No
        // camera is started and no message is shown.
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The authority string must match a FileProvider configured for the app; otherwise
            // getUriForFile throws IllegalArgumentException.
            photoURI = FileProvider.getUriForFile(getActivity(),
                    "com.example.android.fileprovider",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile inserts generated characters between the prefix and ".jpg", so two photos
        // taken within the same second still get separate files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file path
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Returns a new bitmap turned by angle degrees, with its bounds recomputed by createBitmap.
     * For 90 degrees, a 4000×3000 source gives a 3000×4000 result. The true flag filters the
     * resampled pixels.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Has two separate branches: picked files under PICK_FILE and camera photos under
     * REQUEST_IMAGE_CAPTURE. A result other than RESULT_OK, such as the user backing out, does
     * nothing in either.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_FILE) {
                // The picker's data URI. Its MIME type decides below whether it is handled as a
                // PDF or as a JPEG.
                imageUriStore = intent.getData();
                ContentResolver cR = getActivity().getContentResolver();

                String type = cR.getType(imageUriStore);
                // Takes the subtype after the last slash and compares it upper-cased with
                // Locale.ROOT. "application/pdf" gives "PDF" and "image/jpeg" gives "JPEG", while
                // "image/png" gives "PNG", which falls through to the unsupported-format toast.
                String format = type.substring(type.lastIndexOf("/") + 1);

                // Drop the file if it's not the right format
                if (format.toUpperCase(Locale.ROOT).equals("PDF")) {

                    // Opening the descriptor or the renderer can fail. Each failure shows the
                    // load-error toast and returns before anything is uploaded.
                    ParcelFileDescriptor parcelFileDescriptor = null;
                    try {
                        parcelFileDescriptor =
                                getActivity().getContentResolver().openFileDescriptor(imageUriStore, "r");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.pdfCouldNotLoaded, Toast.LENGTH_LONG).show();
                        return;
                    }
                    PdfRenderer renderer = null;
                    try {
                        renderer = new PdfRenderer(parcelFileDescriptor);
                    } catch (IOException | SecurityException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.pdfCouldNotLoaded, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Bitmap bitmap = null;
                    PdfRenderer.Page page = null;
                    // Only a one-page PDF becomes a plan. With more pages, a page-count toast is
                    // shown, the renderer is closed and bitmap stays null, which then also brings
                    // up the load-error toast further down.
                    final int pageCount = renderer.getPageCount();

                    if (pageCount==1) {
                        for (int i = 0; i < pageCount; i++) {
                            page = renderer.openPage(i);
                            int infoWidth = page.getWidth();
                            int infoHeight = page.getHeight();

                            bitmap =
                                    Bitmap.createBitmap(
                                            getResources().getDisplayMetrics().densityDpi * infoWidth / 72,
                                            getResources().getDisplayMetrics().densityDpi * infoHeight / 72,
                                            Bitmap.Config.ARGB_8888);
                            // A new ARGB_8888 bitmap starts transparent. Filling it white first
                            // makes the areas the page leaves blank come out white.
                            Canvas bg = new Canvas(bitmap);
                            bg.drawColor(Color.WHITE);
                            bg.drawBitmap(bitmap, 0, 0, null);
                            // With no clip and no transform, render scales the page to fill the
                            // whole bitmap. The page is closed before the renderer is closed.
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            page.close();
                        }
                    }else {
                        Toast.makeText(getActivity(), R.string.pdfMoreThanOnePage, Toast.LENGTH_LONG).show();
                        renderer.close();
                        bitmap = null;
                    }
                    // The renderer was already closed in the multi-page branch, so here it is
                    // closed only for the one-page case.
                    if (pageCount==1){
                        renderer.close();
                    }

                    if(bitmap!=null) {
                        try {
                            customerDataService service = new customerDataService();
                            // The upload, plan-list update, customer write and delayed restart
                            // follow the same steps as for a drawn plan; only the messages differ.
                            service.uploadPlanImage(customerID, bitmap, trapPlanNameCustomer + ".jpg", getActivity(), globals.currentUser.getFullName());

                            if (currentCustomer.getTrapPlanNames() == null) {
                                ArrayList<String> trapPlanNamesList = new ArrayList<>();
                                trapPlanNamesList.add(trapPlanNameCustomer);
                                currentCustomer.setTrapPlanNames(trapPlanNamesList);
                            } else {
                                currentCustomer.updateTrapPlanNames(trapPlanNameCustomer);
                            }

                            service.writeCustomer(currentCustomer);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.pdfSaved, Toast.LENGTH_LONG).show();
                                    getActivity().finish();
                                    startActivity(getActivity().getIntent());
                                }
                            }, 500);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.pdfCouldNotSaved, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getActivity(), R.string.pdfCouldNotLoaded, Toast.LENGTH_LONG).show();
                    }
                } else if (format.toUpperCase(Locale.ROOT).equals("JPG") || format.toUpperCase(Locale.ROOT).equals("JPEG")) {
                    // Only the JPG and JPEG subtypes are uploaded as picked images. getBitmap
                    // decodes the whole picture at full size.
                    try {
                        // Load from gallery
                        Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUriStore);
                        //Save to fb

                        try {
                            customerDataService service = new customerDataService();
                            // A picked image is uploaded as decoded, without the rotation and
                            // halving applied to camera photos.
                            service.uploadPlanImage(customerID, imageBitmap, trapPlanNameCustomer+".jpg", getActivity(), globals.currentUser.getFullName());

                            if (currentCustomer.getTrapPlanNames() == null) {
                                ArrayList<String> trapPlanNamesList = new ArrayList<>();
                                trapPlanNamesList.add(trapPlanNameCustomer);
                                currentCustomer.setTrapPlanNames(trapPlanNamesList);
                            } else {
                                currentCustomer.updateTrapPlanNames(trapPlanNameCustomer);
                            }

                            service.writeCustomer(currentCustomer);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.photoSaved, Toast.LENGTH_LONG).show();
                                    getActivity().finish();
                                    startActivity(getActivity().getIntent());
                                }
                            }, 500);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.photoCouldNotSaved, Toast.LENGTH_LONG).show();
                        }
                    } catch (IOException e) {
                        Toast.makeText(getActivity(), R.string.couldNotLoadPhoto, Toast.LENGTH_LONG).show();
                    }

                } else {
                    // The message joins the format text, the upper-cased subtype and the
                    // unsupported text, for example with "PNG" between them.
                    Toast.makeText(getActivity(), getString(R.string.fileFormat) + format.toUpperCase(Locale.ROOT) +
                            getString(R.string.fileFormatNotSupported), Toast.LENGTH_LONG).show();
                }
            }
        }

        //Foto
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            // A failure to load the photo is only printed to the log: nothing is uploaded and the
            // temporary photo is not deleted.
            try {
                // Image is still rotated
                Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoURI);
                // Fix rotation
                imageBitmap = RotateBitmap(imageBitmap, 90);

                // Both sides are halved with integer division after the rotation. A 3000×4000
                // rotated photo becomes 1500×2000, and an odd width of 3001 gives 1500. The false
                // flag skips filtering while scaling.
                Bitmap resizeBitmap = Bitmap.createScaledBitmap(imageBitmap,imageBitmap.getWidth()/2,imageBitmap.getHeight()/2,false);

                //Save to fb
                try {
                    customerDataService service = new customerDataService();
                    service.uploadPlanImage(customerID, resizeBitmap, trapPlanNameCustomer+".jpg", getActivity(), globals.currentUser.getFullName());

                    if (currentCustomer.getTrapPlanNames() == null) {
                        ArrayList<String> trapPlanNamesList = new ArrayList<>();
                        trapPlanNamesList.add(trapPlanNameCustomer);
                        currentCustomer.setTrapPlanNames(trapPlanNamesList);
                    } else {
                        currentCustomer.updateTrapPlanNames(trapPlanNameCustomer);
                    }

                    service.writeCustomer(currentCustomer);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.photoSaved, Toast.LENGTH_LONG).show();
                            getActivity().finish();
                            startActivity(getActivity().getIntent());
                        }
                    }, 500);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.photoCouldNotSaved, Toast.LENGTH_LONG).show();
                }

                // delete the original photo
                ContentResolver resolver = getActivity().getContentResolver();
                // Deleting through the resolver removes the temporary file behind photoURI. It
                // runs whether or not the upload above threw, because that exception is caught
                // inside.
                resolver.delete(photoURI, null, null);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
