/*
 * Data object for a trap, read from and written to Firebase Realtime Database through its empty
 * constructor and bean getters and setters, and Serializable for Java serialization. Persisted
 * data sits in the String and Date fields and in the linked customer, employee and decoy fields.
 * The @Exclude fields and accessors hold per-session state such as selection, photo paths, change
 * flags and descriptions, which Firebase neither writes nor reads. A few helpers derive values:
 * getRGB splits the color string into channels, getTrapNameWithoutNumber strips digits, and
 * setStatusChange flips the status text as a side effect.
 */
package com.melrerix.wabeandroid.data;

import android.graphics.Color;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@IgnoreExtraProperties
public class trap  implements Serializable {

    //region Variabeln
    String trapName,type, color,ID,decoyFra,strLastChange,status,befall,x,y,planID,place,serialNumber,manufacturer,qrCode,decoyPieces,decoyGrams,histSize;
    /**
     * Firebase maps these nested objects as child objects, and Java serialization of a trap also
     * serializes these three.
     */
    customer customer;
    employee employee;
    decoy decoy;
    Date lastChange, install;
    /**
     * Starts as the empty string, not null, so callers can read it before any set.
     */
    @Exclude
    String finishTime="";
    /**
     * A boxed Boolean starting false; setSelected only assigns from a primitive, so isSelected
     * never unboxes null through these methods.
     */
    @Exclude
    Boolean isChecked=false;
    /**
     * Each trap starts with its own empty list; setPhotosPath replaces it with the caller's list
     * by reference.
     */
    @Exclude
    ArrayList<String> photosPath= new ArrayList<String>();
    /**
     * All three flags start false and are excluded from the database, so a trap read back from
     * Firebase has them false again.
     */
    @Exclude
    Boolean decoyChange=false,statusChange=false,newTrap=false;

    /**
     * Same pattern as photosPath: a fresh empty list per instance, replaced by reference through
     * its setter.
     */
    @Exclude
    ArrayList<String> dataChangeDescription = new ArrayList<String>();
    @Exclude
    String oneTimeDescription = "";

    //endregion


    //region Konstructor
    public trap(){
    }

    /**
     * strLastChange is not derived from lastChange, so callers must keep both in step. Serial number,
     * manufacturer, QR code, decoy amounts and histSize stay null.
     */
    public trap(String trapName, String type, com.melrerix.wabeandroid.data.customer customer, String color, decoy decoy, String ID, String decoyFra, com.melrerix.wabeandroid.data.employee employee, String status, String befall, Date lastChange, Date install, String strLastChange, String x, String y, String planID, String place) {
        this.trapName = trapName;
        this.type = type;
        this.customer = customer;
        this.color = color;
        this.decoy = decoy;
        this.ID = ID;
        this.decoyFra = decoyFra;
        this.employee = employee;
        this.status = status;
        this.befall = befall;
        this.lastChange = lastChange;
        this.install = install;
        this.strLastChange = strLastChange;
        this.x = x;
        this.y= y;
        this.planID = planID;
        this.place = place;
    }



    //endregion

    //region Getter/Setter

    public String getStrLastChange() {
        return strLastChange;
    }

    public void setStrLastChange(String strLastChange) {
        this.strLastChange = strLastChange;
    }

    public String getDecoyFra() {
        return decoyFra;
    }

    public void setDecoyFra(String decoyFra) {
        this.decoyFra = decoyFra;
    }

    public employee getEmployee() {
        return employee;
    }

    public void setEmployee(employee employee) {
        this.employee = employee;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBefall() {
        return befall;
    }

    public void setBefall(String befall) {
        this.befall = befall;
    }

    public Date getLastChange() {
        return lastChange;
    }

    public void setLastChange(Date lastChange) {
        this.lastChange = lastChange;
    }

    public Date getInstall() {
        return install;
    }

    public void setInstall(Date install) {
        this.install = install;
    }

    public decoy getDecoy() {
        return decoy;
    }

    public void setDecoy(decoy decoy) {
        this.decoy = decoy;
    }

    public String getTrapName() {
        return trapName;
    }

    public void setTrapName(String trapName) {
        this.trapName = trapName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public customer getCustomer() {
        return customer;
    }

    public void setCustomer(customer customer) {
        this.customer = customer;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getPlanID() {
        return planID;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHistSize() {
        return histSize;
    }

    public void setHistSize(String histSize) {
        this.histSize = histSize;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getDecoyPieces() {
        return decoyPieces;
    }

    public void setDecoyPieces(String decoyPieces) {
        this.decoyPieces = decoyPieces;
    }

    public String getDecoyGrams() {
        return decoyGrams;
    }

    public void setDecoyGrams(String decoyGrams) {
        this.decoyGrams = decoyGrams;
    }




    @Exclude
    public String getcustomerID(){
        return customer.getId();
    }

    @Exclude
    public void setSelected(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Returns the selection flag set by setSelected; the if/else yields the same value as
     * isChecked itself.
     */
    @Exclude
    public boolean isSelected() {
        if (isChecked){
            return true;
        }else {
            return false;
        }
    }

    @Exclude
    public ArrayList<String> getPhotosPath() {
        return photosPath;
    }

    @Exclude
    public void setPhotosPath(ArrayList<String> photosPath) {
        this.photosPath = photosPath;
    }

    @Exclude
    public Boolean getDecoyChange() {
        return decoyChange;
    }

    @Exclude
    public void setDecoyChange(Boolean decoyChange) {
        this.decoyChange = decoyChange;
    }

    @Exclude
    public Boolean getStatusChange() {
        return statusChange;
    }

    /**
     * Each call toggles status between Aktiv and Inaktiv before storing the flag, whatever value
     * is passed: Aktiv becomes Inaktiv, any other value, including Inaktiv, becomes Aktiv, and two
     * calls restore the original status. status must be non-null, since getStatus().equals runs
     * first.
     */
    @Exclude
    public void setStatusChange(Boolean statusChange) {
        if (getStatus().equals("Aktiv")) {
            setStatus("Inaktiv");
        }else{
            setStatus("Aktiv");
        }
        this.statusChange = statusChange;
    }

    @Exclude
    public ArrayList<String> getDataChangeDescription() {
        return dataChangeDescription;
    }

    @Exclude
    public void setDataChangeDescription(ArrayList<String> dataChangeDescription) {
        this.dataChangeDescription = dataChangeDescription;
    }

    @Exclude
    public String getFinishTime() {
        return finishTime;
    }

    @Exclude
    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    @Exclude
    public Boolean getNewTrap() {
        return newTrap;
    }

    @Exclude
    public void setNewTrap(Boolean newTrap) {
        this.newTrap = newTrap;
    }

    /**
     * Returns the empty string on every call, independent of trapName.
     */
    @Exclude
    public String getTrapNumber(){
        return "";
    }

    /**
     * Removes every digit anywhere in the name, not just a trailing number, so Box12A3 becomes
     * BoxA. trapName must be non-null.
     */
    @Exclude
    public String getTrapNameWithoutNumber(){
        return this.trapName.replaceAll("\\d","");
    }

    /**
     * Returns {r, g, b} with each value in 0 to 255, taken from the color string. Color.parseColor
     * runs first, so a color it cannot parse throws IllegalArgumentException before the #FCFCFC
     * check is reached.
     */
    @Exclude
    public int [] getRGB() {

        int color = Color.parseColor(this.getColor());
        int r;
        int g;
        int b;

        // Only the exact uppercase string #FCFCFC maps to black {0, 0, 0}; #fcfcfc takes the
        // normal path and yields {252, 252, 252}.
        if (this.getColor().equals("#FCFCFC")){
            return new int[]{0, 0, 0};
        }else {
            // Masks and shifts the packed ARGB int and drops alpha: #FF8000 parses to 0xFFFF8000,
            // giving r = 255, g = 128, b = 0.
            r = (color & 0xff0000) >> 16;
            g = (color & 0xff00) >> 8;
            b = (color & 0xff);
        }
        return new int[]{r, g, b};
    }

    @Exclude
    public String getOneTimeDescription() {
        return oneTimeDescription;
    }

    @Exclude
    public void setOneTimeDescription(String oneTimeDescription) {
        this.oneTimeDescription = oneTimeDescription;
    }
    //endregion
}
