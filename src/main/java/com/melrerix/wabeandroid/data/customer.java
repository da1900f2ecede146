/*
 * Holds a customer record as Firebase Realtime Database maps it: contact data, status texts, an
 * embedded address, trap plan names, coordinates and the last maintenance date. A second group of
 * fields is excluded from Firebase. These are the sort and interval values, the responsible
 * employee and a selection flag, which screens set after reading. The class is also Serializable,
 * and @Exclude only affects Firebase. Java serialization of a customer therefore still carries the
 * excluded fields and the nested address.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Unknown keys in a stored customer are ignored on read.
 */
@IgnoreExtraProperties
public class customer implements Serializable {

    //region Variabeln
    String id, maintenanceInterval, name, telNr, email, contactPerson, notification, status, followUpChecks, flag, permanentBaiting;
    Date lastMaintenance;
    /**
     * Stored as a nested child object. A record without it leaves this null, which
     * getCustomerNameCityID does not guard against.
     */
    address address;
    ArrayList<String> trapPlanNames;
    /**
     * Primitive doubles read as 0.0 when a record has no coordinates, so a missing position cannot
     * be told apart from 0, 0.
     */
    double latitude, longitude;

    // computed by the customer lists, not stored
    @Exclude
    String sortInterval, sortIntervalColor, sortIntervalText, responsibleEmployee;
    /**
     * Excluded, so it is never written and is false on every customer freshly read from the
     * database.
     */
    @Exclude
    boolean selected = false;
    //endregion

    //region Konstructor
    public customer(){
    }

    /**
     * permanentBaiting is not a parameter, so it stays null here. The excluded display fields are
     * left at null or false as well. The trapPlanNames list is stored as passed, so later calls to
     * updateTrapPlanNames add to the caller's list.
     */
    public customer(String id, String maintenanceInterval, Date lastMaintenance, String name, com.melrerix.wabeandroid.data.address address, String telNr, String email, String contactPerson, String notification, String status, ArrayList<String> trapPlanNames, String followUpChecks, String flag, double latitude, double longitude) {
        this.id = id;
        this.maintenanceInterval = maintenanceInterval;
        this.lastMaintenance = lastMaintenance;
        this.name = name;
        this.address = address;
        this.telNr = telNr;
        this.email = email;
        this.contactPerson = contactPerson;
        this.notification = notification;
        this.status = status;
        this.trapPlanNames = trapPlanNames;
        this.followUpChecks = followUpChecks;
        this.flag = flag;
        this.latitude = latitude;
        this.longitude = longitude;
    }
    //endregion

    //region Getter/Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMaintenanceInterval() {
        return maintenanceInterval;
    }

    public void setMaintenanceInterval(String maintenanceInterval) {
        this.maintenanceInterval = maintenanceInterval;
    }

    public Date getLastMaintenance() {
        return lastMaintenance;
    }

    public void setLastMaintenance(Date lastMaintenance) {
        this.lastMaintenance = lastMaintenance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public address getAddress() {
        return address;
    }

    public void setAddress(address address) {
        this.address = address;
    }

    public String getTelNr() {
        return telNr;
    }

    public void setTelNr(String telNr) {
        this.telNr = telNr;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<String> getTrapPlanNames() {
        return trapPlanNames;
    }

    public void setTrapPlanNames(ArrayList<String> trapPlanNames) {
        this.trapPlanNames = trapPlanNames;
    }

    public String getFollowUpChecks() {
        return followUpChecks;
    }

    public void setFollowUpChecks(String followUpChecks) {
        this.followUpChecks = followUpChecks;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getPermanentBaiting() {
        return permanentBaiting;
    }

    public void setPermanentBaiting(String permanentBaiting) {
        this.permanentBaiting = permanentBaiting;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Precondition: trapPlanNames must already exist, set by the constructor, the setter or a
     * read. Names are appended without any duplicate check. Because the method name has no get or
     * set prefix, Firebase does not treat it as a property.
     */
    public void updateTrapPlanNames(String trapPlanName){
        this.trapPlanNames.add(trapPlanName);
    }

    @Exclude
    public String getCustomerNameCityID(){
        // For example, name "North Hall", city "Linz" and id "c42" give "North Hall Linz c42". A
        // null address makes the getCity call throw.
        return name + " " + address.getCity() + " " + id;
    }

    @Exclude
    public String getSortInterval() {
        // Like the other excluded accessors below, this is annotated on both getter and setter so
        // Firebase neither writes nor reads the value.
        return sortInterval;
    }

    @Exclude
    public void setSortInterval(String sortInterval) {
        this.sortInterval = sortInterval;
    }

    @Exclude
    public String getSortIntervalColor() {
        return sortIntervalColor;
    }

    @Exclude
    public void setSortIntervalColor(String sortIntervalColor) {
        this.sortIntervalColor = sortIntervalColor;
    }

    @Exclude
    public String getSortIntervalText() {
        return sortIntervalText;
    }

    @Exclude
    public void setSortIntervalText(String sortIntervalText) {
        this.sortIntervalText = sortIntervalText;
    }

    @Exclude
    public String getResponsibleEmployee() {
        return responsibleEmployee;
    }

    @Exclude
    public void setResponsibleEmployee(String responsibleEmployee) {
        this.responsibleEmployee = responsibleEmployee;
    }

    @Exclude
    public boolean isSelected() {
        return selected;
    }

    @Exclude
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    //endregion
}
