/*
 * Holds one line of a daily report: times, duration, description, type, color, the customer it
 * concerns, a report path and a state, all as strings. Firebase maps it through the getters and
 * setters and fills instances through the no-argument constructor. A dayliReport holds these
 * entries nested in its reportEntries list.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class dayliReportEntry {

    //region Variabeln
    String id, startTime, endTime, duration, description, type, color, customerId, customerName, reportPath, customerAddress, state;
    //endregion

    //region Konstructor
    public dayliReportEntry(){
    }

    /**
     * All twelve parameters are Strings, so swapping two of them, for example customerId and
     * customerName, compiles without error. The order is id, startTime, endTime, duration,
     * description, type, color, customerId, customerName, reportPath, customerAddress, state.
     */
    public dayliReportEntry(String id, String startTime, String endTime, String duration, String description, String type, String color, String customerId, String customerName, String reportPath, String customerAddress, String state) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.description = description;
        this.type = type;
        this.color = color;
        this.customerId = customerId;
        // customerName and customerAddress are plain copies held in the entry. They keep whatever
        // text was set and are not refreshed from the customer record.
        this.customerName = customerName;
        this.reportPath = reportPath;
        this.customerAddress = customerAddress;
        this.state = state;
    }
    //endregion

    //region Getter/Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    //endregion
}
