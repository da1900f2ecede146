/*
 * Writes and deletes daily reports in the Realtime Database, stored per employee under
 * "daylireports/<empId>/<reportId>", and starts one-time reads of a single entry.
 */
package com.melrerix.wabeandroid.dataService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.data.dayliReport;
import com.melrerix.wabeandroid.helper.globals;

public class dayliReportDataService {



    public void writeDayliReport(dayliReport d){
        try{
            // setValue replaces the report node entirely, so writing a report whose id already
            // exists under the same employee overwrites it.
            globals.currentDatabase.getReference("daylireports").child(d.getEmpId()).child(d.getId()).setValue(d);
        }catch (Exception ex){

        }
    }


    public void deleteDayliReport(dayliReport d){

        try{
            globals.currentDatabase.getReference("daylireports").child(d.getEmpId()).child(d.getId()).removeValue();
        }catch (Exception ex){
        }
    }

    public void readDayliReport(String empID, String date){
        // Reads the child keyed by the date argument, at the same level where writeDayliReport
        // stores reports by id. The listener fires once with the current data instead of following
        // later changes.
        globals.currentDatabase.getReference("daylireports").child(empID).child(date).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

}
