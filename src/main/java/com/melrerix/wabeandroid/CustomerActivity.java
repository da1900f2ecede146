package com.melrerix.wabeandroid;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.melrerix.wabeandroid.adapter.CustomerStateAdapter;

/**
 * CustomerActivity shows a customer's file with a TAB based structure: details and orders, floor
 * plans, traps. The fragments read the extra "CustomerID" from this activity's intent, so the
 * screen rebuilds wholly when it is started again with the same intent.
 */
public class CustomerActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        tabLayout = findViewById(R.id.tabLayout_customer);

        FragmentManager fragmentManager = getSupportFragmentManager();

        CustomerStateAdapter adapter = new CustomerStateAdapter(fragmentManager, getLifecycle());

        viewPager = findViewById(R.id.pager_customer);
        // Pages are created when first shown, so the plan and trap tabs read the data the customer
        // tab has loaded by then.
        viewPager.setAdapter(adapter);

        // Tabs and pager drive each other, as in ActiveMeetingActivity.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });
    }
}
