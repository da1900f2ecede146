/*
 * Stores traps in the Realtime Database under "traps/<customerID>/<trapID>", appends snapshots of
 * a trap to its own "trapHistory" child, and loads one trap into globals.currentTrap. The Load
 * methods only search lists already in memory or hand back the shared globals.currentTrapList, and
 * they make no database requests.
 */
package com.melrerix.wabeandroid.dataService;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.data.trapInfo;
import com.melrerix.wabeandroid.helper.globals;

import java.util.ArrayList;

public class trapDataService {

    public void writeTrap(trap t) {
        try {
            String customerID = t.getcustomerID();
            String trapID = t.getID();
            // setValue replaces everything under the trap node, including any trapHistory entries
            // beneath it, with the serialised trap.
            globals.currentDatabase.getReference("traps").child(customerID).child(trapID).setValue(t);
        } catch (Exception ex) {
        }
    }

    //write every trap of the combi to db
    public void writeTrapArray(ArrayList<trap> traparry, Context c) {
        try {
            //for every trap in combi
            for (int i = 0; i < traparry.size(); i++) {
                String customerID = traparry.get(i).getcustomerID();
                String trapID = traparry.get(i).getID();
                //write the trap as a Object to db
                globals.currentDatabase.getReference("traps").child(customerID).child(trapID).setValue(traparry.get(i));
            }
        } catch (Exception ex) {
        }
    }

    public void writeTrapHist(trap t) {
        try{
            // push() creates a new unique key locally, ordered by creation time, so repeated calls
            // append entries instead of overwriting them; the next line then stores a full copy of
            // the trap under that key.
            String trapHistID = globals.currentDatabase.getReference("traps").child(t.getcustomerID()).child(t.getID()).child("trapHistory").push().getKey();
            globals.currentDatabase.getReference("traps").child(t.getcustomerID()).child(t.getID()).child("trapHistory").child(trapHistID).setValue(t);
        } catch (Exception ex) {
        }
    }

    //deletes the trap: t
    public void deleteTrap(trap t){

        try{
            // Removing the trap node also removes its trapHistory child.
            globals.currentDatabase.getReference("traps").child(t.getcustomerID()).child(t.getID()).removeValue();
        }catch (Exception ex){
        }
    }

    //loads the trap with the id: trapID of the customer: customerID
    public void readTrap(String customerID, String trapID){

        globals.currentDatabase.getReference("traps").child(customerID).child(trapID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Set once the read completes, after readTrap has returned; it is null when no
                // trap exists at that path.
                globals.currentTrap = dataSnapshot.getValue(trap.class);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public ArrayList<trap> LoadCustomerTrap(){

        // Returns the shared list itself, not a copy, so any change the caller makes shows up in
        // globals.currentTrapList.
        return globals.currentTrapList;

    }

    public trap LoadFullTrap(String trapID,ArrayList<trap> allTrap){

        // A linear search returns the first trap with a matching id, or null when none matches;
        // allTrap must not be null.
        for(int i = 0 ; i <allTrap.size();i++){
            if(allTrap.get(i).getID().equals(trapID)){
                return allTrap.get(i);
            }
        }
        return null;
    }

    public trapInfo LoadTrapInfo(String trapInfoID, ArrayList<trapInfo> allTrapInfo) {
        // The same first-match search for trap info by id; allTrapInfo must not be null.
        for (int i = 0; i < allTrapInfo.size(); i++) {
            if (allTrapInfo.get(i).getId().equals(trapInfoID)) {
                return allTrapInfo.get(i);
            }
        }
        return null;
    }

}
