/*
 * Supplies a ViewPager2 with a fixed set of seven pages, building a fresh fragment for each page
 * position that the pager asks for. The pager asks getItemCount for the number of pages and calls
 * createFragment only for positions below it.
 */
package com.melrerix.wabeandroid.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melrerix.wabeandroid.fragments.ActionsFragment;
import com.melrerix.wabeandroid.fragments.BekaempfungFragment;
import com.melrerix.wabeandroid.fragments.BesprechungFragment;
import com.melrerix.wabeandroid.fragments.DeliveryFragment;
import com.melrerix.wabeandroid.fragments.FinishFragment;
import com.melrerix.wabeandroid.fragments.MonitoringFragment;
import com.melrerix.wabeandroid.fragments.SonstigesFragment;

public class MeetingStateAdapter extends FragmentStateAdapter {

    public MeetingStateAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {

        // Page order is fixed by these branches: 0 monitoring, 1 Bekaempfung, 2 delivery, 3
        // Besprechung, 4 actions, 5 Sonstiges, 6 finish.
        if (position == 0) {

            return new MonitoringFragment();
        } else if (position == 1) {
            return new BekaempfungFragment();
        } else if (position == 2) {
            return new DeliveryFragment();
        } else if (position == 3) {
            return new BesprechungFragment();
        } else if (position == 4) {
            return new ActionsFragment();
        } else if (position == 5) {
            return new SonstigesFragment();
        } else if (position == 6) {
            return new FinishFragment();
        }

        // Reached only for a position outside 0 to 6, such as 7 or -1, which falls back to a
        // monitoring page.
        return new MonitoringFragment();
    }

    @Override
    public int getItemCount() {
        // This must match the number of branches above; raising it alone makes the extra pages
        // show the fallback fragment.
        return 7;
    }
}
