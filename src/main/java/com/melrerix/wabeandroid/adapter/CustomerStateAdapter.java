package com.melrerix.wabeandroid.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.melrerix.wabeandroid.fragments.CustomerFragment;
import com.melrerix.wabeandroid.fragments.GroundplanFragment;
import com.melrerix.wabeandroid.fragments.TrapFragment;

/**
 * Supplies the three customer tabs in a fixed order, from positions 0 to 2.
 */
public class CustomerStateAdapter extends FragmentStateAdapter {

    public CustomerStateAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {

        if (position == 1) {
            return new GroundplanFragment();
        } else if (position == 2) {
            return new TrapFragment();
        }

        // Position 0, and any position outside 0 to 2, is the customer tab.
        return new CustomerFragment();
    }

    @Override
    public int getItemCount() {
        // Must equal the number of position branches in createFragment.
        return 3;
    }
}
