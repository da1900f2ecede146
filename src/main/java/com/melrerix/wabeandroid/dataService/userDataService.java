/*
 * Reads and writes user records under the "users" node of a Firebase Realtime Database, keyed by
 * user ID. readuser fetches one snapshot and maps it into globals.currentLoginUser when the read
 * completes, which is after the call has returned, so callers cannot read that global straight
 * after calling it. writeUser sets the value at users/uid to the given object.
 */
package com.melrerix.wabeandroid.dataService;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.data.user;
import com.melrerix.wabeandroid.helper.globals;

public class userDataService {
    /**
     * Supplied once through the constructor and used for every reference built here.
     */
    FirebaseDatabase firebaseDatabase;
    public userDataService(FirebaseDatabase firebaseDatabase)
    {
        this.firebaseDatabase = firebaseDatabase;
    }

    public void readuser(String userID){
        DatabaseReference databaseReference= firebaseDatabase.getReference("users").child(userID);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Runs in the listener callback once the single read completes; if no node exists
                // for the ID, getValue yields null and currentLoginUser becomes null.
                globals.currentLoginUser = dataSnapshot.getValue(user.class);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public void writeUser(user u,String uid)
    {
        try{
                    DatabaseReference databaseReference= firebaseDatabase.getReference("users");
                    // setValue writes the whole object at users/uid and replaces any children
                    // already stored there.
                    databaseReference.child(uid).setValue(u);
        }catch (Exception ex)
        {
        }
    }
}
