/*
 * Drives the app under Robolectric from sign-in to a customer file. It signs in on the login
 * screen, builds the main screen from the intent that login queued, switches to the customer tab
 * and checks what its add button, job button and first row start. Each activity is built from the
 * intent its predecessor recorded, so the steps only work in this order. The waits between steps
 * poll for either that intent or the static globals the previous screen fills. The customer file
 * is then opened, and its shown name is compared with the name the customer data service resolves
 * for the same id.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melrerix.wabeandroid.dataService.customerDataService;
import com.melrerix.wabeandroid.helper.globals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The customer screens reached from the app's start (sign-in, main screen): J12, J13 and J15 entries. */
@RunWith(RobolectricTestRunner.class)
public class FromStartTest {

    /**
     * Runs after every test, because a system property is process-wide and would otherwise carry
     * the API address into later test classes.
     */
    @After
    public void offline() {
        System.clearProperty("traplinked.api");
    }

    @Test
    public void j12_j13_j15_theMainScreenOpensTheNewCustomerFormsAndACustomerFile() {
        AppState.signedIn();
        System.setProperty("traplinked.api", "http://localhost:1");
        // Clears the session globals so that the waits below can only pass once this sign-in has
        // refilled them; values left over from an earlier test would satisfy them at once.
        globals.currentLoginUser = null;
        globals.currentCustomerList = null;
        globals.currentUser = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("max.mustermann@wabe-demo.example");
        ((EditText) login.findViewById(R.id.login_password)).setText("demo1234");
        login.findViewById(R.id.button_login_signIn).performClick();
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity on the
        // next line can still take it.
        AppState.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The customer list is read again further down to resolve the expected name, so the test
        // waits until both it and the user are loaded.
        AppState.idleUntil(() -> globals.currentCustomerList != null && globals.currentUser != null);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Index 2 is the customer tab, whose floating button, job button and rows are checked
        // next.
        tabs.getTabAt(2).select();
        // Runs the UI work posted by the tab change before any clicks.
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.floatingActionButtonMain).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // activity started by the click just before it.
        assertEquals(AddCustomerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ButtonJobCus).performClick();
        assertEquals(AddJobCustomerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = main.findViewById(R.id.recyclerViewMain);
        // A RecyclerView with no window creates no view holders until it is measured and laid out;
        // without these two calls position 0 has no holder and the click fails on null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), open.getComponent().getClassName());
        // The expected name comes from the id in the intent, so the check holds for whichever
        // customer is listed first.
        String name = new customerDataService().LoadFullCustomer(open.getStringExtra("CustomerID"), globals.currentCustomerList).getName();
        CustomerActivity file = Robolectric.buildActivity(CustomerActivity.class, open).setup().get();
        // Waits for the file screen's trap plan flag before the name field is read.
        AppState.idleUntil(() -> globals.trapPlanIsLoaded);
        assertEquals(name, ((TextView) file.findViewById(R.id.customer_customerName)).getText().toString());
    }
}
