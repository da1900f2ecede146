/*
 * Writes and deletes employee records keyed by employee id under "employees" in the Realtime
 * Database, and starts one-time reads of a single employee.
 */
package com.melrerix.wabeandroid.dataService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.data.employee;
import com.melrerix.wabeandroid.helper.globals;

public class employeeDataService {



    public void writeEmployee(employee e){

        try{
            // setValue replaces the whole employee node with the serialised object, so children
            // not present in it are removed from the stored record.
            globals.currentDatabase.getReference("employees").child(e.getId()).setValue(e);
        }catch (Exception ex){

        }
    }

    public void deleteEmployee(employee e){

        try{
            globals.currentDatabase.getReference("employees").child(e.getId()).removeValue();
        }catch (Exception ex){

        }
    }

    public void readEmployee(String empID){

        // The listener fires once with the data at employees/<empID> and is then removed.
        globals.currentDatabase.getReference("employees").child(empID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

}
