/*
 * Holds one daily report for an employee: date, times, duration and status as strings, car id
 * strings, and a list of dayliReportEntry objects stored nested inside the report. It also holds
 * kilometre figures and three clock and driver flags. Firebase maps everything through the getters
 * and setters and builds instances with the no-argument constructor. This class computes nothing:
 * duration and kmDriven are kept as given and are never derived from the times or the start and
 * end readings.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;

@IgnoreExtraProperties
public class dayliReport {

    //region Variabeln
    String id, date, startTime, endTime, duration, status, empId;
    /**
     * carIds holds only strings, while reportEntries embeds complete entry objects, so entries
     * live inside the report's node rather than under a separate reference.
     */
    ArrayList<String> carIds;
    ArrayList<dayliReportEntry> reportEntries;
    /**
     * Primitive ints read as 0 when absent from the stored report.
     */
    int kmStart, kmEnd, kmDriven, kmPrivate;
    /**
     * Boxed Booleans, unlike the ints, read back as null when missing. Auto-unboxing one of them
     * in a condition throws NullPointerException in that case, so check for null or compare with
     * Boolean.TRUE.
     */
    Boolean clockIn, clockOut, driver;
    //endregion

    //region Konstructor
    public dayliReport(){
    }

    /**
     * The parameter order differs from the field declarations. empId comes after the four km ints,
     * and the three Booleans come last. Two adjacent ArrayList parameters of different element
     * types guard their own order, but the many String and int parameters do not.
     */
    public dayliReport(String id, String date, String startTime, String endTime, String duration, String status, ArrayList<String> carIds, ArrayList<dayliReportEntry> reportEntries, int kmStart, int kmEnd, int kmDriven, int kmPrivate, String empId, Boolean clockIn, Boolean clockOut, Boolean driver) {
        this.id = id;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.status = status;
        this.carIds = carIds;
        // The list is stored as passed, so later changes to the caller's list also change this
        // report.
        this.reportEntries = reportEntries;
        this.kmStart = kmStart;
        this.kmEnd = kmEnd;
        this.kmDriven = kmDriven;
        this.kmPrivate = kmPrivate;
        this.empId = empId;
        this.clockIn = clockIn;
        this.clockOut = clockOut;
        this.driver = driver;
    }
    //endregion

    //region Getter/Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<String> getCarIds() {
        return carIds;
    }

    public void setCarIds(ArrayList<String> carIds) {
        this.carIds = carIds;
    }

    public ArrayList<dayliReportEntry> getReportEntries() {
        return reportEntries;
    }

    public void setReportEntries(ArrayList<dayliReportEntry> reportEntries) {
        this.reportEntries = reportEntries;
    }

    public int getKmStart() {
        return kmStart;
    }

    public void setKmStart(int kmStart) {
        this.kmStart = kmStart;
    }

    public int getKmEnd() {
        return kmEnd;
    }

    public void setKmEnd(int kmEnd) {
        this.kmEnd = kmEnd;
    }

    public int getKmDriven() {
        return kmDriven;
    }

    public void setKmDriven(int kmDriven) {
        this.kmDriven = kmDriven;
    }

    public int getKmPrivate() {
        return kmPrivate;
    }

    public void setKmPrivate(int kmPrivate) {
        this.kmPrivate = kmPrivate;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public Boolean getClockIn() {
        return clockIn;
    }

    public void setClockIn(Boolean clockIn) {
        this.clockIn = clockIn;
    }

    public Boolean getClockOut() {
        return clockOut;
    }

    public void setClockOut(Boolean clockOut) {
        this.clockOut = clockOut;
    }

    public Boolean getDriver() {
        return driver;
    }

    public void setDriver(Boolean driver) {
        this.driver = driver;
    }

    //endregion
}
