/*
 * Runs the trap-monitoring screen of an active customer visit. It lists the customer's traps, lets
 * the user mark traps as done, and records each finished trap with a finish time. Traps come from
 * a local store keyed by customer ID plus "trapList", or from the global trap list when that store
 * is empty. The same "finish" click handler serves the list button, the ground-plan pin dialog and
 * the QR-scan dialog; it moves selected traps into removedTraps and writes the adapter's final
 * list back to the store. onCreateView must run before the public helpers, because they all use
 * the static adapter and customerTraps it builds.
 */
package com.melrerix.wabeandroid.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.melrerix.wabeandroid.ActiveMeetingActivity;
import com.melrerix.wabeandroid.AddTrapActivity;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.adapter.MonitoringAdapter;
import com.melrerix.wabeandroid.customviews.PinView;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.decoy;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapPin;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.dataService.trapDataService;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.helper.trapDB;
import com.melrerix.wabeandroid.helper.trapPlanHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MonitoringFragment extends Fragment implements MonitoringAdapter.ItemClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Request code sent with every camera permission request, both from the QR scanner's surface
     * callback and from a row click that wants to take a photo.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Request code for the photo-capture intent; onActivityResult handles a result only when it
     * carries this code and RESULT_OK.
     */
    private static final int CAMERA_REQUEST = 1888;

    /**
     * Filled from the factory arguments in onCreate; nothing else in this class reads them.
     */
    private String mParam1,mParam2;
    /**
     * Replaced by the "CustomerID" extra of the host activity's intent when extras exist.
     * Otherwise this default text stays and becomes the prefix of the local-store key and the
     * customer lookup key.
     */
    String customerID="loading fail";

    Bitmap photo;
    /**
     * Content URI of the file made for the current photo. It must outlive onItemClick, because
     * onActivityResult reads the image from it and then deletes it.
     */
    Uri photoURI;
    /**
     * ID of the trap whose row was clicked for a photo; onActivityResult matches it against the
     * IDs in the adapter's final list to attach the saved image.
     */
    String trapID;

    //instance
    private static MonitoringFragment  instance;
    /**
     * Full trap list built in onCreateView: stored traps, or the global fallback, plus the current
     * meeting trap. notifyAdapter rescans it, filterHTtraps replaces it, and dialogs look up traps
     * in it by ID.
     */
    ArrayList<trap> customerTraps;
    /**
     * Traps finished during this session, each added at most once. The reset dialog lists and
     * restores them, and the QR scanner uses membership here to report a trap as already
     * completed.
     */
    ArrayList<trap> removedTraps;
    /**
     * Static so anonymous listeners, the background save thread and the public helpers all reach
     * the one adapter; each onCreateView replaces it with a new instance.
     */
    static MonitoringAdapter adapterMonitoring;

    /**
     * Page of the ground plan being shown, used to index both globals.currentCustomerTrapPlanList
     * and globals.trapPlanNames. It is a field, so reopening the plan dialog starts on the last
     * page viewed.
     */
    int index = 0;
    /**
     * Set to true when a finish pass leaves no unselected traps; nothing in this class sets it
     * back to false.
     */
    Boolean monitoringFinish = false;
    /**
     * Traps from globals.currentTrapList whose QR code equals the last scanned value. The list is
     * searched only while empty and is cleared when the detail dialog closes or an "already
     * completed" notice is shown.
     */
    ArrayList<trap> QRlist = new ArrayList<>();
    /**
     * True when the scanned code matched a trap that is not in removedTraps, so a detail dialog
     * may open.
     */
    boolean trapFound = false;
    /**
     * True when the scanned code matched a trap already in removedTraps; it makes the scanner show
     * the "already completed" text instead of a dialog.
     */
    boolean qrTrapFinished = false;
    /**
     * Gate that lets only one detail dialog open while the detector keeps reporting the same code
     * frame after frame; it is reset on complete, back or cancel.
     */
    boolean qrFirstLoad = true;

    public MonitoringFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MonitoringFragment.
     */
    public static MonitoringFragment newInstance(String param1, String param2) {
        // Uses the no-argument constructor and passes the values through a Bundle, so the
        // framework can recreate the fragment with the same arguments after a configuration
        // change.
        MonitoringFragment fragment = new MonitoringFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        instance = this;
        // The customer ID comes from the host activity's launch intent, not from the fragment
        // arguments, so any fragment in that activity sees the same customer.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            customerID = bundle.getString("CustomerID");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_monitoring, container, false);

        RecyclerView recyclerViewActiveMeetingMonitoring = rootView.findViewById(R.id.recyclerView_activeMeeting_Monitoring);
        recyclerViewActiveMeetingMonitoring.setLayoutManager(new LinearLayoutManager(getActivity()));

        CheckBox checkBoxAllTraps = rootView.findViewById(R.id.checkBox_markAllTraps);
        Button resetTrapsButton = rootView.findViewById(R.id.button_activeMeeting_resetTraps);
        Button finsihTraps = rootView.findViewById(R.id.button_activeMeeting_Monitoring_finishTrap);
        Button addTrapButton = rootView.findViewById(R.id.floatingActionButton_activeMeeting_addTrap);
        SearchView searchView = rootView.findViewById(R.id.searchViewMonitoring);
        searchView.setQueryHint(getString(R.string.searchTrap));
        Button buttonShowPlan = rootView.findViewById(R.id.button_monitoring_showplan);
        ImageView qrCode = rootView.findViewById(R.id.button_qrCode_monitoring);

        customerDataService customerDataService = new customerDataService();

        //load customer data from cache
        customer customer = customerDataService.LoadFullCustomer(customerID,globals.currentCustomerList);
        //Get all current traps
        customerTraps = new ArrayList<>();
        removedTraps = new ArrayList<>();
        trapDataService trapDataService = new trapDataService();
        trapDB db = new trapDB(getActivity());
        String dbKey = customerID + "trapList";
        // The store hands back untyped objects deserialized as trap, so each one is cast into a
        // typed list before being merged.
        ArrayList<Object> customerTrapsListObject = db.getListObject(dbKey, trap.class);
        ArrayList<trap> customerTrapsList = new ArrayList<>();
        for (Object o : customerTrapsListObject) {
            customerTrapsList.add((trap) o);
        }
        customerTraps.addAll(customerTrapsList);

        // customerTraps was just created, so in practice only an empty store triggers the
        // fallback. Fallback traps start with decoy amount "0" and the placeholder text "----" for
        // the finding, so they have values before any input.
        if(customerTraps == null || customerTraps.size() == 0) {
            //use global trap list
            customerTraps = trapDataService.LoadCustomerTrap();
            for(trap trap : customerTraps){
                trap.setDecoyFra("0");
                trap.setBefall("----");
            }
        }
        // Any trap without a decoy gets a placeholder decoy named "Default" with a single family
        // "Default", so later code can read decoy fields without a null check.
        for (int i = 0; i < customerTraps.size(); i++) {
            if (customerTraps.get(i).getDecoy() == null) {
                List<String> decoyFamilies = new ArrayList<>();
                decoyFamilies.add("Default");
                customerTraps.get(i).setDecoy(new decoy("999", "Default", "Default", "nontox", decoyFamilies, "Default", "", ""));
            }
        }
        // The current meeting's trap is added only if an equal trap is not already in the list, so
        // it is not duplicated when the stored list already holds it.
        if(globals.currentTrapMeeting != null && !customerTraps.contains(globals.currentTrapMeeting)){
            customerTraps.add(globals.currentTrapMeeting);
        }

        // Orders by letters first, then by the number formed from all digits. For example "Box 2"
        // comes before "Box 10", and both come before "Falle 1" because "Box" sorts before
        // "Falle".
        customerTraps.sort(new NameSorter());

        // The fragment itself is the click listener, so tapping a row reaches onItemClick and
        // starts the photo flow.
        adapterMonitoring = new MonitoringAdapter(getActivity(), customerTraps);
        adapterMonitoring.setClickListener(this);
        recyclerViewActiveMeetingMonitoring.setAdapter(adapterMonitoring);

        addTrapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding traps is refused while the host activity reports finishing with its HT
                // mode; the cast requires the host to be an ActiveMeetingActivity.
                if(!((ActiveMeetingActivity)getActivity()).getFinishWithHT()){
                Intent intentAddTrapToolActivity = new Intent(getActivity(), AddTrapActivity.class);
                intentAddTrapToolActivity.putExtra("CustomerID",customerID);
                startActivity(intentAddTrapToolActivity);
            }else{
                Toast.makeText(getActivity(), R.string.notPossibleWithBD, Toast.LENGTH_SHORT).show();
            }}
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; the adapter is static and may be replaced, hence the
                // null check.
                if (adapterMonitoring != null) {
                    adapterMonitoring.filter(newText);
                }
                return true;
            }
        });

        buttonShowPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fullscreen theme so the plan image gets as much room as possible.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
                builder.setView(R.layout.add_trap_to_plan_dialog);
                builder.setNegativeButton(R.string.button_groundplan_back_dialog , new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    }});

                AlertDialog dialogShowPlan = builder.create();
                dialogShowPlan.show();

                // Minimum dialog height is 90% of the screen height, for example 2000 px gives
                // 1800 px, so the plan view does not collapse to its content size.
                int ScreenHeightDialog = (int)(getResources().getDisplayMetrics().heightPixels*0.90);

                LinearLayout layout = dialogShowPlan.findViewById(R.id.lila_plan_dialog);
                layout.setMinimumHeight(ScreenHeightDialog);

                LinearLayout layoutTrapTypeButtons = dialogShowPlan.findViewById(R.id.linearlayoutTrapTypeButtons);
                TextView groundplanName = dialogShowPlan.findViewById(R.id.textView_groundplan_name_dialog);
                Button buttonForward = dialogShowPlan.findViewById(R.id.button_groundplan_forward_dialog);
                Button buttonBackward = dialogShowPlan.findViewById(R.id.button_groundplan_back_dialog);

                PinView pinImageView = dialogShowPlan.findViewById(R.id.subSamplingView_addTrap_dialog);
                customerDataService customerDataService = new customerDataService();
                customer customer = customerDataService.LoadFullCustomer(customerID, globals.currentCustomerList);
                trapPlanHelper trapPlanHelper = new trapPlanHelper();
                trapDataService trapDataService = new trapDataService();

                //if there is no groundplan
                boolean noPlan = globals.currentCustomerTrapPlanList == null || globals.currentCustomerTrapPlanList.isEmpty() ||
                        customer.getTrapPlanNames() == null || customer.getTrapPlanNames().isEmpty();
                // Without a customer plan, a bundled default image is shown with pins for plan
                // name "0", and paging and type filtering are turned off.
                if(noPlan) {
                    pinImageView.setImage(ImageSource.resource(R.drawable.grundplan));
                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), adapterMonitoring.getTrapData(), "0"));
                    groundplanName.setText( R.string.noPlanAvailable);

                    layoutTrapTypeButtons.setVisibility(View.GONE);
                    buttonForward.setEnabled(false);
                    buttonBackward.setEnabled(false);
                }
                //Plan is available
                else {
                    // Shows the page at the saved index, together with its name and the pins of
                    // that plan.
                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), adapterMonitoring.getTrapData(), globals.trapPlanNames.get(index)));
                    groundplanName.setText(globals.trapPlanNames.get(index));

                    // Back is disabled on the first page and forward on the last. A single plan
                    // also disables forward, which the size check already covers when index is 0.
                    if (index == 0){
                        buttonBackward.setEnabled(false);
                    }
                    if (index == (globals.currentCustomerTrapPlanList.size() - 1)) {
                        buttonForward.setEnabled(false);
                    }
                    if (globals.trapPlanNames.size() == 1){
                        buttonForward.setEnabled(false);
                    }
                }

                //On Click
                final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {

                        // Before the image has loaded, source coordinates are not available, so
                        // the tap only shows a toast.
                        if (pinImageView.isReady()) {
                            // Converts the tap from screen pixels to image pixels, so hit testing
                            // works at any zoom or pan.
                            PointF sCoord = pinImageView.viewToSourceCoord(e.getX(), e.getY());
                            //check for hit on pins
                            ArrayList<trapPin> clickTest = new ArrayList<>();
                            clickTest.addAll(pinImageView.getTrapPinList());

                            // Each pin's hit box is its bitmap centred horizontally on sPin.x with
                            // its bottom edge on sPin.y. For example, a 40×60 pin at (500, 800)
                            // spans x 480–519 and y 740–799, so a tap at (490, 770) hits it. Every
                            // pin that contains the tap opens its own dialog.
                            for (int k = 0; k < clickTest.size(); k++) {
                                int x = (int) sCoord.x;
                                int y = (int) sCoord.y;

                                //Bitmap
                                int bWidth = clickTest.get(k).getPinBitmap().getWidth();
                                int bHeight = clickTest.get(k).getPinBitmap().getHeight();
                                // Extra margin, in image pixels, added on every side of the hit
                                // box; 0 means exactly the bitmap area.
                                int toleranz = 0;

                                //initial pin pos
                                int left = (int) clickTest.get(k).getsPin().x - (clickTest.get(k).getPinBitmap().getWidth() / 2);
                                int right = left + bWidth;
                                int bottom = (int) clickTest.get(k).getsPin().y;
                                int top = bottom - bHeight;

                                String trapID = clickTest.get(k).getTrapID();

                                if (x >= left - toleranz && x < right + toleranz) {
                                    if (y >= top - toleranz && y < bottom + toleranz) {

                                        // The dialog shows one trap in a list using the same
                                        // adapter type as the main screen, so marking and photo
                                        // taking work there too.
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                        alertDialog.setView(R.layout.monitoring_showplan);
                                        final ArrayList<trap> trapDialogPlan = new ArrayList<>();

                                        //Add current Trap
                                        trapDialogPlan.add(trapDataService.LoadFullTrap(trapID, customerTraps));
                                        // The null listeners are replaced in onShow. Buttons set
                                        // this way would otherwise always dismiss the dialog, and
                                        // the complete button must keep it open when the trap is
                                        // not marked.
                                        alertDialog.setPositiveButton(R.string.complete, null);
                                        alertDialog.setNeutralButton(R.string.button_groundplan_back_dialog, null);


                                        MonitoringAdapter adapterTrapOnPlan = new MonitoringAdapter(getActivity(), trapDialogPlan);
                                        adapterTrapOnPlan.setClickListener(MonitoringFragment.this);
                                        // Tells the single-trap adapter which plan page is shown.
                                        adapterTrapOnPlan.setIndex(index);

                                        AlertDialog alertDialog1 = alertDialog.create();

                                        alertDialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                                            @Override
                                            public void onShow(final DialogInterface dialog) {

                                                Button button = alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE);
                                                button.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        //check if trap is clicked to finish it
                                                        if (!trapDialogPlan.get(0).isSelected()) {
                                                            Toast.makeText(getActivity(), R.string.trapMustMarked, Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            // Copies the dialog's trap state into the main
                                                            // adapter, then runs the finish button's handler.
                                                            // The same partition, time stamp and store write
                                                            // used for the list therefore apply to this one
                                                            // trap.
                                                            adapterMonitoring.updateSingleTrap(trapDialogPlan.get(0));
                                                            finsihTraps.callOnClick();
                                                            adapterMonitoring.notifyDataSetChanged();

                                                            //refresh trapplan
                                                            if (noPlan) {
                                                                // Scale and centre are saved and restored around the
                                                                // pin update, so the view keeps the user's zoom and
                                                                // position while the finished trap's pin changes.
                                                                float scale = pinImageView.getScale();
                                                                PointF center = pinImageView.getCenter();

                                                                pinImageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), adapterMonitoring.getTrapData(), "0"));
                                                                pinImageView.setScaleAndCenter(scale, center);
                                                            } else {
                                                                float scale = pinImageView.getScale();
                                                                PointF center = pinImageView.getCenter();

                                                                pinImageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), adapterMonitoring.getTrapData(), globals.trapPlanNames.get(index)));
                                                                pinImageView.setScaleAndCenter(scale, center);
                                                            }                                           //dismiss
                                                            // The dialog closes only after a successful
                                                            // completion; an unmarked trap keeps it open with a
                                                            // toast.
                                                            dialog.dismiss();

                                                        }
                                                    }
                                                });
                                                Button cancelButton = alertDialog1.getButton(AlertDialog.BUTTON_NEUTRAL);
                                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                        alertDialog1.show();
                                        // The dialog's content view exists only after show, so the
                                        // RecyclerView is looked up and wired afterwards.
                                        RecyclerView recyclerViewTrapOnPlan = alertDialog1.findViewById(R.id.recyclerView_trapOnPlan_monitoring);
                                        recyclerViewTrapOnPlan.setLayoutManager(new LinearLayoutManager(getActivity()));
                                        recyclerViewTrapOnPlan.setAdapter(adapterTrapOnPlan);

                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.imgNotReady, Toast.LENGTH_SHORT).show();
                        }
                        // Returning true consumes every confirmed single tap, whether or not a pin
                        // was hit.
                        return true;
                    }
                });

                //on Touch Listener
                pinImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Every touch goes to the gesture detector, which reports single taps only
                        // after ruling out a double tap.
                        return gestureDetector.onTouchEvent(motionEvent);
                    }
                });


                // Per-type filter buttons are built only when a real plan exists; the
                // default-image case keeps the button row hidden.
                ArrayList<String> trapTypes = trapPlanHelper.getDifferentTrapNames(customerTraps);
                if(trapTypes != null && !trapTypes.isEmpty() &&
                        globals.currentCustomerTrapPlanList != null && !globals.currentCustomerTrapPlanList.isEmpty() &&
                        customer.getTrapPlanNames() != null && !customer.getTrapPlanNames().isEmpty()){
                    // Buttons layout parameters
                    LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    // Left and right margins in raw pixels, not dp.
                    layout_params.setMargins(10, 0, 5, 0);

                    //Add Button with all traps
                    //Show all trap pins
                    if (trapTypes.size() > 1) {
                        // An "All" button, with id 0, is added only when there are at least two
                        // trap types, since with one type the single type button already shows
                        // every pin.
                        Button singleTrapButton = new Button(getActivity());
                        singleTrapButton.setId(0);
                        int buttonId = singleTrapButton.getId();
                        singleTrapButton.setText(R.string.all);
                        layoutTrapTypeButtons.addView(singleTrapButton, layout_params);

                        // Looked up again by the id just assigned, so this is the button created
                        // above.
                        Button button = dialogShowPlan.findViewById(buttonId);
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                float scale = pinImageView.getScale();
                                PointF center = pinImageView.getCenter();

                                // Shows every pin of the current page again after a type filter
                                // was applied.
                                pinImageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), adapterMonitoring.getTrapData(), globals.trapPlanNames.get(index)));
                                pinImageView.setScaleAndCenter(scale, center);
                            }
                        });
                    }
                    //Show pins with trap name
                    for (int i = 1; i <= trapTypes.size(); i++) {
                        // Type buttons get ids 1 to n, after the "All" button's 0, so each one can
                        // be found again by its own id.
                        Button singleTrapButton = new Button(getActivity());
                        singleTrapButton.setId(i);
                        // Captured for this iteration, so each button filters by its own type
                        // name.
                        String trapName = trapTypes.get(i - 1);
                        int buttonId = singleTrapButton.getId();
                        singleTrapButton.setText(trapTypes.get(i - 1));
                        layoutTrapTypeButtons.addView(singleTrapButton, layout_params);

                        Button button = dialogShowPlan.findViewById(buttonId);
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                float scale = pinImageView.getScale();
                                PointF center = pinImageView.getCenter();

                                // Shows only pins of traps with this type name on the current
                                // page, keeping zoom and position.
                                pinImageView.setTrapPinList(trapPlanHelper.getTrapPinsWithName(getActivity(), adapterMonitoring.getTrapData(), globals.trapPlanNames.get(index), trapName));
                                pinImageView.setScaleAndCenter(scale, center);
                            }
                        });
                    }
                }

                buttonForward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Paging waits until the global plan data has finished loading; before
                        // that only a toast is shown.
                        if(globals.trapPlanIsLoaded){
                            buttonBackward.setEnabled(true);
                            // Index is moved first and corrected afterwards. For example, with 3
                            // plans and index 1 it becomes 2, the last page: forward is disabled
                            // and page 2 is shown. With a single plan the step is undone.
                            index++;
                            //there is no custom or simple groundplan
                            if (globals.currentCustomerTrapPlanList == null || globals.currentCustomerTrapPlanList.isEmpty() || globals.currentCustomerTrapPlanList.size() == 1) {
                                index--;
                            } else {
                                if (index == (globals.currentCustomerTrapPlanList.size() - 1)) {
                                    buttonForward.setEnabled(false);
                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), adapterMonitoring.getTrapData(), globals.trapPlanNames.get(index)));
                                    groundplanName.setText(globals.trapPlanNames.get(index));
                                }
                                else if (index > (globals.currentCustomerTrapPlanList.size() - 1)) {
                                    index = globals.currentCustomerTrapPlanList.size() - 1;
                                    buttonForward.setEnabled(false);
                                } else {
                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), adapterMonitoring.getTrapData(), globals.trapPlanNames.get(index)));
                                    groundplanName.setText(globals.trapPlanNames.get(index));
                                }
                            }
                        }else{
                            Toast.makeText(getActivity(), R.string.loadData, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                buttonBackward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (globals.trapPlanIsLoaded){
                            buttonForward.setEnabled(true);
                            // Mirror of forward: with index 1, stepping back gives 0, which shows
                            // the first page and disables back; stepping from 0 gives -1, which is
                            // reset to 0.
                            index--;
                            //there is no custom or simple groundplan
                            if (globals.currentCustomerTrapPlanList == null || globals.currentCustomerTrapPlanList.isEmpty() || globals.currentCustomerTrapPlanList.size() == 1) {
                                index++;
                            } else {
                                if (index == 0) {
                                    buttonBackward.setEnabled(false);
                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), adapterMonitoring.getTrapData(), globals.trapPlanNames.get(index)));
                                    groundplanName.setText(globals.trapPlanNames.get(index));
                                }
                                else if (index == -1) {
                                    index = 0;
                                    buttonBackward.setEnabled(false);
                                } else {
                                    // Back stays enabled on middle pages.
                                    buttonBackward.setEnabled(true);
                                    pinImageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                                    pinImageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), adapterMonitoring.getTrapData(), globals.trapPlanNames.get(index)));
                                    groundplanName.setText(globals.trapPlanNames.get(index));
                                }
                            }
                        }
                        else{
                            Toast.makeText(getActivity(), R.string.dataNotFullyLoaded, Toast.LENGTH_LONG).show();
                        }
                    }
                });
           }
        });

        qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanner dialog; the camera preview is drawn into its SurfaceView.
                AlertDialog.Builder qrDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
                qrDialog.setView(R.layout.activity_qr);
                qrDialog.setNegativeButton(R.string.button_groundplan_back_dialog , new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }});
                AlertDialog QrDialog = qrDialog.create();
                QrDialog.show();

                SurfaceView surfaceView = QrDialog.findViewById(R.id.surfaceView);
                TextView txtBarcodeValue = QrDialog.findViewById(R.id.txtBarcodeValue);

                // Accepts every barcode format, not only QR codes; the raw value is what gets
                // matched.
                BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getActivity())
                        .setBarcodeFormats(Barcode.ALL_FORMATS)
                        .build();

                // Preview size is a request that the camera source may adjust; autofocus helps
                // read small labels.
                CameraSource cameraSource = new CameraSource.Builder(getActivity(), barcodeDetector)
                        .setRequestedPreviewSize(1920,1080)
                        .setAutoFocusEnabled(true)
                        .build();
                // Closing the scanner releases the camera and the detector.
                QrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cameraSource.release();
                    }
                });


                // The camera can start only once the preview surface exists, so starting happens
                // in surfaceCreated.
                surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        try {
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                cameraSource.start(surfaceView.getHolder());
                            } else {
                                // Without permission, the camera is not started now; the request
                                // is sent to the host activity with the shared request code.
                                ActivityCompat.requestPermissions(getActivity(), new
                                        String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                            }
                        } catch (IOException e) {
                            // A start failure is only logged; the dialog stays open without a
                            // preview.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // Stops preview when the surface goes away; the release on dismiss frees
                        // the camera itself.
                        cameraSource.stop();
                    }
                });

                barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                    @Override
                    public void release() {
                        // Called when the detector's processor is released.
                        Toast.makeText(getActivity(), R.string.barcodeScannerHasBeenStopped, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void receiveDetections(Detector.Detections<Barcode> detections) {
                        // Detections arrive off the main thread, so all view and field work is
                        // posted to the UI thread through the text view.
                        final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                        if (barcodes.size() != 0) {
                            txtBarcodeValue.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first detected barcode of a frame is used.
                                    String result = barcodes.valueAt(0).rawValue;
                                    // Matching needs both the global trap list and this customer's
                                    // list; if either is empty, scans show nothing.
                                    if(globals.currentTrapList != null && globals.currentTrapList.size() != 0  &&
                                            customerTraps != null && customerTraps.size() != 0) {

                                        // Searches only while QRlist is empty. While a dialog is
                                        // open for a match, later frames do not add duplicates or
                                        // change the flags.
                                        if(QRlist.isEmpty()) {
                                            for (int i = 0; i < globals.currentTrapList.size(); i++) {
                                                //searchin for match with trap database
                                                if (globals.currentTrapList.get(i).getQrCode() != null && globals.currentTrapList.get(i).getQrCode().equals(result)) {
                                                    // A match already in removedTraps is kept only to
                                                    // report it as finished; otherwise it marks a trap
                                                    // found.
                                                    if (!removedTraps.contains(globals.currentTrapList.get(i))) {
                                                        QRlist.add(globals.currentTrapList.get(i));
                                                        trapFound = true;
                                                    } else {
                                                        QRlist.add(globals.currentTrapList.get(i));
                                                        qrTrapFinished = true;
                                                    }
                                                }
                                            }
                                        }
                                        // Opens the detail dialog once per match; qrFirstLoad
                                        // stays false until the dialog's buttons or cancel reset
                                        // it.
                                        if(QRlist.size() != 0 && trapFound && qrFirstLoad){
                                            qrFirstLoad = false;
                                            txtBarcodeValue.setText(getString(R.string.trapid) +' ' + QRlist.get(0).getID() + "/ " + QRlist.get(0).getTrapName());

                                            AlertDialog.Builder alertDialog_qr = new AlertDialog.Builder(getActivity());
                                            alertDialog_qr.setView(R.layout.monitoring_showplan);
                                            final ArrayList<trap> trapDialogPlan_qr = new ArrayList<>();
                                            // The dialog shows the customer's own trap object with
                                            // the matched ID, found in customerTraps, not the
                                            // global list entry.
                                            trapDialogPlan_qr.add(trapDataService.LoadFullTrap(QRlist.get(0).getID(), customerTraps));
                                            // Buttons are wired in onShow so that an unmarked trap
                                            // keeps the dialog open.
                                            alertDialog_qr.setPositiveButton(R.string.complete, null);
                                            alertDialog_qr.setNeutralButton(R.string.button_groundplan_back_dialog, null);

                                            MonitoringAdapter adapterTrapOnPlan_qr = new MonitoringAdapter(getActivity(), trapDialogPlan_qr);
                                            adapterTrapOnPlan_qr.setClickListener(MonitoringFragment.this);
                                            adapterTrapOnPlan_qr.setIndex(index);

                                            AlertDialog alertDialog_qr1 = alertDialog_qr.create();
                                            alertDialog_qr1.setOnShowListener(new DialogInterface.OnShowListener() {
                                                @Override
                                                public void onShow(final DialogInterface dialog) {

                                                    Button button_qr = alertDialog_qr1.getButton(AlertDialog.BUTTON_POSITIVE);
                                                    button_qr.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            //check if trap is clicked to finish it
                                                            if (!trapDialogPlan_qr.get(0).isSelected()) {
                                                                Toast.makeText(getActivity(), R.string.trapMustMarked, Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                // Completion runs through the finish button's
                                                                // handler like the plan dialog, then clears all QR
                                                                // state so the next scan starts fresh.
                                                                adapterMonitoring.updateSingleTrap(trapDialogPlan_qr.get(0));
                                                                finsihTraps.callOnClick();
                                                                adapterMonitoring.notifyDataSetChanged();
                                                                trapFound = false;
                                                                qrTrapFinished = false;
                                                                QRlist.clear();
                                                                qrFirstLoad = true;
                                                                txtBarcodeValue.setText(getString(R.string.code) +": " + result);
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                    Button cancelButton_qr = alertDialog_qr1.getButton(AlertDialog.BUTTON_NEUTRAL);
                                                    cancelButton_qr.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            // Going back also clears all QR state, so scanning
                                                            // the same code again opens the dialog again.
                                                            trapFound = false;
                                                            QRlist.clear();
                                                            qrTrapFinished = false;
                                                            qrFirstLoad = true;
                                                            txtBarcodeValue.setText(getString(R.string.code) +": " + result);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    // The back key or a tap outside closes the dialog
                                                    // as its back button does, so the next scan opens one.
                                                    alertDialog_qr1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            // Cancel reuses the back button's handler so both
                                                            // paths reset the scanner state the same way.
                                                            cancelButton_qr.callOnClick();
                                                        }
                                                    });
                                                }
                                            });
                                            alertDialog_qr1.show();
                                            RecyclerView recyclerViewTrapOnPlan_qr = alertDialog_qr1.findViewById(R.id.recyclerView_trapOnPlan_monitoring);
                                            recyclerViewTrapOnPlan_qr.setLayoutManager(new LinearLayoutManager(getActivity()));
                                            recyclerViewTrapOnPlan_qr.setAdapter(adapterTrapOnPlan_qr);
                                        }


                                        // Shown when the scan matched no trap in the global list.
                                        if(!trapFound && !qrTrapFinished) {
                                            txtBarcodeValue.setText(getString(R.string.noValidCode) +": " + result);
                                        }

                                        // After the "already completed" text is shown, the list
                                        // and flag are cleared so the next detection searches
                                        // again.
                                        if(qrTrapFinished) {
                                            txtBarcodeValue.setText(getString(R.string.trapid) +' '+ QRlist.get(0).getID() + "/ " + QRlist.get(0).getTrapName() +' '+ getString(R.string.alreadyCompleted));
                                            QRlist.clear();
                                            qrTrapFinished = false;
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        resetTrapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Dialog for putting finished traps back into the active list.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.resetTrap);

                // Names keep the order of removedTraps, so the clicked position maps directly to
                // the trap to restore.
                ArrayList<String> trapNames = new ArrayList<>();
                for(int i = 0; i < removedTraps.size(); i++){
                    trapNames.add(removedTraps.get(i).getTrapName());
                }
                // Uses a multichoice row layout, but setAdapter restores the tapped trap on a
                // single click.
                ArrayAdapter<String> trapNamesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_multichoice, trapNames);
                builder.setNeutralButton (R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                // Restore all finished traps
                builder.setPositiveButton(R.string.all, new DialogInterface.OnClickListener() {
                    // Restores every finished trap: the finish time is cleared so a later finish
                    // stamps a new one, each trap is appended to both adapter lists, and
                    // removedTraps is emptied. Only the display list is sorted.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<trap> trapDataCopy = adapterMonitoring.getTrapDataCopy();
                        ArrayList<trap> trapData = adapterMonitoring.getTrapData();

                        for(trap trap : removedTraps){
                            trap.setFinishTime("");
                            trapDataCopy.add(trap);
                            trapData.add(trap);
                        }
                        removedTraps.clear();
                        trapData.sort(new NameSorter());
                        adapterMonitoring.setTrapDataCopy(trapDataCopy);
                        adapterMonitoring.setTrapData(trapData);
                        adapterMonitoring.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                builder.setAdapter(trapNamesAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trap is read before it is removed from removedTraps, so the index
                        // "which" still points to it.
                        trap  trap = removedTraps.get(which);
                        removedTraps.remove(which);
                        ArrayList<trap> trapDataCopy = adapterMonitoring.getTrapDataCopy();
                        ArrayList<trap> trapData = adapterMonitoring.getTrapData();

                                // Clearing the finish time lets the next finish pass stamp a new
                                // time for this trap.
                                trap.setFinishTime("");
                                trapDataCopy.add(trap);
                                trapData.add(trap);

                        //remove trap from removedTraps and add it to activeTraps

                        trapData.sort(new NameSorter());
                        // Both lists are handed back to the adapter before the list is refreshed.
                        adapterMonitoring.setTrapDataCopy(trapDataCopy);
                        adapterMonitoring.setTrapData(trapData);
                        adapterMonitoring.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        checkBoxAllTraps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks or unmarks every trap to match the checkbox state; the list is redrawn in
                // both cases.
                if(checkBoxAllTraps.isChecked()){
                    adapterMonitoring.markAllTraps();
                    adapterMonitoring.notifyDataSetChanged();
                }
                else{
                    adapterMonitoring.unmarkAllTraps();
                    adapterMonitoring.notifyDataSetChanged();
                }
            }
        });

        // Splits the adapter's current display list: unselected traps stay as the new display
        // list, and selected ones are finished. This handler also runs from the plan and QR
        // dialogs and once at startup.
        finsihTraps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<trap> trapList = adapterMonitoring.getTrapData();
                ArrayList<trap> activeTrapList = new ArrayList<>();

                for( int i = 0; i < trapList.size(); i++){
                    if(!trapList.get(i).isSelected()){
                        activeTrapList.add(trapList.get(i));
                    }
                    else{
                        // The finish time is the current hour and minute, for example "14:05".
                        SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
                        String time = currentTime.format(new Date());
                        // Only a trap without a finish time gets stamped, so finishing it again
                        // keeps its first time unless reset cleared it.
                        if(trapList.get(i).getFinishTime().isEmpty()) {
                            adapterMonitoring.updateTimeInTrapFinalTest(trapList.get(i), time);
                        }
                        // removedTraps is checked first so a trap finished twice is listed once.
                        if(!removedTraps.contains(trapList.get(i))){
                            removedTraps.add(trapList.get(i));
                        }
                        adapterMonitoring.removeSingleTrapFromTrapDataCopy(trapList.get(i));
                    }
                }
                // When every trap is selected, the display list becomes empty and monitoring is
                // flagged as finished.
                if(activeTrapList.isEmpty()){
                    monitoringFinish = true;
                }
                adapterMonitoring.setTrapData(activeTrapList);

                // The save runs on a worker thread and writes the adapter's final list under the
                // same key onCreateView reads, so a later visit to this customer starts from this
                // state.
                new Thread (new Runnable() {
                    public void run() {
                        trapDB db = new trapDB(getActivity());
                        String dbKey = customerID + "trapList";
                        ArrayList<trap> customerTrapsList = new ArrayList<>();

                        for (trap trap : adapterMonitoring.getTrapDataFinal()) {
                            customerTrapsList.add(trap);
                        }

                        db.putListObject(dbKey, customerTrapsList);
                    }
                }).start();

                // Runs right after the worker thread starts and does not wait for the save to
                // finish.
                adapterMonitoring.notifyDataSetChanged();
            }
        });

        // One finish pass at creation moves traps that are already selected, such as those
        // restored from the store, out of the active list and saves the state before the screen is
        // shown.
        finsihTraps.callOnClick();

        return rootView;
    }

    /**
     * Returns the fragment whose onCreateView ran last, or null before any has run.
     */
    public static MonitoringFragment GetInstance() {

        return instance;
    }

    @Override
    public void onItemClick(View view, int position, String ID) {

        // Remembered so onActivityResult knows which trap gets the photo.
        trapID = ID;
        //open camera to take a photo
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            // If the file cannot be created, the camera is not opened and the click does nothing.
            photoFile = createImageFile();
        } catch(IOException ex) {
            // without a file no photo is taken
        }
        if (photoFile != null) {
             // The authority must match a FileProvider declared in the app manifest, or
             // getUriForFile throws.
             photoURI = FileProvider.getUriForFile(getActivity(),
                    "com.example.android.fileprovider",
                    photoFile);
            // With EXTRA_OUTPUT the camera writes the full-size image to this URI instead of
            // returning a thumbnail; onActivityResult therefore reads photoURI and not the result
            // intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                startActivityForResult(intent, CAMERA_REQUEST);
            } else {
                // Without permission, the request goes to the host activity and no photo is taken
                // on this click; the row must be tapped again after permission is granted.
                ActivityCompat.requestPermissions(getActivity(), new
                        String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture, or any other request code, is ignored.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoURI);
                // Always rotated 90° clockwise, whatever orientation the camera recorded.
                photo = RotateBitmap(photo, 90.0f);

                // Halves both sides after rotating; for example 4000×3000 becomes 3000×4000 and
                // then 1500×2000. Scaling runs without filtering.
                photo = Bitmap.createScaledBitmap(photo, photo.getWidth() / 2, photo.getHeight() / 2, false);
                ArrayList<trap> traps = adapterMonitoring.getTrapDataFinal();

                for(int i = 0; i < traps.size(); i++){
                    // Every trap in the final list with a matching ID gets the photo.
                    if(traps.get(i).getID().equals(trapID)){

                        ArrayList<String> newPhotos = traps.get(i).getPhotosPath();
                        // The file name is built from the trap ID and the photo count plus one,
                        // computed before the add. For ID "7" with two photos it is
                        // "/photoTrap73.jpeg". If saving fails, saveBitmap returns null and that
                        // is what gets added.
                        newPhotos.add(saveBitmap(photo,"/photoTrap" + traps.get(i).getID() + (traps.get(i).getPhotosPath().size() + 1) + ".jpeg"));
                        traps.get(i).setPhotosPath(newPhotos);
                        ArrayList<String> photoList = traps.get(i).getDataChangeDescription();
                        // The change note is added at most once per trap, however many photos
                        // follow.
                        if(!photoList.contains("Foto hinzugefügt")) {
                            photoList.add("Foto hinzugefügt");
                            traps.get(i).setDataChangeDescription(photoList);
                        }
                        // Hands the updated list back to the adapter.
                        adapterMonitoring.setTrapDataFinal(traps);
                    }
                }
                // deletes photo from phone storage
                getActivity().getContentResolver().delete(photoURI, null, null);

            } catch (IOException e) {
                // Any read failure is only logged; the trap keeps its previous photos.
                e.printStackTrace();
            }
        }
    }

    /**
     * createTempFile inserts random characters between prefix and suffix, so two photos taken in
     * the same second still get distinct files. The directory is the app's own pictures folder on
     * external storage.
     */
    private File createImageFile() throws IOException {
        File file = null;

        // Create a new image filename
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix has the form "JPEG_yyyyMMdd_HHmmss_", for example "JPEG_20240101_093000_"
        // plus the random part.
        String fileDate = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        file = File.createTempFile(
                fileDate,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return file;
    }

    /**
     * Gives the adapter's final trap list; it requires that onCreateView has created the adapter.
     */
    public ArrayList<trap> getCustomerTrapsFinal() {
        return adapterMonitoring.getTrapDataFinal();
    }

    /**
     * True once a finish pass left no active traps.
     */
    public Boolean isMonitoringFinish() {
        return monitoringFinish;
    }

    /**
     * Empties customerTraps in place, so code holding the same list sees it empty too.
     */
    public void clearCustomerTraps(){
        customerTraps.clear();
    }

    /**
     * Writes the bitmap as JPEG at quality 50 into the app's internal files directory. filepath is
     * appended directly, so it must start with "/". Returns the full path, or null if any
     * exception occurs.
     */
    public String saveBitmap(Bitmap bmp,String filepath)
    {
        String mPath = null;
        try
        {
            mPath =  getContext().getFilesDir() + filepath;
            FileOutputStream out = new FileOutputStream(mPath);
            bmp.compress(Bitmap.CompressFormat.JPEG,50, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mPath;
    }

    /**
     * Creates a new bitmap rotated by the given degrees about its origin, with filtering on; the
     * source is left unchanged.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * True when the install date is on or before HTdate, so an install at exactly the meeting
     * start still counts. For example, an install one day after HTdate gives false.
     */
    public boolean checkDateHT(Date HTdate,Date install){

        if(install.after(HTdate)){
            return false;
        }
        return true;
    }
    /**
     * Only with the activity's HT finishing mode on, keeps the traps installed no later than the
     * meeting start. Display and copy get separate lists so changes to one do not alter the other.
     * When the mode is off nothing changes.
     */
    public void filterHTtraps(){
        ActiveMeetingActivity active = (ActiveMeetingActivity) getActivity();
        ArrayList<trap> filterList = new ArrayList<>();
        ArrayList<trap> filterListCopy = new ArrayList<>();
        if(active.getFinishWithHT()){

            // Reads each trap's install date, so every trap in customerTraps must have one.
            for(trap trap : customerTraps){
                if(checkDateHT(active.getMeetingStarting(),trap.getInstall())){
                    filterList.add(trap);
                    filterListCopy.add(trap);
                }
            }
        // customerTraps now holds only the kept traps, so later notifyAdapter passes use the
        // filtered set.
        customerTraps = filterList;
        adapterMonitoring.setTrapData(filterList);
        adapterMonitoring.setTrapDataCopy(filterListCopy);
        adapterMonitoring.notifyDataSetChanged();
    }}

    /**
     * Orders trap names by their letters with all digits removed and the ends trimmed, then by the
     * number formed from all digits joined. For example, "Box 9" comes before "Box 10", and "A1B2"
     * is compared as letters "AB" with number 12. Letter comparison is case-sensitive String
     * order.
     */
    public class NameSorter implements Comparator<trap> {
        public int compare(trap a, trap b) {

            String s1 = a.getTrapName();
            String s2 = b.getTrapName();

            String isoletters1 = s1.replaceAll("\\d", "").trim();
            String isoletters2 = s2.replaceAll("\\d", "").trim();

            // A name without digits counts as number 0; the joined digits may have any length.
            BigInteger val1 = new BigInteger("0" + s1.replaceAll("\\D", ""));
            BigInteger val2 = new BigInteger("0" + s2.replaceAll("\\D", ""));

            // Numbers decide only when the letter parts are equal.
            int cmp = isoletters1.compareTo(isoletters2);
            if (cmp == 0)
                return val1.compareTo(val2);
            else
                return cmp;
        }

    }
    /**
     * Recomputes the active list from customerTraps rather than from the adapter's display list.
     * The current meeting trap is added first if it is missing, selected traps are finished as in
     * the finish button, and the result is sorted by name.
     */
    public void notifyAdapter(trap t){
        if(globals.currentTrapMeeting != null && !customerTraps.contains(globals.currentTrapMeeting)){
            customerTraps.add(globals.currentTrapMeeting);
        }

        ArrayList<trap> activeTrapList = new ArrayList<>();

        // Selected traps are time-stamped only if they have no finish time, listed once in
        // removedTraps and taken out of the adapter's copy; unselected ones stay active.
        for( int i = 0; i < customerTraps.size(); i++){
            if(!customerTraps.get(i).isSelected()){
                activeTrapList.add(customerTraps.get(i));
            }
            else{
                SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
                String time = currentTime.format(new Date());
                if(customerTraps.get(i).getFinishTime().isEmpty()) {
                    adapterMonitoring.updateTimeInTrapFinalTest(customerTraps.get(i), time);
                }
                if(!removedTraps.contains(customerTraps.get(i))){
                    removedTraps.add(customerTraps.get(i));
                }
                adapterMonitoring.removeSingleTrapFromTrapDataCopy(customerTraps.get(i));
            }
        }

        // Sorted before display because customerTraps may have had the meeting trap appended at
        // the end.
        activeTrapList.sort(new NameSorter());
        adapterMonitoring.setTrapData(activeTrapList);
        adapterMonitoring.notifyDataSetChanged();
    }

}
