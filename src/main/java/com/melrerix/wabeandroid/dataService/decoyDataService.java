/*
 * Stores, removes and loads decoy records keyed by id under "decoy", and finds a decoy by id in a
 * list already held in memory. Loading is asynchronous, and its result goes to the shared
 * globals.currentDecoy.
 */
package com.melrerix.wabeandroid.dataService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.data.decoy;
import com.melrerix.wabeandroid.helper.globals;

import java.util.ArrayList;

public class decoyDataService {

    public void writeDecoy(decoy d){

        try{
            // setValue replaces the whole decoy node with the serialised object.
            globals.currentDatabase.getReference("decoy").child(d.getID()).setValue(d);
        }catch (Exception ex){

        }
    }

    public void deleteDecoy(decoy d){

        try{
            globals.currentDatabase.getReference("decoy").child(d.getID()).removeValue();
        }catch (Exception ex){

        }
    }

    public void readDecoy(String decoyID){
        globals.currentDatabase.getReference("decoy").child(decoyID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Set when the single read completes, after readDecoy has returned, so callers
                // cannot use it right after the call; a missing node gives null.
                globals.currentDecoy = dataSnapshot.getValue(decoy.class);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public decoy LoadFullDecoyID(String DecoyID,ArrayList<decoy> allDecoy){

        // A linear search returns the first decoy whose id matches, or null when none does;
        // allDecoy must not be null.
        for(int i = 0 ; i <allDecoy.size();i++){
            if(allDecoy.get(i).getID().equals(DecoyID)){
                return allDecoy.get(i);
            }
        }
        return null;
    }

}
