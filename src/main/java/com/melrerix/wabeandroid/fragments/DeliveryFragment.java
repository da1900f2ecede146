/*
 * Delivery list of the running meeting, built on EntryListFragment: the constructor gives the base
 * class its layout, list view, add button and the strings for removing, editing and adding a
 * delivery. The three overrides send reading, deleting and inserting to the deliveryDao of
 * globals.currentLocalStore, whichever store that field holds at the time of the call.
 * onCreateView also stores the fragment in a static field that GetInstance returns.
 */
package com.melrerix.wabeandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.helper.db.DeliveryDao;
import com.melrerix.wabeandroid.helper.db.DeliveryEntity;
import com.melrerix.wabeandroid.helper.globals;

import java.util.List;

/**
 * Meeting tab 2: the delivery entries of globals.currentCustomer, stored through DeliveryDao.
 */
public class DeliveryFragment extends EntryListFragment {

    /**
     * Each onCreateView overwrites this, so it points to the fragment whose view was created most
     * recently.
     */
    private static DeliveryFragment instance;

    public DeliveryFragment() {
        super(R.layout.fragment_delivery, R.id.listview_delivery, R.id.floatingActionButton_activeMeeting_addDelivery, R.string.meeting_removeDelivery, R.string.meeting_editDelivery, R.string.meeting_addDelivery);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    List<String> getAllText(String customerId) {
        return globals.currentLocalStore.deliveryDao().getAllText(customerId);
    }

    @Override
    void deleteByPosition(int pos) {
        // Adapter positions are passed straight to deleteByPosition, as in BekaempfungFragment.
        globals.currentLocalStore.deliveryDao().deleteByPosition(pos);
    }

    @Override
    void insert(String customerId, String text) {
        globals.currentLocalStore.deliveryDao().insert(new DeliveryEntity(customerId, text));
    }

    /**
     * Returns null until a DeliveryFragment has created its view.
     */
    public static DeliveryFragment GetInstance(){
        return instance;
    }

}
