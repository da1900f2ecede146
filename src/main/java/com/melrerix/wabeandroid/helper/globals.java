/*
 * Holds application-wide state in public static fields: loaded lists, the customer, trap, task and
 * user that are currently selected, Firebase handles, report settings and display flags. Any class
 * can read or replace these fields directly, with no synchronization and no copying. Reference
 * fields stay null until some code assigns them; the primitive fields start at false or 0.0.
 * TrapFragment, for example, reads currentDatabase and currentCustomerList and replaces
 * currentTrapList and originalCusTrapInfo.
 */
package com.melrerix.wabeandroid.helper;

import android.graphics.Bitmap;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.data.address;
import com.melrerix.wabeandroid.data.animal;
import com.melrerix.wabeandroid.data.car;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.dayliReport;
import com.melrerix.wabeandroid.data.decoy;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.data.monitoringSettings;
import com.melrerix.wabeandroid.data.reportSettings;
import com.melrerix.wabeandroid.data.task;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapInfo;
import com.melrerix.wabeandroid.data.traplinked;
import com.melrerix.wabeandroid.data.user;
import com.melrerix.wabeandroid.helper.db.LocalStore;

import java.util.ArrayList;
import java.util.List;

public class globals {
    public static ArrayList<task> currentTaskList;
    public static ArrayList<task> currentPoolTaskList;
    public static ArrayList<action> currentActionLists;

    /**
     * Passed to customerDataService.LoadFullCustomer when a trap list is built.
     */
    public static ArrayList<customer> currentCustomerList;
    public static ArrayList<customer> currentCustomerListOnlyEmp;
    public static ArrayList<animal> currentAnimalLists;
    public static ArrayList<employee> currentEmployeeList;

    public static ArrayList<car> currentCarList;

    // trap plan variables
    public static ArrayList<Bitmap> currentCustomerTrapPlanList;
    public static List<String> currentTrapTyps;

    public static ArrayList<traplinked> traplinkedTraps;

    // variables for reporting
    public static monitoringSettings currentMonitoringSettings;
    public static reportSettings currentReportSettings;
    public static List<String> currentVariousMonitoringOptions;

    public static String companyLogoBase64;
    public static ArrayList<String> additionalUserListMeeting;

    public static FirebaseStorage currentStorage;

    public static List<String> trapPlanNames; // List of all trapPlanNames
    public static List<String> trapPlanNamesSuffix;
    public static ArrayList<decoy> currentDecoyList;

    //stores all loginUser data
    public static user currentLoginUser;

    /**
     * TrapFragment reads the "traps/<customerID>" node through this handle, so it must be set
     * before a reload.
     */
    public static FirebaseDatabase currentDatabase;
    public static LocalStore currentLocalStore;
    /**
     * Boxed, so it is null until assigned, and unboxing it while null throws a
     * NullPointerException.
     */
    public static Boolean maxCustomersInRoute;

    public static customer currentCustomer;
    public static employee currentUser;

    public static trap currentTrap;
    /**
     * Replaced with a new list on each Firebase reload in TrapFragment.
     */
    public static ArrayList<trap> currentTrapList;
    public static trap currentTrapMeeting;
    public static decoy currentDecoy;
    public static address currentAddress;
    public static car currentCar;

    public static customer currentRouteCustomer;

    public static dayliReport currentDayliReport;

    public static boolean trapPlanIsLoaded = false;

    public static task currentTask;

    /**
     * Scale factor for the size of pin bitmaps in trapPlanHelper; it defaults to 0.0, which gives
     * zero-sized bitmaps that Bitmap.createBitmap rejects, so it must be set to a positive value
     * first.
     */
    public static double trapPinSize;

    public static boolean nightModeOn = false;

    public static boolean isUserSelfMonitoring;

    /**
     * Holds one entry per trap with its ID and "decoy name decoy type"; TrapFragment clears it or
     * creates it anew on each reload.
     */
    public static ArrayList<trapInfo> originalCusTrapInfo;

    public static String currentUid;
}
