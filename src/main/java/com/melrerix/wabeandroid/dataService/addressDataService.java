/*
 * Writes, deletes and loads a customer's address, which is kept as the "address" child of that
 * customer's node under "customers". Loading is asynchronous and puts its result into the shared
 * globals.currentAddress instead of returning it.
 */
package com.melrerix.wabeandroid.dataService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.data.address;
import com.melrerix.wabeandroid.helper.globals;

public class addressDataService {

    public void writeAddress(address a, String customerID){
        try{
            // setValue replaces only the address child and leaves the customer's other fields as
            // they are, while writeCustomer replaces the whole customer node, address included.
            globals.currentDatabase.getReference("customers").child(customerID).child("address").setValue(a);
        }catch (Exception ex){

        }
    }

    public void deleteAddress(String customerID){

        try{
            globals.currentDatabase.getReference("customers").child(customerID).child("address").removeValue();
        }catch (Exception ex){

        }
    }

    //loads the address from user: customerID
    public void readAddress(String customerID){

        globals.currentDatabase.getReference("customers").child(customerID).child("address").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Runs once when the data arrives, after readAddress has returned, so callers
                // cannot read globals.currentAddress right after the call; with no address stored,
                // getValue yields null.
                globals.currentAddress = dataSnapshot.getValue(address.class);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

}
