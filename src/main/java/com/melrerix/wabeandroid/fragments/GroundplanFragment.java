/*
 * Shows a customer's ground plan with trap pins drawn over it, lets the user page through the
 * customer's plans, filter the pins by trap name and tap a pin to open that trap. onCreateView
 * takes the customer ID from the hosting activity's intent and downloads the first plan's bytes
 * from Firebase Storage without blocking. If no plan suffix is set, it shows a bundled placeholder
 * image instead. The paging and filter buttons do not download anything: they read decoded bitmaps
 * from globals.currentCustomerTrapPlanList and names from globals.trapPlanNames at the shared
 * index field, so they act only once globals.trapPlanIsLoaded is true. A tap is mapped to image
 * coordinates and tested against each pin's bitmap rectangle.
 */
package com.melrerix.wabeandroid.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.TrapActivity;
import com.melrerix.wabeandroid.customviews.PinView;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapPin;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.dataService.trapDataService;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.helper.trapPlanHelper;

import java.util.ArrayList;

public class GroundplanFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings for onCreate to read back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Draws the plan and its pins; the initial load, the paging buttons and the filter buttons all
     * replace both its image and its pin list.
     */
    PinView imageView;
    customer loadedCustomer;
    ArrayList<trap> customerTraps;
    ArrayList<Bitmap> trapPlanImages;
    ArrayList<trapPin> trappins;
    /**
     * Kept as is when the activity intent has no extras, and then used unchanged in the customer
     * lookup and the storage path.
     */
    String customerID ="loading fail";
    /**
     * Position of the shown plan in globals.trapPlanNames and globals.currentCustomerTrapPlanList.
     * It starts at 0 to match the first plan loaded here, is moved by the forward and back
     * buttons, and is read by the filter buttons.
     */
    int index = 0;
    /**
     * Shown only while the first plan downloads, and dismissed by both the success and the failure
     * listener.
     */
    private ProgressDialog progressDialog;



    public GroundplanFragment() {
        // Required empty public constructor
    }


    /**
     * Arguments set through setArguments survive when the system re-creates the fragment, unlike
     * constructor parameters.
     */
    public static GroundplanFragment newInstance(String param1, String param2) {
        GroundplanFragment fragment = new GroundplanFragment();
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
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,

                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_groundplan, container, false);

        customerDataService custDataService = new customerDataService();
        final Button btnBack = view.findViewById(R.id.button_groundplan_back);
        final Button btnForward = view.findViewById(R.id.button_groundplan_forward);
        final TextView planName = view.findViewById(R.id.textView_groundplan_name);

        trapPlanImages = new ArrayList<>();
        LinearLayout linearlayoutTrapNameButtons = view.findViewById(R.id.linearlayoutTrapNameButtons_GroundplanFragment);

        // The customer ID comes from the hosting activity's intent, not from this fragment's
        // arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            customerID = bundle.getString("CustomerID");

        }

        // The customer is looked up in the globally held list; its trap plan names later decide
        // whether filter buttons are built.
        loadedCustomer = custDataService.LoadFullCustomer(customerID, globals.currentCustomerList);

        imageView = view.findViewById(R.id.subSamplingView_customerView);

        trappins = new ArrayList<>();
        customerTraps = new ArrayList<>();
        trapDataService trapDataService  = new trapDataService();
        final trapPlanHelper trapPlanHelper = new trapPlanHelper();

        // Replaces the empty list made above; these traps feed every later getTrapPins call, for
        // all plans.
        customerTraps = trapDataService.LoadCustomerTrap();

        // A plan is fetched only when the suffix list exists, is non-empty and its first entry is
        // not the string "0"; every other case takes the placeholder branch.
        if (globals.trapPlanNamesSuffix != null && !globals.trapPlanNamesSuffix.isEmpty() && !globals.trapPlanNamesSuffix.get(0).equals("0")){


            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.pleaseWait), getString(R.string.loadingTrapPlan));
            // The path is plan/<customerID>/<name><suffix> for plan 0, for example ID "42", name
            // "Hall" and suffix ".png" give "plan/42/Hall.png".
            StorageReference ref = globals.currentStorage.getReference().child("plan/" + customerID + "/" + globals.trapPlanNames.get(0) + globals.trapPlanNamesSuffix.get(0));

            // Long.MAX_VALUE as the size limit lets any file size through, and the whole file is
            // held in memory. Listeners added without an executor run on the main thread, so they
            // can touch views.
            ref.getBytes(Long.MAX_VALUE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // Use the bytes to display the image
                    Bitmap trapPlanImage =  BitmapFactory.decodeByteArray(bytes, 0, bytes.length);



                    // cachedBitmap tells the view the bitmap is owned elsewhere, so the view does
                    // not recycle it.
                    imageView.setImage(ImageSource.cachedBitmap(trapPlanImage));
                    imageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), customerTraps, globals.trapPlanNames.get(0)));
                    planName.setText(globals.trapPlanNames.get(0));

                    progressDialog.dismiss();

                    // The first plan is shown, so back starts disabled; forward is disabled too
                    // when there is only one plan name.
                    btnBack.setEnabled(false);

                    if (globals.trapPlanNames.size() == 1) {

                        btnForward.setEnabled(false);
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.errorLoadingOf) + " " + globals.trapPlanNames.get(0), Toast.LENGTH_SHORT).show();
                }
            });



        }
        else
        {
            // Fallback: the bundled image with the pins of plan "0", the filter row hidden and
            // both paging buttons disabled.
            imageView.setImage(ImageSource.resource(R.drawable.grundplan));
            imageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), customerTraps, "0"));
            planName.setText(R.string.noPlanAvailable);
            Toast.makeText(getActivity(), R.string.noPlanAvailable, Toast.LENGTH_LONG).show();

            linearlayoutTrapNameButtons.setVisibility(View.GONE);
            btnForward.setEnabled(false);
            btnBack.setEnabled(false);
        }





        // onSingleTapConfirmed fires only after the detector has ruled out a double tap.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                if (imageView.isReady()) {
                    // Converting to source coordinates makes the hit test work at any zoom level
                    // and pan position, because pins are stored in image pixels.
                    PointF sCoord = imageView.viewToSourceCoord(e.getX(), e.getY());
                    ArrayList<trapPin> trappins = new ArrayList<>();
                    // Works on a copy, so the loop sees a fixed list even if the view's pin list
                    // is replaced during the loop.
                    trappins.addAll(imageView.getTrapPinList());

                    for (int i = 0; i < trappins.size(); i++)
                    {
                        int tappedX = (int)sCoord.x;
                        int tappedY = (int)sCoord.y;



                        int pinWidth = trappins.get(i).getPinBitmap().getWidth();
                        int pinHeight = trappins.get(i).getPinBitmap().getHeight();



                        // A pin is anchored at the bottom centre of its bitmap. For example, sPin
                        // (100,200) with a 20x30 bitmap covers x 90..109 and y 170..199, so a tap
                        // at (95,190) hits it.
                        int pinSPinX = (int)trappins.get(i).getsPin().x - trappins.get(i).getPinBitmap().getWidth() / 2;
                        int pinSPinY = (int)trappins.get(i).getsPin().y - trappins.get(i).getPinBitmap().getHeight();

                        String pinTrapID = trappins.get(i).getTrapID();

                        // The bounds are half-open, and the loop does not stop at a hit, so every
                        // pin that contains the tap starts its own TrapActivity.
                        if (  tappedX >= pinSPinX && tappedX < pinSPinX + pinWidth &&
                                tappedY >= pinSPinY && tappedY < pinSPinY + pinHeight)
                        {
                            Intent intent = new Intent(getActivity(),  TrapActivity.class);
                            intent.putExtra("TrapID", pinTrapID);
                            startActivity(intent);

                            Toast.makeText(getActivity(), trappins.get(i).getTrapID(), Toast.LENGTH_SHORT).show();
                        }



                    }
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.imgNotReady, Toast.LENGTH_SHORT).show();
                }

                // Returning true reports the tap as handled whether or not a pin was hit.
                return true;
            }


        });

        // When the detector returns false, Android passes the event on to the view's own
        // onTouchEvent, which handles panning and zooming.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });



        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (globals.trapPlanIsLoaded)
                {
                    btnBack.setEnabled(true);

                    index++;


                    if (globals.currentCustomerTrapPlanList != null && !globals.currentCustomerTrapPlanList.isEmpty() && globals.currentCustomerTrapPlanList.size() != 1) {
                        // With 3 plans, going from index 1 to 2 reaches size-1: the last plan is
                        // shown and forward is disabled.
                        if (index == globals.currentCustomerTrapPlanList.size() -1)
                        {//last

                            btnForward.setEnabled(false);

                            imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                            imageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), customerTraps, globals.trapPlanNames.get(index)));
                            planName.setText(globals.trapPlanNames.get(index));
                        }
                        else if (index > globals.currentCustomerTrapPlanList.size() -1)
                        {//past the last
                            // Clamps an index that went one past the end back to the last plan;
                            // the image is not changed.
                            index = globals.currentCustomerTrapPlanList.size() - 1;

                            btnForward.setEnabled(false);
                        }
                        else
                        {//inbetween
                            imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                            imageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), customerTraps, globals.trapPlanNames.get(index)));
                            planName.setText(globals.trapPlanNames.get(index));

                        }
                    }
                    else
                    {
                        index--;
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.loadData, Toast.LENGTH_LONG).show();
                }



            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (globals.trapPlanIsLoaded)
                {
                    btnForward.setEnabled(true);

                    index--;

                    if (globals.currentCustomerTrapPlanList != null && !globals.currentCustomerTrapPlanList.isEmpty() && globals.currentCustomerTrapPlanList.size() != 1) {
                        // Reaching 0 shows the first plan and disables back.
                        if (index == 0)
                        {//first

                            btnBack.setEnabled(false);

                            imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                            imageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), customerTraps, globals.trapPlanNames.get(index)));
                            planName.setText(globals.trapPlanNames.get(index));
                        }
                        else if (index == -1)
                        {//before the first
                            // Clamps -1 back to 0 without changing the image.
                            index = 0;

                            btnBack.setEnabled(false);
                        }
                        else
                        {//inbetween
                            btnBack.setEnabled(true);

                            imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                            imageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), customerTraps, globals.trapPlanNames.get(index)));
                            planName.setText(globals.trapPlanNames.get(index));

                        }
                    }
                    else
                    {
                        index++;
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.dataNotFullyLoaded, Toast.LENGTH_LONG).show();
                }




            }
        });


        // One filter button is built per distinct trap name, plus an "all" button when there are
        // two or more names.
        final ArrayList<String> differentTrapsNames = trapPlanHelper.getDifferentTrapNames(customerTraps);

        // Buttons are built only when there are trap names and the customer has plan names;
        // otherwise the row stays empty.
        if (differentTrapsNames != null && !differentTrapsNames.isEmpty() && loadedCustomer.getTrapPlanNames() != null && !loadedCustomer.getTrapPlanNames().isEmpty()) {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels.
            lp.setMargins(10,0,5,0);

            if(differentTrapsNames.size() > 1) {
                //all traps button
                Button btnTrapName;
                btnTrapName = new Button(getActivity());
                int btnID = 0;
                // The "all" button gets ID 0 and the per-name buttons get 1..n, so each ID in this
                // row is distinct for the findViewById call that follows.
                btnTrapName.setId(btnID);
                btnID = btnTrapName.getId();
                btnTrapName.setText(R.string.all);
                linearlayoutTrapNameButtons.addView(btnTrapName, lp);

                Button btnDyn = view.findViewById(btnID);
                btnDyn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Shows every pin on the plan currently selected by index, so the filter
                        // follows navigation. Like navigation, it needs the loaded plans.
                        if (!planLoaded()) {
                            return;
                        }
                        // Shows every pin of the plan at the current index.
                        imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                        imageView.setTrapPinList(trapPlanHelper.getTrapPins(getActivity(), customerTraps, globals.trapPlanNames.get(index)));


                    }
                });
            }

            // The loop counts from 1 so the button IDs start after the "all" button's 0; names are
            // read at i-1.
            for (int i = 1; i <= differentTrapsNames.size(); i++)
            {

                Button btnTrapName;
                btnTrapName = new Button(getActivity());
                btnTrapName.setId(i);
                // final so the click listener below can capture this button's name.
                final String typeName = differentTrapsNames.get(i-1);

                int btnID = i;
                btnID = btnTrapName.getId();
                btnTrapName.setText(differentTrapsNames.get(i-1));

                linearlayoutTrapNameButtons.addView(btnTrapName, lp);


                Button btnDyn = view.findViewById(btnID);
                btnDyn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (!planLoaded()) {
                            return;
                        }
                        imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                        // getTrapPinsWithName limits the pins to traps whose name matches this
                        // button's typeName.
                        imageView.setTrapPinList(trapPlanHelper.getTrapPinsWithName(getActivity(), customerTraps, globals.trapPlanNames.get(index), typeName));


                    }
                });

            }
        }
        return view;
    }

    /**
     * Whether the plans are loaded, as navigation requires; otherwise it shows loadData.
     */
    private boolean planLoaded() {
        // Checking the list as well as the flag keeps the filter buttons' get(index) calls from
        // running on a null or empty list.
        if (globals.trapPlanIsLoaded && globals.currentCustomerTrapPlanList != null && !globals.currentCustomerTrapPlanList.isEmpty()) {
            return true;
        }
        Toast.makeText(getActivity(), R.string.loadData, Toast.LENGTH_LONG).show();
        return false;
    }
}
