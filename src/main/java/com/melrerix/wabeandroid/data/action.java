/*
 * Holds one action record in the shape Firebase Realtime Database maps: five string properties
 * exposed through public getters and setters. Firebase fills a new instance through the
 * no-argument constructor. The statusChange flag is excluded from that mapping, so it exists only
 * in memory and starts false for every object read back.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Stored keys without a matching property are skipped on read instead of causing a warning.
 */
@IgnoreExtraProperties
public class action {

    //region Variabeln
    String id, description, status, date, customerID;
    @Exclude
    boolean statusChange = false;
    //endregion

    //region Konstructor
    public action(){
    }

    /**
     * Each field is stored as passed, nulls included. The date stays a string, so its format is
     * whatever the caller supplies.
     */
    public action(String id, String description, String status, String date, String customerID) {
        this.id = id;
        this.description = description;
        this.status = status;
        this.date = date;
        this.customerID = customerID;
    }
    //endregion

    //region Getter/Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    @Exclude
    public boolean getStatusChange() {
        return statusChange;
    }

    @Exclude
    public void setStatusChange(boolean statusChange) {
        this.statusChange = statusChange;
    }
    //endregion
}
