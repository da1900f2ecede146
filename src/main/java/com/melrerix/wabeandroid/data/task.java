/*
 * Plain data holder for one task as stored in Firebase Realtime Database: Firebase fills and reads
 * it through the public no-argument constructor and the get/set pairs, which map one-to-one onto
 * the fields. All values are strings except the read flag.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Keys in a database record that have no matching property here are skipped silently when the
 * record is turned into a task.
 */
@IgnoreExtraProperties
public class task {

    //region Variabeln
    String id, empId, empName, customerId, date, description, type, priority, status;
    /**
     * A Boolean rather than a boolean, so it stays null when a record carries no hasRead value.
     */
    Boolean hasRead;
    //endregion

    //region Konstructor
    public task(){
    }
    //endregion

    //region Getter/Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(Boolean hasRead) {
        this.hasRead = hasRead;
    }

    @Exclude
    public String getTaskTypeAndID(){
        // Example: type "Pest" and id "7" give "Pest ID: 7". A null part is written as "null".
        return type + " ID: " + id;
    }
    //endregion
}
