/*
 * Main screen after login. It binds the signed-in user's realtime database and storage and loads
 * reference data and settings into `globals` with one-shot listeners. It then resolves the current
 * employee, or the self-monitoring user, and from that the customer lists and the live task lists.
 * Five tabs switch one RecyclerView between five adapters, and each adapter is built by its load
 * callback. Customers get an urgency state and a days-left sort key from their maintenance
 * interval, plus a responsible-employee text, before they are sorted. For two database instances,
 * a device list is fetched over HTTP on a worker thread and feeds a TMS alert badge.
 */
package com.melrerix.wabeandroid;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.melrerix.wabeandroid.adapter.customerAdapter;
import com.melrerix.wabeandroid.adapter.taskAdapter;
import com.melrerix.wabeandroid.data.animal;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.dayliReport;
import com.melrerix.wabeandroid.data.decoy;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.data.monitoringSettings;
import com.melrerix.wabeandroid.data.reportSettings;
import com.melrerix.wabeandroid.data.task;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.traplinked;
import com.melrerix.wabeandroid.dataService.taskDataService;
import com.melrerix.wabeandroid.dataService.trapDataService;
import com.melrerix.wabeandroid.dataService.trapHistoryDataService;
import com.melrerix.wabeandroid.helper.db.LocalStore;
import com.melrerix.wabeandroid.helper.globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both adapters' click interfaces, so task taps and customer taps all arrive in the
 * single `onItemClick` method, which tells them apart by each adapter's clicked flag.
 */
public class MainActivity extends AppCompatActivity implements taskAdapter.ItemClickListener, customerAdapter.ItemClickListener {
    /**
     * Shown at the start of loading in `onCreate`. It is dismissed by the user-resolution path, by
     * the daily-report check, and by any cancelled load, whichever comes first.
     */
    private ProgressDialog progressDialog;
    /**
     * Adapter for tab 0, the employee's own open tasks. `loadTasksForEmp` replaces it with a new
     * instance on every database change, and it stays null until the first callback.
     */
    taskAdapter adapterTask;
    /**
     * Adapter for tab 1, the pool tasks. `loadPoolTasks` rebuilds it on every change, in the same
     * way as `adapterTask`.
     */
    taskAdapter adapterTaskPool;
    /**
     * Adapter for tab 2, all active customers. It is built from a copy of the sorted active list
     * once the customers load finishes.
     */
    customerAdapter adapterCustomer;
    /**
     * Adapter for tab 4: only the customers whose ids appear in the current user's customer id
     * list. It is also the only list a self-monitoring user sees.
     */
    customerAdapter adapterCustomerOnlyEmp;
    /**
     * Adapter for tab 3: customers whose follow-up checks value is set and is neither empty nor
     * "0".
     */
    customerAdapter adapterCustomerJobCus;
    RecyclerView recyclerView;
    /**
     * Raw task list for the current employee. Each change event clears and refills it, and it also
     * receives the `hasRead` write-backs.
     */
    ArrayList<task> myListDataTask;
    /**
     * Raw pool task list. `loadPoolTasks` clears and refills it on each change.
     */
    ArrayList<task> myListDataPoolTask;
    /**
     * Every customer read from the database, inactive ones included. `updateTrapCus` and
     * `updateTrapHist` walk this list by index.
     */
    ArrayList<customer> myListDataCustomer;
    /**
     * Filled in the order of the current user's customer id list, so an id that is listed twice
     * adds that customer twice. It is sorted by interval after filling.
     */
    ArrayList<customer> customersOnlyEmp;
    /**
     * Job customers, selected from the active list by their follow-up checks value.
     */
    ArrayList<customer> customersJobCus;


    /**
     * Gate for the tab listener and both add buttons. It turns true only at the end of a customer
     * load callback, so tab taps made earlier are ignored.
     */
    Boolean customerDataFullyLoaded=false;

    /**
     * Stays disabled until `updateTrapBadge` has run once, which happens only after a device list
     * has been parsed.
     */
    Button goToTms;
    /**
     * Shows `alertTraps` as text.
     */
    TextView trapBadge;


    /**
     * Number of customers currently ticked for a route. `onItemClick` keeps it between 0 and 10.
     */
    int customerSelectedForRoute = 0;
    /**
     * Running alert count that `updateTrapBadge` adds to. It is a field, so it keeps its value
     * across calls.
     */
    int alertTraps=0;
    /**
     * Counter that `updateTrapCus` increases for each trap it rewrites. `updateTrapHist` only logs
     * it.
     */
    int allDbTraps=0;

    /**
     * Sent as the "listId" extra to `CustomerMapActivity`. It is "onlyEmp" while tab 4 is selected
     * and "all" on every other tab.
     */
    String listNameForMap="all";

    /**
     * Service objects created with the activity. Of the two, only `trapService` is called, by
     * `updateTrapCus` to write traps back.
     */
    trapHistoryDataService trapHistoryService = new trapHistoryDataService();
    trapDataService trapService = new trapDataService();

    /**
     * Every load started here is asynchronous; when this method returns, only the views and the
     * listeners exist. Callbacks fill `globals` and the adapters later, in whatever order the
     * database answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Masks the UI mode down to its night bits. Any value other than "night yes", including
        // undefined, is treated as day mode.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                globals.nightModeOn = false;
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                globals.nightModeOn = true;
                break;
            default:
                globals.nightModeOn = false;
        }

        // The one list view shared by all five tabs. The tab listener and the task loaders swap
        // its adapter.
        recyclerView = findViewById(R.id.recyclerViewMain);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The lists start empty here. The customer callbacks append to these same objects rather
        // than replacing them.
        myListDataTask = new ArrayList<task>();
        myListDataPoolTask = new ArrayList<task>();
        myListDataCustomer = new ArrayList<customer>();
        customersOnlyEmp = new ArrayList<customer>();
        customersJobCus = new ArrayList<customer>();
        // A global flag, so it is reset here to avoid carrying a full route state over from an
        // earlier instance of this screen.
        globals.maxCustomersInRoute = false;

        // Every database path below needs `currentLoginUser`. Without it the activity closes,
        // opens the login screen and returns, so no listener is registered.
        if(globals.currentLoginUser!=null){
            globals.currentDatabase = FirebaseDatabase.getInstance(globals.currentLoginUser.getInstanceRealtime());
            globals.currentStorage = FirebaseStorage.getInstance(globals.currentLoginUser.getInstanceStorage());
        }
        else {
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }

        // The local database instance is stored in `globals` for use by other screens.
        globals.currentLocalStore=LocalStore.getDbInstance(getApplicationContext());

        // The flag is a boxed Boolean, so a missing (null) value counts as not self-monitoring.
        globals.isUserSelfMonitoring = globals.currentLoginUser.getSelfMonitoring()!=null && globals.currentLoginUser.getSelfMonitoring();

        Button userLogout = findViewById(R.id.button_main_logout);
        goToTms = findViewById(R.id.button_main_goToTMS);
        TextView activeUser = findViewById(R.id.textView_activeUser);
        LinearLayout userLogoutInfoLayout = findViewById(R.id.LinearLayout_userAndLogout);

        // The add buttons start hidden and disabled. The customer tabs 2 and 3 show them, and a
        // finished customer load enables them.
        Button addCustomer = findViewById(R.id.floatingActionButtonMain);
        addCustomer.setVisibility(View.GONE);
        addCustomer.setEnabled(false);

        Button addJobCustomer = findViewById(R.id.ButtonJobCus);
        addJobCustomer.setVisibility(View.GONE);
        addJobCustomer.setEnabled(false);

        // Container of both add buttons. It is shown and hidden together with them.
        LinearLayout lilaNewCusJobCus = findViewById(R.id.LinearLayout_newCus_newJobCus);
        lilaNewCusJobCus.setVisibility(View.GONE);
        lilaNewCusJobCus.setEnabled(false);

        FrameLayout tmsFrame = findViewById(R.id.frame2_tms);

        trapBadge = findViewById(R.id.trap_badge);
        // Starts at "0" because `alertTraps` is still 0 here.
        trapBadge.setText(Integer.toString(alertTraps));

        // The button stays disabled until `updateTrapBadge` enables it after a device list has
        // been parsed.
        goToTms.setEnabled(false);

        // the TMS view is only offered for these two database instances
        if(!globals.currentLoginUser.getInstanceRealtime().equals("https://tenant-one-rtdb.example/") && !globals.currentLoginUser.getInstanceRealtime().equals("https://tenant-two-rtdb.example/")){

            // For every other instance, the TMS button and its frame are hidden and no device list
            // is fetched, so `globals.traplinkedTraps` keeps whatever value it already had.
            goToTms.setVisibility(View.GONE);
            tmsFrame.setVisibility(View.GONE);
        } else {
            // The device service token is a setting of the tenant database, not part of the app.
            globals.currentDatabase.getReference("settings/traplinkedToken").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A missing setting yields null, which is still passed on and ends up as the
                    // text of the bearer header.
                    getTraplinkedData(snapshot.getValue(String.class));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }

        // Hidden by default. The employee branch shows it only for users who have not turned off
        // the daily report.
        Button empReport = findViewById(R.id.button_main_empreport);
        empReport.setVisibility(View.GONE);
        Button routePlanner = findViewById(R.id.button_main_route);

        SearchView mainSearch = findViewById(R.id.searchViewMain);

        // In night mode, the search field gets the night background.
        if(globals.nightModeOn){
            mainSearch.setBackgroundResource(R.drawable.background_night);
        }
        mainSearch.setQueryHint(getString(R.string.queryHintSearchOrder));

        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Scrollable mode lets all five tabs fit on narrow screens.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // A self-monitoring user loses tabs 0 to 3 and the route and report row. Their customer
        // load later selects tab 4, which is the only tab they can use.
        if(globals.isUserSelfMonitoring){
            HorizontalScrollView emReScroll = findViewById(R.id.horizontalScrollViewEmpReport);
            LinearLayout routeAndEmpReLayout = findViewById(R.id.LinearLayout_routeAndEmpReport);
            routeAndEmpReLayout.setVisibility(View.GONE);
            emReScroll.setVisibility(View.GONE);
            tabLayout.getTabAt(0).view.setVisibility(View.GONE);
            tabLayout.getTabAt(1).view.setVisibility(View.GONE);
            tabLayout.getTabAt(2).view.setVisibility(View.GONE);
            tabLayout.getTabAt(3).view.setVisibility(View.GONE);
        }

        // Asks Play for update info. When an update is available and the immediate type is
        // allowed, it starts the blocking update flow with `MY_REQUEST_CODE`. A failure to start
        // the flow is only printed.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });

        // Modal loading dialog. Success paths dismiss it only once the user, and the daily report
        // where needed, have been resolved; any cancelled load also dismisses it.
        progressDialog = ProgressDialog.show(this, getString(R.string.pleaseWait),
                getString(R.string.loadingData));
        // Reset so that the tab listener and the add buttons stay inert until this run's customer
        // load completes.
        customerDataFullyLoaded = false;
        // Reads every child of "animal" into a list stored in `globals.currentAnimalLists`. The
        // list is replaced as a whole, not merged.
        globals.currentDatabase.getReference("animal").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<animal> aniList = new ArrayList<animal>();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    animal dataAni = postSnapshot.getValue(animal.class);
                    aniList.add(dataAni);
                }
                globals.currentAnimalLists=aniList;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });
        // Trap types are stored as plain strings in child order.
        globals.currentDatabase.getReference("traptype").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<String> trapList = new ArrayList<String>();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    String dataTrap = postSnapshot.getValue(String.class);
                    trapList.add(dataTrap);
                }
                globals.currentTrapTyps=trapList;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });

        // Monitoring option names, also stored as plain strings in child order.
        globals.currentDatabase.getReference("settings/variousMonitoringOptions").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<String>  varMoOpList = new ArrayList<>();
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        String dataTrap = postSnapshot.getValue(String.class);
                            varMoOpList.add(dataTrap);
                    }
                    globals.currentVariousMonitoringOptions = varMoOpList;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });

        // A missing node or a failed read both fall back to a `reportSettings` with all nine flags
        // true, so later code always finds a non-null object.
        globals.currentDatabase.getReference("settings/reportSettings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                globals.currentReportSettings  = snapshot.getValue(reportSettings.class);
                if(globals.currentReportSettings==null){
                    globals.currentReportSettings = new reportSettings(true, true, true, true, true, true, true, true, true);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                globals.currentReportSettings = new reportSettings(true, true, true, true, true, true, true, true, true);
                Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });
        // The logo is kept as a Base64 string. A missing node or an error stores "", never null.
        globals.currentDatabase.getReference("settings/logoImg").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                globals.companyLogoBase64  = snapshot.getValue(String.class);
                if(globals.companyLogoBase64==null){
                    globals.companyLogoBase64="";}

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                globals.companyLogoBase64="";
                Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });

        // A missing node or an error falls back to `monitoringSettings(false, false)`.
        globals.currentDatabase.getReference("settings/monitoringSettings").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                globals.currentMonitoringSettings  = snapshot.getValue(monitoringSettings.class);
                if(globals.currentMonitoringSettings==null){
                    globals.currentMonitoringSettings=new monitoringSettings(false, false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                globals.currentMonitoringSettings=new monitoringSettings(false, false);
                Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });

        // Maps the stored text to a scale factor: "1"→0.5, "2"→0.75, "3"→1, "4"→1.25 and "5"→1.5.
        // Any other text, a missing value or an error gives 1. Example: "4" sets `trapPinSize` to
        // 1.25.
        globals.currentDatabase.getReference("settings/trapPinSize").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String currentPinSize;

                currentPinSize  = snapshot.getValue(String.class);
                if(currentPinSize!=null){
                    switch(currentPinSize){
                        case "1":
                            globals.trapPinSize=0.5;
                            break;
                        case "2":
                            globals.trapPinSize=0.75;
                            break;
                        case "3":
                            globals.trapPinSize=1;
                            break;
                        case "4":
                            globals.trapPinSize=1.25;
                            break;
                        case "5":
                            globals.trapPinSize=1.5;
                            break;
                            default:
                                globals.trapPinSize=1;
                                break;
                    }
                }
                else{
                    globals.trapPinSize=1;}

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                globals.trapPinSize=1;
                Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });

        // Self-monitoring users load only their own customer further down instead of the full
        // list. The listener is registered once the employees load has set globals.currentUser.
            ValueEventListener customersListener = new ValueEventListener() {
                // Shared by the employee branch only, which registers it on "customers" after
                // `globals.currentUser` is set. Self-monitoring users run a copy of this logic on
                // their single customer.
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Appends to `myListDataCustomer` without clearing it, so this list holds
                    // every customer, inactive ones included.
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        customer dataCus = postSnapshot.getValue(customer.class);
                        myListDataCustomer.add(dataCus);
                    }

                    ArrayList<customer> customerList = new ArrayList<customer>();

                    // Drops customers whose status is exactly "Inaktiv". Every other status,
                    // however spelled, counts as active.
                    for (customer item : myListDataCustomer){
                        if (item.getStatus().equals("Inaktiv")!= true){
                            customerList.add(item);
                        }

                    }

                    // Each active customer gets its interval text, color and `sortInterval` plus
                    // its responsible-employee text. This has to happen before sorting, because
                    // `IntervalSorter` parses `sortInterval`.
                    for (int i = 0; i < customerList.size(); i++) {
                        customerList.set(i, setDataForSortInterval(customerList.get(i)));
                        setResEmps(customerList.get(i));
                    }
                    // `globals.currentCustomerList` and `customerList` are the same object, so the
                    // sort on the next line also reorders the global list.
                    globals.currentCustomerList = customerList;
                    // Most overdue first. Example: a customer 10 days past due has key 10, one
                    // with 30 days left has key -30, and 10 sorts before -30.
                    customerList.sort(new IntervalSorter());

                    // Uses globals.currentUser, which the employees load set before registering this
                    // listener.
                    if (globals.currentUser.getCustomerIdList() != null && !globals.currentUser.getCustomerIdList().isEmpty()) {
                        // Nested scan: every id in the user's list is matched against every active
                        // customer. Ids of inactive or unknown customers add nothing.
                        for (String cusID : globals.currentUser.getCustomerIdList()) {
                            for (customer cus : globals.currentCustomerList) {
                                if (cus.getId().equals(cusID)) {
                                    customersOnlyEmp.add(cus);
                                }
                            }
                        }
                    }
                    // Assigned before the sort below; being the same object, the global list is
                    // sorted as well.
                    globals.currentCustomerListOnlyEmp = customersOnlyEmp;

                    // A customer counts as a job customer when `followUpChecks` is non-null and
                    // neither "" nor "0". For example, "2" qualifies and "0" does not.
                    for (customer item : globals.currentCustomerList){
                        if (item.getFollowUpChecks() != null && !item.getFollowUpChecks().equals("") && !item.getFollowUpChecks().equals("0")){
                            customersJobCus.add(item);
                        }

                    }

                    // Sorted after filling, so tabs 3 and 4 also show the most overdue customers
                    // first.
                    customersOnlyEmp.sort(new IntervalSorter());
                    customersJobCus.sort(new IntervalSorter());
                    // The OnlyEmp and full adapters receive fresh `ArrayList` copies. The
                    // job-customer adapter receives `customersJobCus` itself. Each adapter reports
                    // clicks back to this activity.
                    adapterCustomerOnlyEmp = new customerAdapter(MainActivity.this, new ArrayList<customer>(customersOnlyEmp));
                    adapterCustomerOnlyEmp.setClickListener(MainActivity.this);
                    adapterCustomerJobCus = new customerAdapter(MainActivity.this, customersJobCus);
                    adapterCustomerJobCus.setClickListener(MainActivity.this);
                    adapterCustomer = new customerAdapter(MainActivity.this, new ArrayList<customer>(customerList));
                    adapterCustomer.setClickListener(MainActivity.this);

                    // From here on, tab selection switches lists and the add buttons start their
                    // activities.
                    customerDataFullyLoaded=true;
                    addCustomer.setEnabled(true);
                    addJobCustomer.setEnabled(true);

                    // Only now can selecting tab 4 pass the loaded-data gate in the tab listener,
                    // so tab 4 is selected here rather than earlier in `onCreate`.
                    if(globals.isUserSelfMonitoring){tabLayout.getTabAt(4).select();}
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A failed customer read leaves `customerDataFullyLoaded` false, so the tabs
                    // stay inert for this activity instance.
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
                }
            };


            // Loads every decoy into `globals.currentDecoyList`. It runs for both kinds of user.
            globals.currentDatabase.getReference("decoy").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ArrayList<decoy> decoyList = new ArrayList<decoy>();

                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        decoy dataDeco = postSnapshot.getValue(decoy.class);
                        decoyList.add(dataDeco);
                    }

                    globals.currentDecoyList = decoyList;
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
                }
            });

        // Employees load the whole employee list and match it against the auth uid.
        // Self-monitoring users read only their own record under "selfMonitoringUser".
        if(!globals.isUserSelfMonitoring){
            globals.currentDatabase.getReference("employees").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ArrayList<employee> empList = new ArrayList<employee>();

                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        employee dataEmp = postSnapshot.getValue(employee.class);
                        empList.add(dataEmp);
                    }

                    // Needed by `setResEmps`, which therefore gets data only because the customers
                    // load starts after this assignment.
                    globals.currentEmployeeList = empList;

                    ArrayList<String> rightsEmpDefault = new ArrayList<String>();
                    // Placeholder user with id "default", first name "No" and status "Inaktiv". It
                    // stays when no employee id matches the signed-in uid, and the first check below
                    // then logs out.
                    globals.currentUser = new employee("default", "No", "User", rightsEmpDefault, "Inaktiv");

                    // Reads the Firebase auth user again. If it is null, no employee matches and
                    // the placeholder stays.
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        String userUid = user.getUid();

                        // The loop has no break. If several employees carry the uid, the last one
                        // becomes `currentUser`, and the task listeners are registered once per
                        // match.
                        for (employee item : globals.currentEmployeeList) {
                            if (userUid.equals(item.getId()) == true) {
                                globals.currentUser = item;

                                // Both loaders attach persistent listeners, so the task tabs
                                // refresh live while this activity exists.
                                loadPoolTasks();

                                loadTasksForEmp(item.getId());
                            }
                        }
                    }

                    // Registered whether or not a real user was found, and before the validity
                    // checks below, so the customers load runs even on the logout path.
                    globals.currentDatabase.getReference("customers").addListenerForSingleValueEvent(customersListener);

                    // The placeholder is recognized by id "default" together with first name "No".
                    // A real employee with both values would be treated as no user.
                    if (globals.currentUser.getId().equals("default") == true && globals.currentUser.getFirstname().equals("No") == true) {
                        progressDialog.dismiss();
                        // Signs out and opens the login screen. The toast explains why.
                        autoLogout();
                        Toast toast = Toast.makeText(MainActivity.this, R.string.noValidUser, Toast.LENGTH_LONG);
                        toast.show();
                    } else if (globals.currentUser.getStatus().equals("Inaktiv") == true) {
                        progressDialog.dismiss();
                        autoLogout();
                        Toast toast = Toast.makeText(MainActivity.this, R.string.userInaktiv, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // Shows the app version and the user's full name above the logout button.
                        activeUser.setText("Version: 1.71" + "\n" + "User: " + globals.currentUser.getFirstname() + " " + globals.currentUser.getLastname());
                        // Users who have turned the daily report off skip the check, and the
                        // dialog closes at once in the else branch.
                        if (!globals.currentUser.isNoDayliReport()) {
                            empReport.setVisibility(View.VISIBLE);
                            // The pattern gives an eight-digit key of year, month and day in the
                            // device's default time zone. It forms the last part of the report
                            // path.
                            String myFormatDate = "yyyyMMdd";
                            SimpleDateFormat sdformat = new SimpleDateFormat(myFormatDate);
                            Date myDate = new Date();
                            String dateString = sdformat.format(myDate);
                            // Reads "daylireports/<employee id>/<today's key>". It is a one-shot
                            // read, so a report saved later does not update
                            // `globals.currentDayliReport` through this listener.
                            globals.currentDatabase.getReference("daylireports/" + globals.currentUser.getId() + "/" + dateString).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    globals.currentDayliReport = snapshot.getValue(dayliReport.class);
                                    // no report for today yet: ask for one
                                    if (globals.currentDayliReport == null) {
                                        Intent intent = new Intent(MainActivity.this, DayliReportActivity.class);
                                        intent.putExtra("EmpID", globals.currentUser.getId());
                                        startActivity(intent);
                                    }
                                    // Dismissed after the check, so the loading dialog covers the
                                    // time until today's report state is known.
                                    progressDialog.dismiss();

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    progressDialog.dismiss();
                                    Toast.makeText(MainActivity.this, R.string.errorLoadingDayliReports, Toast.LENGTH_SHORT).show();

                                }

                            });
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                }


                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
                }

            });
        } else {
            // Reads only "selfMonitoringUser/<uid>". This assumes a signed-in Firebase user;
            // `getCurrentUser()` is dereferenced directly here.
            globals.currentDatabase.getReference("selfMonitoringUser").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    ArrayList<employee> empList = new ArrayList<employee>();

                    // At most one entry: this user's own record. If it does not exist, the list
                    // stays empty and the placeholder user below logs out.
                    employee selfEmp = snapshot.getValue(employee.class);
                    if (selfEmp != null) {
                        empList.add(selfEmp);
                    }

                    // The employee list holds at most this one record. `setResEmps` therefore only
                    // finds the user themselves as a customer's responsible employee.
                    globals.currentEmployeeList = empList;

                    ArrayList<String> rightsEmpDefault = new ArrayList<String>();
                    // Same placeholder as in the employee branch: it remains when the record is
                    // missing or its id differs from the uid.
                    globals.currentUser = new employee("default", "No", "User", rightsEmpDefault, "Inaktiv");

                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        String userUid = user.getUid();

                        for (employee item : globals.currentEmployeeList) {
                            // The stored record's id must equal the auth uid. If it does not, the
                            // placeholder stays and the user is logged out below.
                            if (item.getId().equals(userUid) == true) {
                                globals.currentUser = item;
                            }
                        }
                    }

                    if (globals.currentUser.getId().equals("default") == true && globals.currentUser.getFirstname().equals("No") == true) {
                        progressDialog.dismiss();
                        autoLogout();
                        Toast toast = Toast.makeText(MainActivity.this, R.string.noValidUser, Toast.LENGTH_LONG);
                        toast.show();
                    } else if (globals.currentUser.getStatus().equals("Inaktiv") == true) {
                        progressDialog.dismiss();
                        autoLogout();
                        Toast toast = Toast.makeText(MainActivity.this, R.string.userInaktiv, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        activeUser.setText("Version: 1.71" + "\n" + "User: " + globals.currentUser.getFirstname() + " " + globals.currentUser.getLastname());

                            // Loads only the first id in the user's customer id list. Further ids
                            // are never fetched, so they cannot match in the filter below.
                            if(globals.currentUser.getCustomerIdList()!=null && !globals.currentUser.getCustomerIdList().isEmpty()){
                                globals.currentDatabase.getReference("customers/"+globals.currentUser.getCustomerIdList().get(0)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        // A customer id that names no customer leaves the list
                                        // empty.
                                        customer selfCus = snapshot.getValue(customer.class);
                                        if (selfCus != null) {
                                            // `myListDataCustomer` ends up with at most this
                                            // single customer.
                                            myListDataCustomer.add(selfCus);
                                        }

                                        // From here on, the steps mirror the full-list listener:
                                        // filter inactive customers, compute interval data and
                                        // responsible employees, sort, then build the three lists
                                        // and adapters.
                                        ArrayList<customer> customerList = new ArrayList<customer>();

                                        for (customer item : myListDataCustomer){
                                            if (item.getStatus().equals("Inaktiv")!= true){
                                                customerList.add(item);
                                            }

                                        }

                                        // With a single customer, this sets its interval color,
                                        // text and sort key, plus the responsible-employee text.
                                        for (int i = 0; i < customerList.size(); i++) {
                                            customerList.set(i, setDataForSortInterval(customerList.get(i)));
                                            setResEmps(customerList.get(i));
                                        }
                                        globals.currentCustomerList = customerList;
                                        customerList.sort(new IntervalSorter());

                                        // The one loaded customer enters the OnlyEmp list only if
                                        // it is still active, because the match runs against the
                                        // filtered list.
                                        if (globals.currentUser.getCustomerIdList() != null && !globals.currentUser.getCustomerIdList().isEmpty()) {
                                            for (String cusID : globals.currentUser.getCustomerIdList()) {
                                                for (customer cus : globals.currentCustomerList) {
                                                    if (cus.getId().equals(cusID)) {
                                                        customersOnlyEmp.add(cus);
                                                    }
                                                }
                                            }
                                        }
                                        globals.currentCustomerListOnlyEmp = customersOnlyEmp;

                                        for (customer item : globals.currentCustomerList){
                                            if (item.getFollowUpChecks() != null && !item.getFollowUpChecks().equals("") && !item.getFollowUpChecks().equals("0")){
                                                customersJobCus.add(item);
                                            }

                                        }

                                        customersOnlyEmp.sort(new IntervalSorter());
                                        customersJobCus.sort(new IntervalSorter());
                                        adapterCustomerOnlyEmp = new customerAdapter(MainActivity.this, new ArrayList<customer>(customersOnlyEmp));
                                        adapterCustomerOnlyEmp.setClickListener(MainActivity.this);
                                        adapterCustomerJobCus = new customerAdapter(MainActivity.this, customersJobCus);
                                        adapterCustomerJobCus.setClickListener(MainActivity.this);
                                        adapterCustomer = new customerAdapter(MainActivity.this, new ArrayList<customer>(customerList));
                                        adapterCustomer.setClickListener(MainActivity.this);

                                        customerDataFullyLoaded=true;
                                        addCustomer.setEnabled(true);
                                        addJobCustomer.setEnabled(true);
                                        // Always true in this branch. It moves the view to tab 4,
                                        // the only tab left visible for this user.
                                        if(globals.isUserSelfMonitoring){tabLayout.getTabAt(4).select();}
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        // A failed read leaves the tabs inert, because the gate
                                        // flag stays false.
                                        progressDialog.dismiss();
                                        Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            // Runs right after registering the customer read, so the dialog closes
                            // before that customer arrives. Tab 4 is selected later, in the
                            // callback.
                            progressDialog.dismiss();
                    }
                }


                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
                }

            });

        }

        // Until customers have loaded, the tap only shows a toast instead of opening the add
        // screen.
        addCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(customerDataFullyLoaded){
                    Intent intent = new Intent(MainActivity.this, AddCustomerActivity.class);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(MainActivity.this, R.string.customerDataMustLoad, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same gate for the job-customer screen.
        addJobCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(customerDataFullyLoaded){
                    Intent intent = new Intent(MainActivity.this, AddJobCustomerActivity.class);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(MainActivity.this, R.string.customerDataMustLoad, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Maps tab positions to adapters: 0 own tasks, 1 pool tasks, 2 all customers, 3 job
        // customers, 4 the user's customers. Each case also switches the map label, the add
        // buttons, the logout area and the search hint, and clears any active search.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selections made before the customer load finishes are ignored. They are not
                // replayed, so the list keeps its earlier adapter until another tab is picked.
                if(customerDataFullyLoaded){
                    switch (tab.getPosition()) {
                        case 0:
                            routePlanner.setText(R.string.customerMap);
                            // Task tabs open the map with every customer.
                            listNameForMap = "all";
                            addCustomer.setVisibility(View.GONE);
                            addJobCustomer.setVisibility(View.GONE);
                            lilaNewCusJobCus.setVisibility(View.GONE);
                            userLogout.setEnabled(true);
                            userLogout.setVisibility(View.VISIBLE);
                            activeUser.setEnabled(true);
                            activeUser.setVisibility(View.VISIBLE);
                            activeUser.setText("Version: 75/1.71" + "\n" + "User: " + globals.currentUser.getFirstname() + " " + globals.currentUser.getLastname());
                            userLogoutInfoLayout.setVisibility(View.VISIBLE);
                            // Depends on `loadTasksForEmp` having built `adapterTask`, which the
                            // employee branch starts before the customers load.
                            recyclerView.setAdapter(adapterTask);
                            // An empty filter restores the full list, after which the query is
                            // cleared without submitting.
                            adapterTask.filter("");
                            mainSearch.setQuery("", false);
                            mainSearch.clearFocus();
                            mainSearch.setQueryHint(getString(R.string.queryHintSearchOrder));
                            break;
                        case 1:
                            routePlanner.setText(R.string.customerMap);
                            listNameForMap = "all";
                            addCustomer.setVisibility(View.GONE);
                            addJobCustomer.setVisibility(View.GONE);
                            lilaNewCusJobCus.setVisibility(View.GONE);
                            userLogout.setEnabled(true);
                            userLogout.setVisibility(View.VISIBLE);
                            activeUser.setEnabled(true);
                            activeUser.setVisibility(View.VISIBLE);
                            activeUser.setText("Version: 75/1.71" + "\n" + "User: " + globals.currentUser.getFirstname() + " " + globals.currentUser.getLastname());
                            userLogoutInfoLayout.setVisibility(View.VISIBLE);
                            // Pool tasks come from `loadPoolTasks`; the tab otherwise behaves like
                            // tab 0.
                            recyclerView.setAdapter(adapterTaskPool);
                            adapterTaskPool.filter("");
                            mainSearch.setQuery("", false);
                            mainSearch.clearFocus();
                            mainSearch.setQueryHint(getString(R.string.queryHintSearchOrder));
                            break;
                        case 2:
                            routePlanner.setText(R.string.customerMap);
                            listNameForMap = "all";
                            // Customer tabs show the add buttons and hide the logout area to make
                            // room.
                            addCustomer.setVisibility(View.VISIBLE);
                            addJobCustomer.setVisibility(View.VISIBLE);
                            lilaNewCusJobCus.setVisibility(View.VISIBLE);
                            userLogout.setEnabled(false);
                            userLogout.setVisibility(View.GONE);
                            activeUser.setEnabled(false);
                            activeUser.setVisibility(View.GONE);
                            userLogoutInfoLayout.setVisibility(View.GONE);
                            // The adapter got a copy of the sorted active customers when the
                            // customers load finished.
                            recyclerView.setAdapter(adapterCustomer);
                            adapterCustomer.filter("");
                            mainSearch.setQuery("", false);
                            mainSearch.clearFocus();
                            mainSearch.setQueryHint(getString(R.string.queryHintSearchCus));
                            break;
                        case 3:
                            routePlanner.setText(R.string.customerMap);
                            listNameForMap = "all";
                            addCustomer.setVisibility(View.VISIBLE);
                            addJobCustomer.setVisibility(View.VISIBLE);
                            lilaNewCusJobCus.setVisibility(View.VISIBLE);
                            userLogout.setEnabled(false);
                            userLogout.setVisibility(View.GONE);
                            activeUser.setEnabled(false);
                            activeUser.setVisibility(View.GONE);
                            userLogoutInfoLayout.setVisibility(View.GONE);
                            // Job customers use the same search hint as the other customer tabs.
                            recyclerView.setAdapter(adapterCustomerJobCus);
                            adapterCustomerJobCus.filter("");
                            mainSearch.setQuery("", false);
                            mainSearch.clearFocus();
                            mainSearch.setQueryHint(getString(R.string.queryHintSearchCus));
                            break;
                        case 4:
                            // The label switches to the technician's map, and `listNameForMap`
                            // "onlyEmp" tells the map screen to use the user's own customers.
                            routePlanner.setText(R.string.customerMapTechnican);
                            listNameForMap = "onlyEmp";
                            addCustomer.setVisibility(View.GONE);
                            addJobCustomer.setVisibility(View.GONE);
                            lilaNewCusJobCus.setVisibility(View.GONE);

                            // Tab 4 is the only tab a self-monitoring user can reach, so the
                            // logout stays available to them there.
                            if(globals.isUserSelfMonitoring){
                                userLogout.setEnabled(true);
                                userLogout.setVisibility(View.VISIBLE);
                                activeUser.setEnabled(true);
                                activeUser.setVisibility(View.VISIBLE);
                                activeUser.setText("Version: 1.71" + "\n" + "User: " + globals.currentUser.getFirstname() + " " + globals.currentUser.getLastname());
                                userLogoutInfoLayout.setVisibility(View.VISIBLE);
                            }
                            else{
                                userLogout.setEnabled(false);
                                userLogout.setVisibility(View.GONE);
                                activeUser.setEnabled(true);
                                activeUser.setVisibility(View.VISIBLE);
                                // Other users see whose customers are listed in place of the
                                // version text, and have no logout on this tab.
                                activeUser.setText(getString(R.string.customersFrom) + globals.currentUser.getFirstname() + " " + globals.currentUser.getLastname());
                                userLogoutInfoLayout.setVisibility(View.VISIBLE);
                            }

                            // Built from a copy of `customersOnlyEmp`. A search here filters only
                            // this list.
                            recyclerView.setAdapter(adapterCustomerOnlyEmp);
                            adapterCustomerOnlyEmp.filter("");
                            mainSearch.setQuery("", false);
                            mainSearch.clearFocus();
                            mainSearch.setQueryHint(getString(R.string.queryHintSearchCus));
                            break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);


        // Asks for confirmation with the user's name. "Yes" signs out, closes this activity and
        // opens the login screen. "No" only closes the dialog.
        userLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                FirebaseAuth.getInstance().signOut();
                                finish();
                                Intent myIntent = new Intent(MainActivity.this,LoginActivity.class);
                                startActivity(myIntent);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // The message is the full name followed by the localized question, with no space
                // added between them.
                builder.setMessage(globals.currentUser.getFirstname() + " " + globals.currentUser.getLastname() + getString(R.string.reallyLogout)).setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
            }
        });


        // Filters only the adapter of the currently selected tab. Each adapter is checked for
        // null, because typing can start before its load has finished.
        mainSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                if(adapterTask!=null){
                    if(tabLayout.getSelectedTabPosition()==0){
                        adapterTask.filter(newText);
                    }
                }
                if(adapterTaskPool!=null){
                    if(tabLayout.getSelectedTabPosition()==1){
                        adapterTaskPool.filter(newText);
                    }
                }
                if(adapterCustomer!=null){
                    if(tabLayout.getSelectedTabPosition()==2){
                        adapterCustomer.filter(newText);
                    }
                }
                if(adapterCustomerJobCus!=null){
                    if(tabLayout.getSelectedTabPosition()==3){
                        adapterCustomerJobCus.filter(newText);
                    }
                }
                if(adapterCustomerOnlyEmp!=null){
                    if(tabLayout.getSelectedTabPosition()==4){
                        adapterCustomerOnlyEmp.filter(newText);
                    }
                }
                // Returning true marks the text change as handled.
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself; filtering
                // already happens while the user types.
                return false;
            }
        });

        // Opens the customer map with "all" or "onlyEmp", depending on the last tab selection.
        routePlanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, CustomerMapActivity.class);
                i.putExtra("listId",listNameForMap);
                startActivity(i);
            }
        });

        empReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the daily report form for the current employee. The button is visible only
                // when the daily report applies to this user.
                Intent intent = new Intent(MainActivity.this, DayliReportActivity.class);
                intent.putExtra("EmpID", globals.currentUser.getId());
                startActivity(intent);
            }
        });

        goToTms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The TMS screen opens only when at least one device was parsed; otherwise a toast
                // says there is none.
                if (globals.traplinkedTraps != null && globals.traplinkedTraps.size() != 0) {
                    Intent intent = new Intent(MainActivity.this, TmsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, R.string.noTMSavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Walks `myListDataCustomer` from `currentCusID` to the end, one customer per thread. Each
     * thread registers a one-shot read of "traps/<customer id>". The callback writes back every
     * trap that still has an embedded customer, with that customer set to null, and then starts
     * the next index. The start index must lie inside the list. Example: size 3 from 0 visits 0, 1
     * and 2 and stops, because 3 ≤ 2 is false.
     */
    public void updateTrapCus(int currentCusID) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Indexes the raw list, inactive customers included, so the walk covers every
                // customer that was loaded.
                customer cusdb = myListDataCustomer.get(currentCusID);

                globals.currentDatabase.getReference("traps").child(cusdb.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        ArrayList<trap> trapsOnDb = new ArrayList<>();
                        for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                            trap mytrap = postSnapshot.getValue(trap.class);
                            trapsOnDb.add(mytrap);
                        }
                        for (trap fall : trapsOnDb) {
                            if(fall.getCustomer()!=null){
                                // Counts across the whole walk, not per customer, because
                                // `allDbTraps` is a field.
                                allDbTraps++;
                                fall.getcustomerID();
                                fall.setCustomer(null);
                                // Writing the trap with its customer cleared stores it without the
                                // embedded customer object.
                                trapService.writeTrap(fall);
                                Log.i("MyApp", cusdb.getName()+"/"+fall.getID()+" -> ok");
                            }
                        }
                        Log.i("MyApp", "Summe Fallen: "+allDbTraps+" / "+currentCusID);
                        // continue with the next customer
                        if(currentCusID+1<=myListDataCustomer.size()-1){
                            updateTrapCus(currentCusID+1);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            }
        });

        thread.start();

    }

    /**
     * Same index walk as `updateTrapCus`: it reads "traps/<customer id>" for each customer in turn
     * and logs the customer's id, name and trap count plus the `allDbTraps` total. It does not
     * write anything.
     */
    public void updateTrapHist(int currentCusID) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                customer cusdb = myListDataCustomer.get(currentCusID);

                globals.currentDatabase.getReference("traps").child(cusdb.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        ArrayList<trap> trapsOnDb = new ArrayList<>();
                        for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                            trap mytrap = postSnapshot.getValue(trap.class);
                            trapsOnDb.add(mytrap);
                        }
                        for (trap fall : trapsOnDb) {

                        }



                        Log.i("MyApp", "Kunde: "+cusdb.getId()+" / "+cusdb.getName()+" / "+trapsOnDb.size());
                        Log.i("MyApp", "Summe Fallen: "+allDbTraps+" / "+currentCusID);
                        // The chain moves on only after a successful read; a cancelled read ends
                        // it.
                        if(currentCusID+1<=myListDataCustomer.size()-1){
                            updateTrapHist(currentCusID+1);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            }
        });

        thread.start();

    }



    /**
     * Signs out and opens the login screen. Both user-resolution paths call it for an unknown or
     * inactive user.
     */
    public void autoLogout(){
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The adapters set their clicked flags before calling back, and this method resets a flag
     * after acting on it. Taps on the route checkbox, the maps button or the search row never open
     * the customer screen. For self-monitoring users, only the OnlyEmp adapter is consulted.
     */
    @Override
    public void onItemClick(View view, int position) {
        if(globals.isUserSelfMonitoring){

            if(adapterCustomerOnlyEmp.isClicked()){
                if(view.getId() != R.id.checkBoxRoute && view.getId() != R.id.button_customerSearch_maps && view.getId() != R.id.linearlayoutCustomerSearch){
                    Intent myIntent = new Intent(MainActivity.this,CustomerActivity.class);
                    // Passes the customer id that the adapter holds at that position, so filtered
                    // lists still open the right customer.
                    myIntent.putExtra("CustomerID",adapterCustomerOnlyEmp.getCustomerID(position));
                    startActivity(myIntent);
                    adapterCustomerOnlyEmp.setClicked(false);
                }
            }
        } else {


            // In this branch, all three customer adapters are queried on every tap, so they must
            // all have been built by a finished customer load.
            if(adapterCustomer.isClicked()){
                if(view.getId() != R.id.checkBoxRoute && view.getId() != R.id.button_customerSearch_maps && view.getId() != R.id.linearlayoutCustomerSearch){
                    Intent myIntent = new Intent(MainActivity.this,CustomerActivity.class);
                    myIntent.putExtra("CustomerID",adapterCustomer.getCustomerID(position));
                    startActivity(myIntent);
                    adapterCustomer.setClicked(false);
                }
            }
            if(adapterCustomerJobCus.isClicked()){
                if(view.getId() != R.id.checkBoxRoute && view.getId() != R.id.button_customerSearch_maps && view.getId() != R.id.linearlayoutCustomerSearch){
                    Intent myIntent = new Intent(MainActivity.this,CustomerActivity.class);
                    myIntent.putExtra("CustomerID",adapterCustomerJobCus.getCustomerID(position));
                    startActivity(myIntent);
                    adapterCustomerJobCus.setClicked(false);
                }
            }
            // at most 10 customers can be picked for a route
            if(view.getId() == R.id.checkBoxRoute){
                // The selection state in `globals.currentRouteCustomer` decides the direction.
                // Example: with 9 ticked, ticking another makes 10, sets `maxCustomersInRoute` and
                // shows the limit toast; unticking one then makes 9 and clears the flag.
                if(globals.currentRouteCustomer.isSelected() == true){
                    // At 10, further ticks no longer raise the count.
                    if(customerSelectedForRoute<10){
                        customerSelectedForRoute++;
                        globals.maxCustomersInRoute = false;
                        adapterCustomer.notifyDataSetChanged();
                    }
                }
                if(globals.currentRouteCustomer.isSelected() == false){
                    if(customerSelectedForRoute>0){
                        customerSelectedForRoute--;
                        globals.maxCustomersInRoute = false;
                        adapterCustomer.notifyDataSetChanged();
                    }
                }
                // Checked after the update, so the tick that reaches 10 shows the toast right
                // away. The adapter then redraws with the global max flag set.
                if(customerSelectedForRoute==10){
                    globals.maxCustomersInRoute = true;
                    Toast toast = Toast.makeText(MainActivity.this, R.string.maxCusForRoute, Toast.LENGTH_SHORT);
                    toast.show();
                    adapterCustomer.notifyDataSetChanged();
                }

            }
            // OnlyEmp taps open the customer screen in the same way as the other lists.
            if(adapterCustomerOnlyEmp.isClicked()){
                if(view.getId() != R.id.checkBoxRoute && view.getId() != R.id.button_customerSearch_maps && view.getId() != R.id.linearlayoutCustomerSearch){
                    Intent myIntent = new Intent(MainActivity.this,CustomerActivity.class);
                    myIntent.putExtra("CustomerID",adapterCustomerOnlyEmp.getCustomerID(position));
                    startActivity(myIntent);
                    adapterCustomerOnlyEmp.setClicked(false);
                }
            }

            adapterTask.isClicked();
            adapterTaskPool.isClicked();
        }
    }

    /**
     * Sets the customer's responsible-employee text to the names of all employees whose customer
     * id list contains the customer's id. Names are joined with " / " in employee-list order.
     * Example: two matching employees give "Ann Lee / Bo Kim". Zero matches give the localized
     * no-employee text.
     */
    public void setResEmps(customer cus){
        // If the employee list is not loaded yet or is empty, the text becomes "" instead of the
        // no-employee text. The customers load starts only once the employee list is loaded.
        if(globals.currentEmployeeList != null && !globals.currentEmployeeList.isEmpty()){
            ArrayList<employee> cusEmployees = new ArrayList<>();
            for(employee emp : globals.currentEmployeeList){
                if(emp.getCustomerIdList() != null && !emp.getCustomerIdList().isEmpty()){
                    // An employee who lists the same id twice is added twice, so their name
                    // appears twice in the text.
                    for(String cusID : emp.getCustomerIdList()){
                        if(cusID.equals(cus.getId())){
                            cusEmployees.add(emp);
                        }
                    }
                }
            }

            ArrayList<String> cusEmployeesInsert = new ArrayList<>();
            if(!cusEmployees.isEmpty()){
                for(employee emp : cusEmployees){
                    cusEmployeesInsert.add(emp.getFirstname() + " " + emp.getLastname());
                }
            }

            if(!cusEmployeesInsert.isEmpty()){
                cus.setResponsibleEmployee(String.join(" / ", cusEmployeesInsert));
            }
            else {
                cus.setResponsibleEmployee(getString(R.string.noEmpAvailable));
            }

        }
        else{
            // An empty employee list yields an empty text, not the no-employee text.
            cus.setResponsibleEmployee("");
        }
    }

    /**
     * Sorts by `sortInterval`, numerically and in descending order. Example: keys "5" and "-20"
     * compare as -20 - 5 = -25, so "5" comes first. A key that is not an integer makes `parseInt`
     * throw during the sort.
     */
    public class IntervalSorter  implements Comparator<customer> {
        public int compare(customer left, customer right) {
            return Integer.parseInt(right.getSortInterval())-Integer.parseInt(left.getSortInterval());
        }
    }

    /**
     * Compares right against left, ignoring case, which gives Z-to-A order.
     */
    public class NameSorter implements Comparator<customer> {
        public int compare(customer left, customer right) {
            return right.getName().compareToIgnoreCase(left.getName());
        }
    }

    // sorts by a dd.MM.yyyy date, tasks without such a date come last
    public class TaskDateSorter implements Comparator<task> {
        /**
         * Reads the task's priority field as the date text. Any 10-character value is rearranged
         * from dd.MM.yyyy into yyyyMMdd, so that plain string comparison gives the earliest date
         * first. Text of any other length gets "99999999" and sorts after every real date.
         */
        public int compare(task left, task right) {
            String leftTimeStampNoFormatted = left.getPriority();
            String leftTimeStamp = "99999999";
            if(leftTimeStampNoFormatted.length() == 10){
                leftTimeStamp = leftTimeStampNoFormatted.substring(6, 10) + leftTimeStampNoFormatted.substring(3, 5) + leftTimeStampNoFormatted.substring(0, 2);
            }
            String rightTimeStampNoFormatted = right.getPriority();
            String rightTimeStamp = "99999999";
            if(rightTimeStampNoFormatted.length() == 10){
                rightTimeStamp = rightTimeStampNoFormatted.substring(6, 10) + rightTimeStampNoFormatted.substring(3, 5) + rightTimeStampNoFormatted.substring(0, 2);
            }
            return leftTimeStamp.compareToIgnoreCase(rightTimeStamp);
        }
    }


    /**
     * Registers a persistent listener on "tasks/<employee id>", which fires once at once and again
     * on every change. Each firing rebuilds the open-task list, refreshes the tab 0 badge and
     * builds a new `adapterTask`. Nothing here removes the listener.
     */
    public void loadTasksForEmp(String idEMP){
        globals.currentDatabase.getReference("tasks/" + idEMP).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The global list is the previous callback's list, which the previous adapter also
                // holds, so clearing it empties that adapter's data too.
                if (globals.currentTaskList != null) {globals.currentTaskList.clear(); }
                if (myListDataTask != null) {myListDataTask.clear(); }

                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    task data = postSnapshot.getValue(task.class);
                    myListDataTask.add(data);
                }
                taskDataService tds = new taskDataService();
                ArrayList<task> myds = new ArrayList<task>();

                if(myListDataTask!=null){
                    for(int i =0;i<myListDataTask.size();i++){
                        // Tasks whose status is exactly "Erledigt" are left out of the shown list,
                        // but they still get the `hasRead` write-back below.
                        if(myListDataTask.get(i).getStatus().equals("Erledigt")!=true) {myds.add(myListDataTask.get(i)); }
                        // A task with no read flag gets true and is written back. Only tasks
                        // explicitly stored as false count as unread.
                        if(myListDataTask.get(i).getHasRead()==null){
                            myListDataTask.get(i).setHasRead(true);
                            tds.writeTask(myListDataTask.get(i));
                        }
                    }
                }
                globals.currentTaskList=myds;

                TabLayout tabs = findViewById(R.id.tabLayout);
                // Counts unread open tasks for the badge. Example: three open tasks with flags
                // false, true and false give 2.
                int tasks =0;
                if(globals.currentTaskList!=null){
                    for(task t : globals.currentTaskList){
                        if(t.getHasRead()!=null){
                            if(t.getHasRead()==false) {tasks++;}
                        }
                    }
                }
                // The badge shows the count, with one background color for zero and another for
                // any unread task.
                tabs.getTabAt(0).getOrCreateBadge().setNumber(tasks);
                if(tasks==0){
                    tabs.getTabAt(0).getBadge().setBackgroundColor(Color.parseColor("#008f18"));
                }
                else {
                    tabs.getTabAt(0).getBadge().setBackgroundColor(Color.parseColor("#eb4034"));
                }

                // Sorted after being assigned to `globals`; since it is the same object, the
                // global list is sorted as well.
                myds.sort(new TaskDateSorter());

                // A new adapter is built on every change and put into the list view while tab 0
                // is shown.
                adapterTask = new taskAdapter(MainActivity.this, myds);
                adapterTask.setClickListener(MainActivity.this);
                // The new adapter is put into the view only while tab 0 is showing, so other tabs
                // keep their lists.
                if(tabs.getSelectedTabPosition()==0){recyclerView.setAdapter(adapterTask);}
                adapterTask.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as `loadTasksForEmp`, but on "tasks/pool", with the badge on tab 1 and
     * `adapterTaskPool`.
     */
    public void loadPoolTasks(){
        globals.currentDatabase.getReference("tasks/pool").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (globals.currentPoolTaskList != null) {globals.currentPoolTaskList.clear(); }
                if (myListDataPoolTask != null) {myListDataPoolTask.clear(); }
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    task data = postSnapshot.getValue(task.class);
                    myListDataPoolTask.add(data);
                }
                taskDataService tds = new taskDataService();
                ArrayList<task> myds = new ArrayList<task>();

                if(myListDataPoolTask!=null){
                    for(int i =0;i<myListDataPoolTask.size();i++){
                        // As for the employee's own tasks, completed pool tasks are hidden but can
                        // still be written back.
                        if(myListDataPoolTask.get(i).getStatus().equals("Erledigt")!=true) {myds.add(myListDataPoolTask.get(i)); }
                        if(myListDataPoolTask.get(i).getHasRead()==null){
                            myListDataPoolTask.get(i).setHasRead(true);
                            tds.writeTask(myListDataPoolTask.get(i));
                        }
                    }
                }
                globals.currentPoolTaskList=myds;

                TabLayout tabs = findViewById(R.id.tabLayout);
                int tasks =0;
                if(globals.currentPoolTaskList!=null){
                    for(task t : globals.currentPoolTaskList){
                        if(t.getHasRead()!=null){
                            if(t.getHasRead()==false) {tasks++;}
                        }
                    }
                }
                // Same unread count and the same two badge colors as tab 0.
                tabs.getTabAt(1).getOrCreateBadge().setNumber(tasks);
                if(tasks==0){
                    tabs.getTabAt(1).getBadge().setBackgroundColor(Color.parseColor("#008f18"));
                }
                else {
                    tabs.getTabAt(1).getBadge().setBackgroundColor(Color.parseColor("#eb4034"));
                }


                myds.sort(new TaskDateSorter());

                adapterTaskPool = new taskAdapter(MainActivity.this, myds);
                adapterTaskPool.setClickListener(MainActivity.this);
                // Only while tab 1 is showing does the view get the rebuilt pool adapter.
                if(tabs.getSelectedTabPosition()==1){recyclerView.setAdapter(adapterTaskPool);}
                adapterTaskPool.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(MainActivity.this, R.string.errorWhileLoading, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Request code given to the immediate update flow started in `onCreate`.
     */
    private static final int MY_REQUEST_CODE = 11;

    // "#ffffff2" marks a customer without a maintenance interval
    public String getColorForMaintenanceInterval(customer x){
        // Keeps only the digits of the interval text and reads them as visits per year; digits
        // from separate places are joined, so "1-2" reads as 12. Example: "4 per year" gives 4, so
        // the interval is 365/4 = 91 days. With 80 days since the last visit: 80 > 0.85 × 91 =
        // 77.35 and 80 < 91, so the result is the urgent color. The sort key becomes 80 − 91 =
        // −11.
        String intervalText = x.getMaintenanceInterval();
        String cleanIntervalValue = intervalText.replaceAll("\\D+","");
        String stateColor = "#ffffff";
        int intervalDays = 0;
        int cusDay =0;
        int intervalForCustomer = 0;
        int countBackDays=0;
        // Text without any digit gives plain "#ffffff", which `setDataForSortInterval` turns into
        // the error text, and `sortInterval` is left unchanged.
        if(cleanIntervalValue.isEmpty()){
            stateColor = "#ffffff";
        } else {
            intervalForCustomer = Integer.valueOf(cleanIntervalValue);
            if(intervalForCustomer==0){ stateColor="#ffffff2";}
            else{
                // Integer division, so the days are rounded down. Example: 5 visits per year gives
                // 73 days.
                intervalDays = 365/intervalForCustomer;
                Calendar c = Calendar.getInstance();
                // Reads the day of year of the last maintenance; today's day of year is read just
                // below.
                c.setTime(x.getLastMaintenance());
                cusDay = c.get(Calendar.DAY_OF_YEAR);
                Calendar cal = Calendar.getInstance();
                countBackDays=cal.get(Calendar.DAY_OF_YEAR);
                // Each year since the last visit adds 365 days. Last visit on day 350 of last
                // year, today day 20 gives 20 + 365 - 350 = 35 days elapsed.
                if(Year.now().getValue()!=c.get(Calendar.YEAR)){countBackDays=countBackDays+365*(Year.now().getValue()-c.get(Calendar.YEAR));}
                countBackDays=countBackDays-cusDay;
                // The bands, in order: at or past the interval, overdue; above 85%, urgent; above
                // 65%, soon; otherwise ok. Example with 91 days: 91 or more is overdue, 78 to 90
                // urgent, 60 to 77 soon, 59 or less ok.
                if(countBackDays>=intervalDays){stateColor = "#eb4034";}
                else if(countBackDays>0.85*intervalDays && countBackDays<intervalDays){stateColor = "#ed7428";}
                else if(countBackDays>0.65*intervalDays && countBackDays<=0.85*intervalDays){stateColor = "#ebe710";}
                else if(countBackDays<=0.65*intervalDays){stateColor = "#008f18";}
                else{stateColor = "#ffffff";}

                // Only customers with a nonzero interval get a sort key here. The key is the day
                // count from `getDaysLeft`, where a larger value means more overdue.
                x.setSortInterval(Integer.toString(getDaysLeft(x)));

            }
        }
        return stateColor;
    }

    /**
     * Turns the color key from `getColorForMaintenanceInterval` into a localized status text and a
     * display color on the customer, then returns the same object. The "#ffffff2" key shows the
     * no-interval text with plain "#ffffff" as its color.
     */
    private customer setDataForSortInterval(customer objIncome){
        String stateColor = getColorForMaintenanceInterval(objIncome);
        if(stateColor.equals("#ffffff")){ objIncome.setSortIntervalText(getString(R.string.error)); objIncome.setSortIntervalColor("#ffffff");}
        if(stateColor.equals("#ffffff2")){ objIncome.setSortIntervalText(getString(R.string.noInterval)); objIncome.setSortIntervalColor("#ffffff");}
        if(stateColor.equals("#eb4034")){ objIncome.setSortIntervalText(getString(R.string.overdue)); objIncome.setSortIntervalColor("#eb4034");}
        if(stateColor.equals("#ed7428")){ objIncome.setSortIntervalText(getString(R.string.urgent)); objIncome.setSortIntervalColor("#ed7428");}
        if(stateColor.equals("#ebe710")){ objIncome.setSortIntervalText(getString(R.string.soon)); objIncome.setSortIntervalColor("#ebe710");}
        if(stateColor.equals("#008f18")){ objIncome.setSortIntervalText(getString(R.string.ok)); objIncome.setSortIntervalColor("#008f18");}
        return objIncome;
    }

    /**
     * Returns the days since the last maintenance minus the interval days: negative means days
     * left, positive means days overdue. Example: 80 days elapsed with 4 visits a year (91 days)
     * gives −11. Text without digits returns 999.
     */
    public int getDaysLeft(customer x){
        int daysleft=999;
        String intervalText = x.getMaintenanceInterval();
        String cleanIntervalValue = intervalText.replaceAll("\\D+","");
        int intervalDays = 0;
        int cusDay =0;
        int intervalForCustomer = 0;
        int countBackDays=0;
        if(!cleanIntervalValue.isEmpty()){
            intervalForCustomer = Integer.valueOf(cleanIntervalValue);
            intervalDays = 365/intervalForCustomer;
            Calendar c = Calendar.getInstance();
            c.setTime(x.getLastMaintenance());
            cusDay = c.get(Calendar.DAY_OF_YEAR);
            Calendar cal = Calendar.getInstance();
            countBackDays=cal.get(Calendar.DAY_OF_YEAR);
            // Adds 365 days per calendar year between the last maintenance and now, just as
            // `getColorForMaintenanceInterval` does.
            if(Year.now().getValue()!=c.get(Calendar.YEAR)){countBackDays=countBackDays+365*(Year.now().getValue()-c.get(Calendar.YEAR));}
            countBackDays=countBackDays-cusDay;
            daysleft=countBackDays-intervalDays;
        }
        return daysleft;
    }

    /**
     * Reads "traps/<customer id>" once into a list of trap objects. On a cancelled read, it
     * dismisses the loading dialog, shows a toast and logs the customer id with the error.
     */
    private void changeTrapDataOnDB(customer cus){

        globals.currentDatabase.getReference("traps").child(cus.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<trap> traps = new ArrayList<>();



                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    trap atrap = postSnapshot.getValue(trap.class);
                    traps.add(atrap);
                }

                if(!traps.isEmpty()){
                    for(trap atrap : traps){
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, "Juuuunge", Toast.LENGTH_SHORT).show();
                Log.d("MyApp", cus.getId()+ " error: "+ error.toString());
            }


        });
    }



    /**
     * Runs on the UI thread because it is called from the device-fetch thread and touches views.
     * Devices with status 2, 3, 4, 6, 8, 9, 10 or 11 each add one to `alertTraps`; 1, 5, 7, 12 and
     * any other value add nothing. Example: statuses 1, 2 and 6 add 2. The field is not reset
     * here, so each call adds to the earlier total.
     */
    public void updateTrapBadge(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (traplinked tL : globals.traplinkedTraps) {
                    int status = tL.getStatus();
                    switch (status) {
                        case 1:
                            break;
                        case 2:
                            alertTraps++;
                            break;
                        case 3:
                            alertTraps++;
                            break;

                        case 4:
                            alertTraps++;
                            break;
                        case 5:
                            break;
                        case 6:
                            alertTraps++;
                            break;
                        case 7:
                            break;
                        case 8:
                            alertTraps++;
                            break;
                        case 9:
                            alertTraps++;
                            break;
                        case 10:
                            alertTraps++;
                            break;
                        case 11:
                            alertTraps++;
                            break;
                        case 12:
                            break;
                        }
                    }

                    // Shows the accumulated total, not only this call's share.
                    trapBadge.setText(Integer.toString(alertTraps));

                // Runs after the first parsed device list, even when that list is empty.
                goToTms.setEnabled(true);
            }
        });
    }

    /**
     * On a worker thread, sends an authenticated GET with a bearer token for devices with reports
     * since a fixed start. The base address comes from a system property, with a built-in default.
     * Each response line is parsed as a JSON object whose "devices" array becomes a list of
     * `traplinked` entries. That list replaces `globals.traplinkedTraps` and then updates the
     * badge. A failed connection only prints the error and returns, which leaves the TMS button
     * disabled.
     */
    public void getTraplinkedData(String token) {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    String url = System.getProperty("traplinked.api", "https://api.traplinked.com") + "/api/v1.6/devices?reports_since=2021-01-01T00:00:00";

                    BufferedReader reader;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestProperty("Authorization", "Bearer " + token);
                        connection.setRequestMethod("GET");
                        // Opening the input stream sends the request. Errors raised while
                        // connecting or reading the status end up in the catch below.
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        String text;
                        // Each line is treated as a complete JSON document. A line that is not
                        // valid JSON, or that has no "devices" array, goes to the outer catch and
                        // stops reading.
                        while ((text = reader.readLine()) != null) {
                            ArrayList<traplinked> tmsfalle = new ArrayList<traplinked>();

                            JSONObject object = new JSONObject(text);
                            JSONArray mArray = object.getJSONArray("devices");
                            int length = mArray.length();
                            // the first device that cannot be read ends the list
                            for (int i = 0; i < length; i++) {
                                JSONObject objectInArray = null;
                                JSONObject deviceLocation = null;

                                try{
                                    objectInArray = mArray.getJSONObject(i);
                                    try{
                                        // A device without a "location" object keeps
                                        // `deviceLocation` null and takes the "no location" branch
                                        // below.
                                        deviceLocation = objectInArray.getJSONObject("location");
                                    } catch (Exception e){
                                    }
                                    // A location that has a non-empty name stores that name. A
                                    // location whose name is missing throws, which ends the device
                                    // loop like any other read error.
                                    if(deviceLocation != null && !deviceLocation.getString("name").equals("")){
                                        tmsfalle.add(new traplinked(objectInArray.getString("name"),
                                                objectInArray.getString("serial_number"),
                                                objectInArray.getInt("type"),
                                                objectInArray.getInt("status"),
                                                objectInArray.getDouble("battery_status"),
                                                objectInArray.getString("description"),
                                                objectInArray.getInt("transfer_mode"),
                                                objectInArray.getBoolean("trap_1"),
                                                objectInArray.getBoolean("trap_2"),
                                                objectInArray.getInt("operation_mode"),
                                                deviceLocation.getString("name")
                                        ));
                                    }
                                    else{
                                        tmsfalle.add(new traplinked(objectInArray.getString("name"),
                                                objectInArray.getString("serial_number"),
                                                objectInArray.getInt("type"),
                                                objectInArray.getInt("status"),
                                                objectInArray.getDouble("battery_status"),
                                                objectInArray.getString("description"),
                                                objectInArray.getInt("transfer_mode"),
                                                objectInArray.getBoolean("trap_1"),
                                                objectInArray.getBoolean("trap_2"),
                                                objectInArray.getInt("operation_mode"),
                                                "no location"
                                        ));
                                    }
                                } catch (Exception e){
                                    break;
                                }


                            }
                            // Published from the worker thread. The badge update on the next line
                            // moves to the UI thread itself.
                            globals.traplinkedTraps = tmsfalle;
                            updateTrapBadge();

                        }
                        reader.close();

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();

        }


    /**
     * The back button does nothing here, so this screen is left through logout or by starting
     * another activity.
     */
    @Override
    public void onBackPressed() {
    }


}
