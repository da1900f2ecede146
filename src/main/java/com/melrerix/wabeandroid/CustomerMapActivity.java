/*
 * Shows a list's customers as pins on an osmdroid map and lets the user place or move a customer's
 * pin and store the new coordinate. onCreate picks a customer list from globals by the "listId"
 * extra and splits it into customers with and without coordinates. It pins the located ones and
 * starts a background GeocodingTask, which looks up the rest, writes each found coordinate and
 * then adds their pins. Choosing a customer from the error dialog, or with the move button of a
 * pin dialog, starts pin mode, in which longPressHelper places a temporary marker whose coordinate
 * the save button writes through customerDataService. The fields selectedCus, setPinMode, newLat
 * and newlong carry that state between the handlers, so a selection must come before the long
 * press and the long press before save. Without both location permissions only a fixed map view
 * and a permission request are set up, and onRequestPermissionsResult recreates the activity once
 * both are granted.
 */
package com.melrerix.wabeandroid;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melrerix.wabeandroid.adapter.customerAdapter;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.helper.globals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.location.GeocoderNominatim;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class CustomerMapActivity extends AppCompatActivity implements customerAdapter.ItemClickListener, MapEventsReceiver {
    /**
     * Sent as the user agent with every Nominatim geocoding request made in this class.
     */
    static final String userAgent = "com.melrerix.wabeandroid/1.71";
    /**
     * Temporary pin for the pin-mode long press; it is null until the first long press after a
     * selection, and save, cancel and each new selection reset it to null so that the next long
     * press creates a fresh marker.
     */
    Marker longPressMarker;
    private Marker marker;


    /**
     * Request code passed with every location permission request; onRequestPermissionsResult does
     * not check it and rereads the permission state instead.
     */
    private final int REQUEST_PERMISSIONS_REQUEST_CODE = 1;

    private MapView map = null;
    /**
     * Created only when both location permissions are granted, so it stays null in the other
     * branch.
     */
    private MyLocationNewOverlay mLocationOverlay;
    /**
     * Customer whose pin is being placed or whose dialog is on top; a marker tap, the error dialog
     * or the move button sets it, and save, cancel or closing the last marker dialog clears it.
     */
    customer selectedCus = null;
    /**
     * True while a long press should place the temporary pin; only the error dialog and the move
     * button set it, and save and cancel reset it.
     */
    boolean setPinMode = false;

    /**
     * Coordinate of the last long press in pin mode; 0 in either field means no pin has been
     * placed, which the save handler checks before it writes anything.
     */
    double newLat = 0;
    double newlong = 0;


    /**
     * Every marker dialog that is shown is added here, so the move button can dismiss all open
     * ones at once; the back button removes only its own dialog.
     */
    ArrayList<AlertDialog> dialoglist = new ArrayList<>();
    /**
     * Stack of customers whose marker dialogs were opened, without duplicates; the back button
     * pops the top one and makes the one before it selectedCus.
     */
    ArrayList<customer> customersOpenDialog = new ArrayList<>();
    /**
     * Filled on the background thread by GeocodingTask with the customers whose address was found,
     * then read on the main thread to add their pins.
     */
    ArrayList<customer> customersAfterCheck = new ArrayList<>();
    /**
     * Customers with a 0 coordinate. The geocoding task narrows this list when it is done, and the
     * save handler removes entries from it.
     */
    ArrayList<customer> cusListErrorAddress = new ArrayList<>();
    /**
     * Customers that had nonzero coordinates when onCreate sorted the list; their pins are added
     * in onCreate.
     */
    ArrayList<customer> cusListAddressOkay = new ArrayList<>();

    /**
     * Selects the customer list in onCreate, "all" or "onlyEmp"; any other value leaves the list
     * empty and no pins are drawn.
     */
    String listName = "all";

    /**
     * Builds the map, then branches on the two location permissions. Only the granted branch loads
     * customers, starts geocoding and wires the search, save, cancel and error-list buttons, which
     * share the local views and location fixes through their closures.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getApplicationContext();
        // Loads the osmdroid settings from the default shared preferences before the layout
        // holding the MapView is inflated, so the map reads them when it is created.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        setContentView(R.layout.activity_customer_map);
        FloatingActionButton getMyLocation = findViewById(R.id.floatingActionButton_getMyLocation);
        FloatingActionButton errorAddresses = findViewById(R.id.floatingActionButton_errosAddress);
        LinearLayout ll_customer_information = findViewById(R.id.ll_cusMapView_search);
        LinearLayout ll_cusMapView_save_cancel = findViewById(R.id.ll_cusMapView_save_cancel);
        LinearLayout ll_cusMapView_search_selectedCus = findViewById(R.id.ll_cusMapView_search_selectedCus);
        Button bt_cusMapView_cancel = findViewById(R.id.button_mapview_cancel);
        Button bt_cusMapView_save = findViewById(R.id.button_mapview_save);
        EditText et_cusMapView_searchText = findViewById(R.id.textView_searchtext_mapview);
        TextView tv_selectedCusInfo = findViewById(R.id.textView_selectedCusInfo);
        Button bt_searchbutton_mapview = findViewById(R.id.searchbutton_mapview);

        // The search, selected-customer and save/cancel panels stay hidden until pin mode starts.
        ll_customer_information.setVisibility(View.GONE);
        ll_cusMapView_search_selectedCus.setVisibility(View.GONE);
        ll_cusMapView_save_cancel.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            listName = extras.getString("listId");

        }
        map = findViewById(R.id.map);
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setBuiltInZoomControls(true);
        map.setMultiTouchControls(true);
        map.setHorizontalMapRepetitionEnabled(false);
        map.setVerticalMapRepetitionEnabled(false);
        // Limits vertical scrolling to the tile system's latitude range; with repetition switched
        // off the world is drawn only once.
        map.setScrollableAreaLimitLatitude(MapView.getTileSystem().getMaxLatitude(), MapView.getTileSystem().getMinLatitude(), 0);

        // Both fine and coarse location must be granted; otherwise the else branch shows a fixed
        // area and asks for them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(ctx), map);
            this.mLocationOverlay.enableMyLocation();
            map.getOverlays().add(this.mLocationOverlay);
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The GPS fix is preferred and the network fix is used only when GPS has none; both
            // values captured here are reused by the my-location button without being refreshed.
            Location lastKnownLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location lastKnownLocWlan = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (lastKnownLoc != null) {
                // The int constructor of GeoPoint takes degrees times 1E6; a latitude of 47.5, for
                // example, becomes 47500000 here and is divided back to 47.5, so any precision
                // below a millionth of a degree is cut off.
                int lon = (int) (lastKnownLoc.getLongitude() * 1E6);
                int lat = (int) (lastKnownLoc.getLatitude() * 1E6);
                IMapController mapController = map.getController();
                mapController.setZoom(14.2);
                GeoPoint startPoint = new GeoPoint(lat, lon);
                mapController.setCenter(startPoint);
            } else if (lastKnownLocWlan != null) {

                int lon = (int) (lastKnownLocWlan.getLongitude() * 1E6);
                int lat = (int) (lastKnownLocWlan.getLatitude() * 1E6);
                IMapController mapController = map.getController();
                mapController.setZoom(14.2);
                GeoPoint startPoint = new GeoPoint(lat, lon);
                mapController.setCenter(startPoint);

            } else {
                Toast.makeText(this.getApplicationContext(), R.string.notExactlyFindPosition, Toast.LENGTH_LONG).show();
            }
            // Inserted at index 0, below the location and marker overlays, so pins receive taps
            // before this activity's map-wide tap and long-press handlers.
            MapEventsOverlay mapEventsOverlay = new MapEventsOverlay(this, this);
            map.getOverlays().add(0, mapEventsOverlay);
            final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(map);
            mScaleBarOverlay.setCentred(true);
            //play around with these values to get the location on screen in the right place for your application
            mScaleBarOverlay.setScaleBarOffset(dm.widthPixels / 2, 10);
            map.getOverlays().add(mScaleBarOverlay);


            ArrayList<customer> list = new ArrayList<>();


            if (listName.equals("all")) {
                // Uses the shared list object from globals itself, not a copy.
                list = globals.currentCustomerList;
            }

            if (listName.equals("onlyEmp")) {
                list = globals.currentCustomerListOnlyEmp;
            }


            // A customer counts as unlocated when either coordinate is exactly 0.0, so one at
            // latitude 0 with a real longitude also goes to geocoding.
            if (list != null && !(list.size() == 0)) {
                for (customer cus : list) {
                    // customers without coordinates still have to be geocoded
                    if (cus.getLatitude() == 0.0 || cus.getLongitude() == 0.0) {
                        cusListErrorAddress.add(cus);
                    } else {
                        cusListAddressOkay.add(cus);
                    }
                }

                // The error button is tinted by whether any customer in the loaded list lacks
                // coordinates.
                if (cusListErrorAddress != null && !(cusListErrorAddress.size() == 0)) {
                    errorAddresses.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FC0303")));
                } else {
                    errorAddresses.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#116b47")));
                }
            }

            if (cusListErrorAddress != null && !(cusListErrorAddress.size() == 0)) {
                // The task geocodes a copy of these customers in the background and then leaves
                // only the still-unresolved ones in cusListErrorAddress.
                new GeocodingTask().execute(new ArrayList<>(cusListErrorAddress), 1);
            }

            // Pins for customers that were already located are added at once, while pins for
            // geocoded ones follow in GeocodingTask.onPostExecute.
            if (cusListAddressOkay != null && !(cusListAddressOkay.size() == 0)) {
                for (customer cus : cusListAddressOkay) {
                    Marker newCusMarker = getNewCusMarker(cus);
                    map.getOverlays().add(newCusMarker);
                }
            }

            // Only the empty string is refused and the text is sent as typed; the search result
            // only recentres the map and changes no customer.
            bt_searchbutton_mapview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String strAddress = et_cusMapView_searchText.getText().toString();
                    if (!strAddress.equals("")) {
                        new GeocodingTaskSearchLogic().execute(strAddress, 1);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.noAddressEntered, Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Writes the long-press coordinate into selectedCus, stores it and replaces its pin,
            // then leaves pin mode. selectedCus is non-null whenever newLat and newlong are
            // nonzero, because they are set only in pin mode, and pin mode starts only after a
            // customer is chosen.
            bt_cusMapView_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A pin lying exactly on latitude 0 or longitude 0 counts as not placed and is
                    // refused with a message.
                    if (!(newLat == 0 || newlong == 0)) {
                        // Dropping the customer from the error list keeps it out of the next error
                        // dialog.
                        if (cusListErrorAddress.contains(selectedCus)) {
                            cusListErrorAddress.remove(selectedCus);
                        }
                        // Sets the same object back at its own index, so the list keeps its order;
                        // the coordinates are set again below for customers that are not in this
                        // list.
                        if (cusListAddressOkay.contains(selectedCus)) {
                            int index = cusListAddressOkay.indexOf(selectedCus);
                            selectedCus.setLatitude(newLat);
                            selectedCus.setLongitude(newlong);
                            cusListAddressOkay.set(index, selectedCus);
                        }

                        selectedCus.setLatitude(newLat);
                        selectedCus.setLongitude(newlong);

                        // The changed customer is stored through customerDataService before the
                        // map is updated.
                        customerDataService customerData = new customerDataService();
                        customerData.writeCustomer(selectedCus);


                        // The marker id is the customer id, set in getNewCusMarker, and the
                        // temporary pin's id is "longPressMarker". Both are removed here before
                        // the customer's pin is added at its new position, walking from the end
                        // so that a removal skips no overlay.
                        for (int i = map.getOverlays().size() - 1; i >= 0; i--) {
                            Overlay overlay = map.getOverlays().get(i);
                            if (overlay instanceof Marker && (((Marker) overlay).getId().equals(selectedCus.getId()))) {
                                map.getOverlays().remove(overlay);
                            }
                            if (overlay instanceof Marker && (((Marker) overlay).getId().equals("longPressMarker"))) {
                                map.getOverlays().remove(overlay);
                            }
                        }
                        // The new pin comes from getNewCusMarker, so it carries the customer id
                        // and the tap dialog like every other pin.
                        map.getOverlays().add(getNewCusMarker(selectedCus));
                        map.invalidate();
                        // Hides the editing panels and shows the two floating buttons again,
                        // reversing what entering pin mode did.
                        ll_customer_information.setVisibility(View.GONE);
                        ll_cusMapView_search_selectedCus.setVisibility(View.GONE);
                        ll_cusMapView_save_cancel.setVisibility(View.GONE);

                        getMyLocation.setVisibility(View.VISIBLE);
                        errorAddresses.setVisibility(View.VISIBLE);

                        // Resetting these ends pin mode; a later long press does nothing until a
                        // customer is selected again.
                        longPressMarker = null;
                        newLat = 0;
                        newlong = 0;
                        setPinMode = false;
                        selectedCus = null;
                        tv_selectedCusInfo.setText(R.string.cusInfoShort);
                        Toast.makeText(getApplicationContext(), R.string.newCusPinAdded, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.newCusPinNotAdded, Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Leaves pin mode without writing anything: the customer keeps its old coordinate and
            // pin, and only the temporary pin is removed.
            bt_cusMapView_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ll_customer_information.setVisibility(View.GONE);
                    ll_cusMapView_search_selectedCus.setVisibility(View.GONE);
                    ll_cusMapView_save_cancel.setVisibility(View.GONE);
                    getMyLocation.setVisibility(View.VISIBLE);
                    errorAddresses.setVisibility(View.VISIBLE);
                    newLat = 0;
                    newlong = 0;
                    longPressMarker = null;
                    setPinMode = false;
                    selectedCus = null;
                    tv_selectedCusInfo.setText(R.string.cusInfoShort);

                    // Walks from the end like the save handler, so that a removal skips no
                    // temporary pin.
                    for (int i = map.getOverlays().size() - 1; i >= 0; i--) {
                        Overlay overlay = map.getOverlays().get(i);
                        if (overlay instanceof Marker && (((Marker) overlay).getId().equals("longPressMarker"))) {
                            map.getOverlays().remove(overlay);
                        }
                    }

                }
            });

            // Recentres on the GPS or network fix captured in onCreate, preferring GPS, at the
            // same zoom as the start view.
            getMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lastKnownLoc != null) {
                        int lon = (int) (lastKnownLoc.getLongitude() * 1E6);
                        int lat = (int) (lastKnownLoc.getLatitude() * 1E6);
                        IMapController mapController = map.getController();
                        mapController.setZoom(14.2);
                        GeoPoint startPoint = new GeoPoint(lat, lon);
                        mapController.setCenter(startPoint);
                    } else if (lastKnownLocWlan != null) {
                        int lon = (int) (lastKnownLocWlan.getLongitude() * 1E6);
                        int lat = (int) (lastKnownLocWlan.getLatitude() * 1E6);
                        IMapController mapController = map.getController();
                        mapController.setZoom(14.2);
                        GeoPoint startPoint = new GeoPoint(lat, lon);
                        mapController.setCenter(startPoint);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.notExactlyFindPosition, Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Lists the customers still in cusListErrorAddress as "id) name" and lets one be
            // picked for manual placement. The list is read when the button is pressed, so it
            // reflects any geocoding and saves that have finished by then.
            errorAddresses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Holds the same customers as the rows, in the same order, so a row index maps
                    // straight to its customer.
                    final ArrayList<customer> cusListRouteFullCustomer = new ArrayList<>();
                    final ArrayList<String> stringArray = new ArrayList<>();
                    // With no errors, a single text row is shown that has no customer behind it,
                    // and the row handler skips that row.
                    if (cusListErrorAddress != null && cusListErrorAddress.size() != 0) {
                        for (customer cus : cusListErrorAddress) {
                            String text = cus.getId() + ")" + " " + cus.getName();
                            stringArray.add(text);
                            cusListRouteFullCustomer.add(cus);
                        }
                    } else {
                        stringArray.add(getString(R.string.noAddressErrorFound));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomerMapActivity.this);
                    // The title starts with the number of unresolved customers, for example "3"
                    // followed by the resource text.
                    builder.setTitle(cusListErrorAddress.size() + getString(R.string.addressesWereNotDound));
                    builder.setAdapter(new ArrayAdapter<String>(CustomerMapActivity.this,
                            android.R.layout.simple_list_item_activated_1, stringArray),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    // the "no errors" entry has no customer behind it
                                    if (which >= cusListRouteFullCustomer.size()) {
                                        return;
                                    }
                                    // Entering pin mode shows the panels and hides the floating
                                    // buttons, the same steps as the move button in a marker
                                    // dialog.
                                    ll_customer_information.setVisibility(View.VISIBLE);
                                    ll_cusMapView_search_selectedCus.setVisibility(View.VISIBLE);
                                    ll_cusMapView_save_cancel.setVisibility(View.VISIBLE);
                                    getMyLocation.setVisibility(View.GONE);
                                    errorAddresses.setVisibility(View.GONE);

                                    // Any earlier long-press coordinate is dropped, so save
                                    // accepts only a pin placed for this customer.
                                    longPressMarker = null;
                                    setPinMode = true;
                                    newLat = 0;
                                    newlong = 0;

                                    selectedCus = cusListRouteFullCustomer.get(which);
                                    tv_selectedCusInfo.setText(selectedCus.getName());

                                    Toast toast = Toast.makeText(getApplicationContext(), R.string.placePinOnTheMap, Toast.LENGTH_SHORT);
                                    toast.show();

                                }
                            });
                    // Closes the dialog without selecting anyone.
                    builder.setNeutralButton(R.string.button_groundplan_back_dialog, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //dismiss the dialog
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            });
        } else {

            // Without location permission both floating buttons only show a message, and no
            // customers are loaded.
            getMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.notPossibleWithoutAuth, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            errorAddresses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.notPossibleWithoutAuth, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            // Fixed fallback view at zoom 5, used while permission is missing.
            IMapController mapController = map.getController();
            mapController.setZoom(5.0);
            GeoPoint startPoint = new GeoPoint(47.80965700693729, 13.05510473881393);
            mapController.setCenter(startPoint);
            // The answer arrives in onRequestPermissionsResult, which recreates the activity when
            // both permissions are granted, so onCreate runs again in the granted branch.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Forwards the lifecycle to the MapView, paired with onPause.
     */
    public void onResume() {
        super.onResume();
        map.onResume();
    }

    /**
     * Single taps on the empty map are reported as handled and do nothing.
     */
    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        return true;
    }

    /**
     * In pin mode this records the pressed coordinate and shows it with one temporary marker,
     * which later presses move instead of adding another; outside pin mode presses are ignored.
     */
    @Override
    public boolean longPressHelper(GeoPoint p) {
        if (setPinMode) {
            newLat = p.getLatitude();
            newlong = p.getLongitude();

            GeoPoint newLongPress = new GeoPoint(newLat, newlong);
            if (longPressMarker != null) {
                longPressMarker.setPosition(newLongPress);
            } else {
                longPressMarker = new Marker(map);
                longPressMarker.setPosition(newLongPress);
                // This id lets save and cancel find and remove the temporary pin among the
                // overlays.
                longPressMarker.setId("longPressMarker");
                longPressMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                map.getOverlays().add(longPressMarker);
            }
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    public void onPause() {
        super.onPause();
        map.onPause();
    }

    /**
     * Ignores requestCode and both arrays and rereads the two permissions, so it reacts the same
     * way to any request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // recreate runs onCreate again, which now takes the granted branch and loads the
            // customers.
            recreate();
        } else {
            // A non-cancelable dialog: the user must either request the permissions again, which
            // returns here, or go to MainActivity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.reallyDenyPermission);
            builder
                    .setMessage(getString(R.string.permmissionsNeededForMap) + " \n\n" + getString(R.string.attentionPermissionDeny))
                    .setCancelable(false)
                    .setPositiveButton(R.string.authorize, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(CustomerMapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(CustomerMapActivity.this, MainActivity.class);
                            startActivity(i);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Called by customerAdapter when the row in a marker dialog is clicked. position is not used;
     * the customer opened is selectedCus, the top of the marker dialog stack.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (selectedCus != null) {
            Intent intent = new Intent(CustomerMapActivity.this, CustomerActivity.class);
            // CustomerActivity receives the customer id under the key "CustomerID".
            intent.putExtra("CustomerID", selectedCus.getId());
            startActivity(intent);
        }
    }


    /**
     * Builds a pin for one customer at its stored coordinate. The icon follows the customer's sort
     * interval colour when it matches one of four exact strings; otherwise the default marker icon
     * stays. The marker id is the customer id, which the save handler uses to find and remove the
     * old pin.
     */
    public Marker getNewCusMarker(customer cus) {
        double lat = cus.getLatitude();
        double lon = cus.getLongitude();

        GeoPoint geoPoint = new GeoPoint(lat, lon);
        Marker marker = new Marker(map);
        marker.setPosition(geoPoint);
        //Checke Texfarbe
        cus.getSortIntervalColor().equals("#ffffff");
        // pick the pin icon matching the sort interval colour
        if (cus.getSortIntervalColor().equals("#eb4034")) {
            marker.setIcon(getResources().getDrawable(R.drawable.cuspin_red));
        }
        if (cus.getSortIntervalColor().equals("#ed7428")) {
            marker.setIcon(getResources().getDrawable(R.drawable.cuspin_orange));
        }
        if (cus.getSortIntervalColor().equals("#ebe710")) {
            marker.setIcon(getResources().getDrawable(R.drawable.cuspin_yellow));
        }
        if (cus.getSortIntervalColor().equals("#008f18")) {
            marker.setIcon(getResources().getDrawable(R.drawable.cuspin_green));
        }
        marker.setTitle(cus.getName());
        marker.setSubDescription(cus.getSortIntervalText());
        marker.setId(cus.getId());
        // Anchored at the bottom centre so the tip of the pin sits on the coordinate, as for the
        // temporary pin.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        // A tap pushes the customer onto the open-dialog stack and shows a non-cancelable dialog
        // listing only this customer, with a back button and a move button.
        marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                selectedCus = cus;
                // A customer already on the stack is not added twice, so tapping the same pin
                // again only opens another dialog.
                if (!(selectedCus == null) && !(customersOpenDialog == null)) {
                    if (customersOpenDialog.contains(selectedCus) == false) {
                        customersOpenDialog.add(selectedCus);
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomerMapActivity.this);
                builder.setView(R.layout.monitoring_showplan);
                ArrayList<customer> customerDialogPlan = new ArrayList<>();
                customerDialogPlan.add(cus);
                // These take null listeners; the real ones are set in onShow, because a listener
                // given to the builder would always dismiss the dialog.
                builder.setPositiveButton(R.string.movePin, null);
                builder.setNeutralButton(R.string.button_groundplan_back_dialog, null);
                customerAdapter adapter = new customerAdapter(CustomerMapActivity.this, customerDialogPlan);
                adapter.setClickListener(CustomerMapActivity.this);
                final AlertDialog dialog = builder.create();
                // Outside taps and the back key cannot close it, so the stack and dialoglist
                // change only through the two buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // getButton returns the buttons only once the dialog is shown, so both listeners
                // are installed in onShow.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog1Click) {
                        // Override the setOnClickListener from the BUTTON_NEUTRAL created from the Builder
                        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Worked example: a stack [A, B] with B selected gives
                                        // index 1, B is removed and A becomes selectedCus. With
                                        // one entry or none, the stack is cleared and nothing
                                        // stays selected.
                                        if (customersOpenDialog != null && customersOpenDialog.size() > 1) {
                                            int index = customersOpenDialog.indexOf(selectedCus);
                                            customersOpenDialog.remove(selectedCus);
                                            selectedCus = customersOpenDialog.get(index - 1);
                                        } else {
                                            selectedCus = null;
                                            customersOpenDialog.clear();
                                        }
                                        // Only this dialog closes; any other open marker dialogs
                                        // stay on screen.
                                        dialog1Click.dismiss();
                                        dialoglist.remove(dialog1Click);
                                        customerDialogPlan.clear();
                                    }
                                });

                        // Starts pin mode for this dialog's customer and closes every open marker
                        // dialog.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectedCus = cus;
                                // The views are looked up again here because the locals of
                                // onCreate are out of reach in this method.
                                FloatingActionButton getMyLocation = findViewById(R.id.floatingActionButton_getMyLocation);
                                FloatingActionButton errorAddresses = findViewById(R.id.floatingActionButton_errosAddress);
                                TextView tv_selectedCusInfo = findViewById(R.id.textView_selectedCusInfo);
                                LinearLayout ll_customer_information = findViewById(R.id.ll_cusMapView_search);
                                LinearLayout ll_cusMapView_search_selectedCus = findViewById(R.id.ll_cusMapView_search_selectedCus);
                                LinearLayout ll_cusMapView_save_cancel = findViewById(R.id.ll_cusMapView_save_cancel);

                                ll_customer_information.setVisibility(View.VISIBLE);
                                ll_cusMapView_search_selectedCus.setVisibility(View.VISIBLE);
                                ll_cusMapView_save_cancel.setVisibility(View.VISIBLE);


                                getMyLocation.setVisibility(View.GONE);
                                errorAddresses.setVisibility(View.GONE);
                                tv_selectedCusInfo.setText(selectedCus.getName());

                                // The same reset as in the error dialog, so save needs a fresh
                                // long press for this customer.
                                longPressMarker = null;
                                setPinMode = true;
                                newLat = 0;
                                newlong = 0;
                                customerDialogPlan.clear();
                                customersOpenDialog.clear();
                                // Dismissing does not remove entries from dialoglist, so the loop
                                // does not change the list it walks; the list is cleared
                                // afterwards.
                                if (dialoglist != null && !(dialoglist.size() == 0)) {
                                    for (AlertDialog dialog : dialoglist) {
                                        dialog.dismiss();
                                    }
                                }
                                dialoglist.clear();
                            }
                        });
                    }
                });
                // The dialog is added to dialoglist after show, and the RecyclerView is looked up
                // only after show because the dialog's content view exists from then on.
                dialog.show();
                dialoglist.add(dialog);
                // The list holds only this customer, and clicks on its row go to onItemClick.
                RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView_trapOnPlan_monitoring);
                recyclerView.setLayoutManager(new LinearLayoutManager(CustomerMapActivity.this));
                recyclerView.setAdapter(adapter);
                // Returns false, so the tap is not reported as consumed.
                return false;
            }
        });
        return marker;
    }

    /**
     * Asks only for the permissions in the array that are not yet granted, and makes no request
     * when all of them are granted.
     */
    private void requestPermissionsIfNecessary(String[] permissions) {
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                permissionsToRequest.add(permission);
            }
        }
        if (permissionsToRequest.size() > 0) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionsToRequest.toArray(new String[0]),
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Looks up one address synchronously through Nominatim and returns its coordinate; the call
     * waits for the network, and an empty result makes get(0) throw an IndexOutOfBoundsException.
     */
    public GeoPoint getLocationFromAddressOSM(String strAddress) throws IOException {
        GeoPoint geoPoint = new GeoPoint(0.0, 0.0);
        GeocoderNominatim geocoder = new GeocoderNominatim(userAgent);
        List<Address> addressList = geocoder.getFromLocationName(strAddress, 1);
        double latitude = addressList.get(0).getLatitude();
        double longitude = addressList.get(0).getLongitude();
        geoPoint.setLatitude(latitude);
        geoPoint.setLongitude(longitude);
        return geoPoint;
    }

    /**
     * Looks up the search text in the background and centres the map on the first match at zoom
     * 19; a failed lookup and an empty result get different messages.
     */
    private class GeocodingTaskSearchLogic extends AsyncTask<Object, Void, List<Address>> {

        int mIndex;

        @Override
        protected List<android.location.Address> doInBackground(Object... params) {
            // params[0] is the search text and params[1] an int, as passed by the search button.
            String strAddress = (String) params[0];
            mIndex = (int) params[1];
            GeocoderNominatim geocoder = new GeocoderNominatim(userAgent);
            geocoder.setOptions(true); //ask for enclosing polygon (if any)
            try {
                map.getBoundingBox();
                // Asks for at most one result; any exception becomes a null result, which
                // onPostExecute reports as a geocoding error.
                return geocoder.getFromLocationName(strAddress, 1, 0.0, 0.0, 0.0, 0.0, false);
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Runs on the main thread, where the map controller can be used.
         */
        protected void onPostExecute(List<Address> foundAdresses) {
            if (foundAdresses == null) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.geocodingError, Toast.LENGTH_SHORT);
                toast.show();
            } else if (foundAdresses.size() == 0) { //if no address found, display an error
                Toast toast = Toast.makeText(getApplicationContext(), R.string.noAddressFoundError, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                IMapController mapController = map.getController();
                mapController.setZoom(19.0);
                GeoPoint searchPoint = new GeoPoint(foundAdresses.get(0).getLatitude(), foundAdresses.get(0).getLongitude());
                mapController.setCenter(searchPoint);
            }
        }
    }

    /**
     * Geocodes the given customers one at a time on a background thread and stores each found
     * coordinate at once; on the main thread it then narrows the error list and pins the customers
     * that were found.
     */
    private class GeocodingTask extends AsyncTask<Object, Void, List<Address>> {

        int mIndex;
        /**
         * Customers whose lookup failed or gave no result, in input order; onPostExecute keeps
         * only these in cusListErrorAddress.
         */
        ArrayList<customer> customersAddressNotFound = new ArrayList<>();

        @Override
        protected List<android.location.Address> doInBackground(Object... params) {
            // params[0] is the customer list to look up and params[1] an int, matching the call in
            // onCreate.
            ArrayList<customer> CusList = (ArrayList<customer>) params[0];
            mIndex = (int) params[1];
            GeocoderNominatim geocoder = new GeocoderNominatim(userAgent);
            geocoder.setOptions(true); //ask for enclosing polygon (if any)
            try {
                map.getBoundingBox();
                List<android.location.Address> foundAdresses = new ArrayList<>();
                // Cleared at the start of each run, so only customers found in this run are pinned
                // afterwards.
                customersAfterCheck.clear();
                for (customer cus : CusList) {
                    List<android.location.Address> oneAddress;
                    // The full address string of each customer is sent, asking for at most one
                    // match.
                    try {
                        oneAddress = geocoder.getFromLocationName(cus.getAddress().getFullAddressString(), 1, 0.0, 0.0, 0.0, 0.0, false);
                    } catch (IOException e) {
                        // A failed lookup counts as not found, and the other customers are still
                        // looked up.
                        oneAddress = null;
                    }
                    // A null result and an empty result are treated alike: the customer stays
                    // unresolved.
                    if (oneAddress != null && !(oneAddress.size() == 0)) {
                        foundAdresses.add(oneAddress.get(0));
                        // The customer object itself gets the coordinate, so every list holding
                        // that object, including the list in globals it came from, sees the
                        // change.
                        cus.setLatitude(oneAddress.get(0).getLatitude());
                        cus.setLongitude(oneAddress.get(0).getLongitude());
                        customerDataService cusSave = new customerDataService();
                        // Each found coordinate is written at once.
                        cusSave.writeCustomer(cus);
                        customersAfterCheck.add(cus);
                    } else {
                        // The log line includes id, name and address so that unresolved entries
                        // can be traced.
                        customersAddressNotFound.add(cus);
                        Log.i("MyApp", cus.getId() + ": " + cus.getName() + " / " + cus.getAddress().getFullAddressString() + " -> adresse nicht gefunden!");
                    }
                }
                // An empty list means every lookup failed or found nothing; it is still non-null,
                // so onPostExecute still narrows the error list.
                return foundAdresses;
            } catch (Exception ex) {
                // An exception outside the per-customer lookups ends the task with null;
                // coordinates already written stay written.
                return null;
            }
        }

        protected void onPostExecute(List<Address> foundAdresses) {
            // The error list is narrowed only after the whole loop finishes, on the main thread
            // that also reads it in the error dialog and removes saved customers from it. If an
            // exception occurs, it keeps its previous contents.
            if (foundAdresses != null) {
                cusListErrorAddress.retainAll(customersAddressNotFound);
            }
            // Null gives a geocoding error message and an empty list a not-found message;
            // otherwise each found customer gets a pin.
            if (foundAdresses == null) {
                Toast toast = Toast.makeText(getApplicationContext(), R.string.geocodingError, Toast.LENGTH_SHORT);
                toast.show();
            } else if (foundAdresses.size() == 0) { //if no address found, display an error
                Toast toast = Toast.makeText(getApplicationContext(), R.string.noAddressFoundError, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                // customersAfterCheck is read here on the main thread, after doInBackground has
                // finished filling it.
                for (customer cus : customersAfterCheck) {
                    Marker newCusMarker = getNewCusMarker(cus);
                    map.getOverlays().add(newCusMarker);
                }
            }
        }
    }


}
