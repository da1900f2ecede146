/*
 * Stores and removes action records in the Firebase Realtime Database, keyed first by the action's
 * customer id and then by its own id under "actions".
 */
package com.melrerix.wabeandroid.dataService;

import com.melrerix.wabeandroid.data.action;
import com.melrerix.wabeandroid.helper.globals;

public class actionDataService {

    public void writeAction(action a) {

        try{
            // The write completes asynchronously, so only exceptions thrown while building the
            // path or starting it reach the empty catch.
            globals.currentDatabase.getReference("actions").child(a.getCustomerID()).child(a.getId()).setValue(a);
        }catch (Exception ex){
        }
    }

    public void deleteAction(action a) {

        try{
            globals.currentDatabase.getReference("actions").child(a.getCustomerID()).child(a.getId()).removeValue();
        }catch (Exception ex){
        }
    }
}
