/*
 * Writes trap history into its own "trapHistory/<customerID>/<trapID>" tree, separate from the
 * trapHistory child that trapDataService writes under each trap.
 */
package com.melrerix.wabeandroid.dataService;

import com.melrerix.wabeandroid.data.trap;
import com.melrerix.wabeandroid.helper.globals;

import java.util.List;

public class trapHistoryDataService {
    //write the whole trap history list of a trap to db
    public void writeTrapHistArray(List<trap> trapHistList,String cusID, String trapID){
        try {
            // The list is stored as an array with index keys "0", "1" and so on, and stored
            // entries beyond the list's length are removed.
            globals.currentDatabase.getReference("trapHistory").child(cusID).child(trapID).setValue(trapHistList);
        } catch (Exception ex) {
        }
    }

    public void writeTrapHist(trap tHist, String histSize){
        try {
            String customerID = tHist.getcustomerID();
            String trapID = tHist.getID();
            // histSize becomes the child key: for a history saved with three entries under keys 0
            // to 2, passing "3" adds the new entry at the next index.
            globals.currentDatabase.getReference("trapHistory").child(customerID).child(trapID).child(histSize).setValue(tHist);
        } catch (Exception ex) {
        }
    }
}
