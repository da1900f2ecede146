/*
 * Holds an employee record for Firebase mapping: id, names, status, a list of customer id strings
 * and two permission-like booleans. It is Serializable, so an employee can be serialized together
 * with its list. The full name is computed on demand and kept out of the stored record.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;

@IgnoreExtraProperties
public class employee implements Serializable {

    //region Variabeln
    String id, firstname, lastname, status;
    ArrayList<String> customerIdList;
    /**
     * Primitive booleans read as false when a stored employee has no such key.
     */
    boolean modifyAppointment, noDayliReport;
    //endregion

    //region Konstructor
    public employee(){
    }

    /**
     * The two booleans are not parameters, so an employee built here starts with both false until
     * the setters change them.
     */
    public employee(String id, String firstname, String lastname, ArrayList<String> customerIdList, String status) {
        this.id = id;
        this.firstname = firstname;
        this.lastname = lastname;
        // The list is stored as passed, not copied, so the caller and this object share it.
        this.customerIdList = customerIdList;
        this.status = status;
    }
    //endregion

    //region Getter/Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public ArrayList<String> getCustomerIdList() {
        return customerIdList;
    }

    public void setCustomerIdList(ArrayList<String> customerIdList) {
        this.customerIdList = customerIdList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isModifyAppointment() {
        return modifyAppointment;
    }

    public void setModifyAppointment(boolean modifyAppointment) {
        this.modifyAppointment = modifyAppointment;
    }

    public boolean isNoDayliReport() {
        return noDayliReport;
    }

    public void setNoDayliReport(boolean noDayliReport) {
        this.noDayliReport = noDayliReport;
    }

    @Exclude
    public String getFullName(){
        // For example, firstname "A" and lastname "B" give "A B". A null part appears as "null".
        // @Exclude keeps fullName out of the stored record.
        return firstname + " " + lastname;
    }
    //endregion
}
