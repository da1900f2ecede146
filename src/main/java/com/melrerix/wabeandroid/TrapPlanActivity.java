package com.melrerix.wabeandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.melrerix.wabeandroid.customviews.PinView;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapPin;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.dataService.trapDataService;
import com.melrerix.wabeandroid.helper.globals;
import com.melrerix.wabeandroid.helper.trapPlanHelper;

import java.util.ArrayList;

/**
 * Shows a customer's trap plans one at a time, each with its trap pins. Back and forward page
 * through the plans, and tapping a pin opens TrapActivity for that trap.
 */
public class TrapPlanActivity extends AppCompatActivity {

    customer c;
    /**
     * Kept if the intent has no extras; LoadFullCustomer is then called with this text as the ID.
     */
    String customerID = "loading fail";

    ArrayList<Bitmap> trapPlanImages;
    PinView imageView;
    /**
     * One index selects both globals.currentCustomerTrapPlanList and globals.trapPlanNames, so the
     * two lists must stay in the same order and length.
     */
    int index = 0;

    private ProgressDialog progressDialog;
    ArrayList<trapPin> trappins;

    ArrayList<trap> customerTraps;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trap_plan);
        customerDataService customerService = new customerDataService();

        Button btnBack = findViewById(R.id.button_trapPlan_back);
        Button btnForward = findViewById(R.id.button_trapPlan_forward);
        TextView textViewName = findViewById(R.id.textView_trapPlan_name);


        trapPlanImages = new ArrayList<>();


        Bundle bundle = getIntent().getExtras();
        //Extract the data…
        if (bundle != null) {
            customerID = bundle.getString("CustomerID");

        }
        c = customerService.LoadFullCustomer(customerID, globals.currentCustomerList);

        imageView = findViewById(R.id.subSamplingView_trapPlan);
        trappins = new ArrayList<trapPin>();
        customerTraps = new ArrayList<trap>();

        trapDataService trapService = new trapDataService();

        //object to get TrapPins
        trapPlanHelper trapPlanHelper = new trapPlanHelper();

        //Traps are needed to Display Pins
        customerTraps = trapService.LoadCustomerTrap();


        // Falls back to the bundled drawable and the pins for plan name "0" when either the images
        // or the customer's plan names are missing. Both buttons are disabled because there is
        // nothing to page through.
        if (globals.currentCustomerTrapPlanList == null || globals.currentCustomerTrapPlanList.isEmpty() || c.getTrapPlanNames() == null || c.getTrapPlanNames().isEmpty()) {
            imageView.setImage(ImageSource.resource(R.drawable.grundplan));
            imageView.setTrapPinList(trapPlanHelper.getTrapPins(TrapPlanActivity.this, customerTraps, "0"));
            textViewName.setText(R.string.noPlanAvailable);
            btnForward.setEnabled(false);
            btnBack.setEnabled(false);

        } else {
            // Display trap plan
            //Shows actual trap plan and Trap Markers
            //set the first Image
            imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));

            //get the Trap Pins from the given trap plan Name
            imageView.setTrapPinList(trapPlanHelper.getTrapPins(TrapPlanActivity.this, customerTraps, globals.trapPlanNames.get(index)));
            textViewName.setText(globals.trapPlanNames.get(index));
            // Paging starts at index 0, so there is nothing to go back to.
            btnBack.setEnabled(false);
            //Only one plan: nothing to move forward to
            if (globals.trapPlanNames.size() == 1) {
                btnForward.setEnabled(false);
            }

        }


        // onSingleTapConfirmed fires only once a tap cannot become a double tap, so pin taps do
        // not also trigger zoom gestures.
        GestureDetector gestureDetector = new GestureDetector(TrapPlanActivity.this,
                new GestureDetector.SimpleOnGestureListener() {
                    // Function to handle single taps on the Screen
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Check if imageView is ready
                        if (imageView.isReady()) {
                            //Needed to move tap to Coordinate System of SubImageView
                            PointF sPin = imageView.viewToSourceCoord(e.getX(), e.getY());

                            // This local list hides the field of the same name, and the loop walks
                            // this list instead of the PinView's own.
                            ArrayList<trapPin> trappins = new ArrayList<>();

                            //copy the pins currently shown on the PinView
                            trappins.addAll(imageView.getTrapPinList());

                            //Now iterating over the List of trapPins
                            //Calculate the position on the imageView every time
                            //You can get the ID through getTrapID() of Pin Value obj
                            for (int i = 0; i < trappins.size(); i++) {
                                int currenttapHeight;
                                int currenttapwidth;
                                int currenttrapStartPointX;
                                int currenttrapStartPointY;
                                int currenttrapEndPointX;
                                int currenttrapEndPointY;
                                int tapX;
                                int tapY;
                                String trapID = "";

                                // The tap is converted to source-image pixels because the pins'
                                // sPin points are stored in that space. The hit box is the
                                // bitmap's pixel size in source pixels, so its size on screen
                                // follows the zoom.
                                tapX = (int) sPin.x;
                                tapY = (int) sPin.y;
                                currenttapwidth = trappins.get(i).getPinBitmap().getWidth();
                                currenttapHeight = trappins.get(i).getPinBitmap().getHeight();


                                //Pin bitmap is centered horizontally and sits above its anchor point
                                currenttrapStartPointX = (int) trappins.get(i).getsPin().x - trappins.get(i).getPinBitmap().getWidth() / 2;
                                // Example: pin at (500, 800) with a 40x60 bitmap gives x 480..519
                                // and y 740..799.
                                currenttrapStartPointY = (int) trappins.get(i).getsPin().y - trappins.get(i).getPinBitmap().getHeight();
                                currenttrapEndPointX = currenttrapStartPointX + currenttapwidth;
                                currenttrapEndPointY = currenttrapStartPointY + currenttapHeight;


                                //Check if tapping inside a trap
                                trapID = trappins.get(i).getTrapID();

                                // The ranges are half-open, so the end column and row belong to
                                // the next pixel.
                                if ((tapX >= currenttrapStartPointX) && (tapX < currenttrapEndPointX)) {
                                    //tap is in x range of the trap
                                    if ((tapY >= currenttrapStartPointY) && (tapY < currenttrapEndPointY)) {
                                        // The first hit opens its trap and ends the loop, so
                                        // overlapping pins start one TrapActivity.
                                        Intent intent = new Intent(TrapPlanActivity.this, TrapActivity.class);
                                        intent.putExtra("TrapID", trapID);
                                        startActivity(intent);

                                        Toast.makeText(TrapPlanActivity.this, trappins.get(i).getTrapID(), Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                }

                            }
                        } else {
                            // A tap before the image has loaded only shows a message.
                            Toast.makeText(TrapPlanActivity.this, R.string.imgNotReady, Toast.LENGTH_SHORT).show();
                        }
                        // The tap is reported as handled whether or not a pin was hit.
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector reports the event handled, the PinView's own touch handling
                // does not receive it.
                return gestureDetector.onTouchEvent(event);
            }
        });


        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Means globals.trapPlanIsLoaded is false if some traps are not loaded
                //If so inform the user about this
                if (globals.trapPlanIsLoaded) {
                    btnBack.setEnabled(true);
                    // The index moves before the bounds checks. The branches below either show the
                    // new plan, or clamp or undo the move.
                    index++;
                    // With no plans or only one plan, the increment is undone at the else branch.
                    if (globals.currentCustomerTrapPlanList != null && !globals.currentCustomerTrapPlanList.isEmpty() && globals.currentCustomerTrapPlanList.size() != 1) {


                        //Last index reached: disable the forward button
                        if (index == globals.currentCustomerTrapPlanList.size() - 1) {
                            btnForward.setEnabled(false);

                            //Display new image
                            imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));
                            //get the Trap Pins from the given trap plan
                            imageView.setTrapPinList(trapPlanHelper.getTrapPins(TrapPlanActivity.this, customerTraps, globals.trapPlanNames.get(index)));
                            textViewName.setText(globals.trapPlanNames.get(index));


                        } else if (index > globals.currentCustomerTrapPlanList.size() - 1) {
                            index = globals.currentCustomerTrapPlanList.size() - 1;
                            btnForward.setEnabled(false);

                        } else {
                            imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));

                            //get the Trap Pins from the given trap plan
                            imageView.setTrapPinList(trapPlanHelper.getTrapPins(TrapPlanActivity.this, customerTraps, globals.trapPlanNames.get(index)));

                            //show name
                            textViewName.setText(globals.trapPlanNames.get(index));

                        }

                    } else {
                        // Undoes the increment so the index stays at 0 when there are not several
                        // plans.
                        index--;
                    }

                } else {
                    Toast.makeText(TrapPlanActivity.this, R.string.loadData, Toast.LENGTH_LONG).show();
                }

            }
        });


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Means globals.trapPlanIsLoaded is false if some traps are not loaded
                //If so inform the user about this
                if (globals.trapPlanIsLoaded) {
                    btnForward.setEnabled(true);
                    // Mirrors the forward handler: decrement first, then clamp or undo.
                    index--;
                    if (globals.currentCustomerTrapPlanList != null && !globals.currentCustomerTrapPlanList.isEmpty() && globals.currentCustomerTrapPlanList.size() != 1) {


                        //If the 0 index is reached disable the back button
                        if (index == 0) {
                            btnBack.setEnabled(false);
                            imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));

                            //get the Trap Pins from the given trap plan
                            imageView.setTrapPinList(trapPlanHelper.getTrapPins(TrapPlanActivity.this, customerTraps, globals.trapPlanNames.get(index)));
                            textViewName.setText(globals.trapPlanNames.get(index));

                        } else if (index == -1) {
                            index = 0;
                            btnBack.setEnabled(false);

                        } else {
                            btnBack.setEnabled(true);
                            imageView.setImage(ImageSource.cachedBitmap(globals.currentCustomerTrapPlanList.get(index)));

                            //get the Trap Pins from the given trap plan
                            imageView.setTrapPinList(trapPlanHelper.getTrapPins(TrapPlanActivity.this, customerTraps, globals.trapPlanNames.get(index)));
                            textViewName.setText(globals.trapPlanNames.get(index));

                        }

                    } else {
                        // Undoes the decrement when there are not several plans.
                        index++;
                    }
                } else {
                    Toast.makeText(TrapPlanActivity.this, R.string.dataNotFullyLoaded, Toast.LENGTH_LONG).show();
                }
            }
        });


    }


}
