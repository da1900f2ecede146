/*
 * Writes and deletes car records keyed by car id under "cars", and adds single entries to a car's
 * "logBook" child without rewriting the rest of the car.
 */
package com.melrerix.wabeandroid.dataService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.data.car;
import com.melrerix.wabeandroid.data.carLogBookEntry;
import com.melrerix.wabeandroid.helper.globals;

public class carDataService {

    public void writeCar(car c) {

        try{
            // setValue replaces the whole car node, including its logBook entries, with the
            // serialised car object.
            globals.currentDatabase.getReference("cars").child(c.getId()).setValue(c);
        }catch (Exception ex){

        }
    }


    public void updateCarLogbook(car currentCar, carLogBookEntry ce) {

        try{
            // Writes only cars/<carId>/logBook/<entryId>, so other logbook entries and the car's
            // own fields stay untouched; an entry with an id that already exists is overwritten.
            globals.currentDatabase.getReference("cars").child(currentCar.getId()).child("logBook").child(ce.getId()).setValue(ce);

        }catch (Exception ex){

        }
    }


    //deletes the car: c
    public void deleteCar(car c){

        try{
            // Removing the car node also removes all of its logBook entries.
            globals.currentDatabase.getReference("cars").child(c.getId()).removeValue();
        }catch (Exception ex){

        }
    }

    public void readCars(){

        globals.currentDatabase.getReference("cars").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

}
