/*
 * Stores and removes tasks grouped per employee under "tasks/<empId>/<taskId>", loads one task
 * into the shared globals.currentTask, and filters an in-memory task list by customer.
 */
package com.melrerix.wabeandroid.dataService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.melrerix.wabeandroid.data.customer;
import com.melrerix.wabeandroid.data.task;
import com.melrerix.wabeandroid.helper.globals;

import java.util.ArrayList;

public class taskDataService {

    public void writeTask(task t) {

        try{
            // setValue replaces the task node, so a task written again with the same employee and
            // id overwrites the earlier one.
            globals.currentDatabase.getReference("tasks").child(t.getEmpId()).child(t.getId()).setValue(t);
        }catch (Exception ex){

        }
    }

    public void deleteTask(String taskEmpID, String taskID) {

        try{
            // Takes the raw keys instead of a task object, so both ids must match the ones
            // writeTask used, namely the task's employee id and its own id.
            globals.currentDatabase.getReference("tasks").child(taskEmpID).child(taskID).removeValue();
        }catch (Exception ex){

        }
    }

    //loads the task: taskID stored under: taskEmpID
    public void readTask(String taskEmpID, String taskID){

        globals.currentDatabase.getReference("tasks").child(taskEmpID).child(taskID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Arrives after readTask has returned; a missing task leaves globals.currentTask
                // null.
                globals.currentTask = dataSnapshot.getValue(task.class);


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public ArrayList<task> LoadCustomerTask(customer c, ArrayList<task> allTask) {
        ArrayList<task> customerTask = new ArrayList<>();

        // Returns a new list holding, in their original order, the tasks whose customer id equals
        // c's id. No match gives an empty list, never null, and allTask and c must not be null.
        for (int i = 0; i < allTask.size(); i++) {

            if (allTask.get(i).getCustomerId().equals(c.getId())) {
                customerTask.add(allTask.get(i));
            }
        }
        return customerTask;
    }
}
