/*
 * Discussion list of the running meeting, built on EntryListFragment: the constructor gives the
 * base class its layout, list view, add button and the strings for removing, editing and adding a
 * discussion. The three overrides send reading, deleting and inserting to the besprechungDao of
 * globals.currentLocalStore, whichever store that field holds at the time of the call.
 * onCreateView also stores the fragment in a static field that GetInstance returns.
 */
package com.melrerix.wabeandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrerix.wabeandroid.R;
import com.melrerix.wabeandroid.helper.db.BesprechungDao;
import com.melrerix.wabeandroid.helper.db.BesprechungEntity;
import com.melrerix.wabeandroid.helper.globals;

import java.util.List;

/**
 * Meeting tab 3: the discussion entries of globals.currentCustomer, stored through BesprechungDao.
 */
public class BesprechungFragment extends EntryListFragment {

    /**
     * Each onCreateView overwrites this, so it points to the fragment whose view was created most
     * recently.
     */
    private static BesprechungFragment instance;

    public BesprechungFragment() {
        super(R.layout.fragment_besprechung, R.id.listview_besprechung, R.id.floatingActionButton_activeMeeting_addBesprechung, R.string.meeting_removeDiscussion, R.string.meeting_editDiscussion, R.string.meeting_addDiscussion);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    List<String> getAllText(String customerId) {
        return globals.currentLocalStore.besprechungDao().getAllText(customerId);
    }

    @Override
    void deleteByPosition(int pos) {
        // Adapter positions are passed straight to deleteByPosition, as in BekaempfungFragment.
        globals.currentLocalStore.besprechungDao().deleteByPosition(pos);
    }

    @Override
    void insert(String customerId, String text) {
        globals.currentLocalStore.besprechungDao().insert(new BesprechungEntity(customerId, text));
    }

    /**
     * Returns null until a BesprechungFragment has created its view.
     */
    public static BesprechungFragment GetInstance(){
        return instance;
    }

}
