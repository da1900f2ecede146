/*
 * Holds one logbook entry for a car: date, start and end times, kilometre figures, a privateRide
 * text, report text and the ids and name it refers to. Firebase maps it through the getters and
 * setters, using the no-argument constructor on read. The class stores every figure exactly as
 * given. It never derives kmDriven, kmPrivate or kmWork from kmStart and kmEnd, so keeping them
 * consistent is up to whoever fills the entry.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class carLogBookEntry {

    //region Variabeln
    String id, date, startTime, endTime, privateRide, reportText, empName, empId, reportId;
    /**
     * Primitive ints, so any figure missing from a stored entry reads back as 0 rather than null.
     */
    int kmStart, kmEnd, kmDriven, kmPrivate, kmWork, kmCorrection;
    //endregion

    //region Konstructor
    public carLogBookEntry(){
    }

    /**
     * The parameter order interleaves ints and strings, unlike the field declarations: kmStart to
     * kmWork, then privateRide, then kmCorrection, then the texts and ids. Calls must follow this
     * signature exactly. Swapping two String or two int arguments still compiles, so a mistake
     * there goes unnoticed.
     */
    public carLogBookEntry(String id, String date, String startTime, String endTime, int kmStart, int kmEnd, int kmDriven, int kmPrivate, int kmWork, String privateRide, int kmCorrection, String reportText, String empName, String empId, String reportId) {
        this.id = id;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
        this.kmStart = kmStart;
        this.kmEnd = kmEnd;
        this.kmDriven = kmDriven;
        this.kmPrivate = kmPrivate;
        this.kmWork = kmWork;
        this.privateRide = privateRide;
        this.kmCorrection = kmCorrection;
        this.reportText = reportText;
        // empName is kept in the entry beside empId, and this class never refreshes it from the
        // employee.
        this.empName = empName;
        this.empId = empId;
        this.reportId = reportId;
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

    public int getKmWork() {
        return kmWork;
    }

    public void setKmWork(int kmWork) {
        this.kmWork = kmWork;
    }

    public String getPrivateRide() {
        return privateRide;
    }

    public void setPrivateRide(String privateRide) {
        this.privateRide = privateRide;
    }

    public int getKmCorrection() {
        return kmCorrection;
    }

    public void setKmCorrection(int kmCorrection) {
        this.kmCorrection = kmCorrection;
    }

    public String getReportText() {
        return reportText;
    }

    public void setReportText(String reportText) {
        this.reportText = reportText;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    //endregion
}
