/*
 * Holds a vehicle record for Firebase mapping: name, plate, current kilometre reading, a list of
 * id strings and logbook entries as nested carLogBookEntry objects. Only the no-argument
 * constructor exists, so an instance is filled through the setters, either by Firebase on read or
 * by the caller.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;

@IgnoreExtraProperties
public class car {

    //region Variabeln
    String id, name, licensePlate;
    /**
     * A primitive int, so it reads as 0 when the stored record has no currentKm.
     */
    int currentKm;
    /**
     * Both lists stay null unless they are set or present in the stored record, so callers must
     * check before iterating or adding.
     */
    ArrayList<String> empIdList;
    ArrayList<carLogBookEntry> logBook;
    //endregion

    //region Konstructor
    public car(){
    }
    //endregion

    //region Getter/Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public int getCurrentKm() {
        return currentKm;
    }

    public void setCurrentKm(int currentKm) {
        this.currentKm = currentKm;
    }

    public ArrayList<String> getEmpIdList() {
        return empIdList;
    }

    public void setEmpIdList(ArrayList<String> empIdList) {
        this.empIdList = empIdList;
    }

    public ArrayList<carLogBookEntry> getLogBook() {
        return logBook;
    }

    public void setLogBook(ArrayList<carLogBookEntry> logBook) {
        this.logBook = logBook;
    }

    //endregion
}
