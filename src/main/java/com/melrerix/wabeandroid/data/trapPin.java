/*
 * Bundles a PointF position, a Bitmap and three strings (trap number, trap ID, infestation) for
 * one pin, all set through a single constructor with no empty alternative.
 */
package com.melrerix.wabeandroid.data;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class trapPin {
    //region Variabeln
    private PointF sPin;
    private Bitmap pinBitmap;
    private String trapNumber,trapID, infestation;
    //endregion

    //region Konstructor
    public trapPin(PointF sPin, Bitmap pinBitmap, String trapNumber, String trapID, String infestation) {
        // Stores the given PointF and Bitmap by reference, so moving the caller's point or
        // recycling its bitmap affects this pin too; setsPin and setPinBitmap behave the same way.
        this.sPin = sPin;
        this.pinBitmap = pinBitmap;
        this.trapNumber = trapNumber;
        this.trapID = trapID;
        this.infestation = infestation;
    }
    //endregion

    //region Getter/Setter
    public PointF getsPin() {
        return sPin;
    }

    public void setsPin(PointF sPin) {
        this.sPin = sPin;
    }

    public Bitmap getPinBitmap() {
        return pinBitmap;
    }

    public void setPinBitmap(Bitmap pinBitmap) {
        this.pinBitmap = pinBitmap;
    }

    public String getTrapNumber() {
        return trapNumber;
    }

    public void setTrapNumber(String trapNumber) {
        this.trapNumber = trapNumber;
    }

    public String getTrapID() {
        return trapID;
    }

    public void setTrapID(String trapID) {
        this.trapID = trapID;
    }

    public String getInfestation() {
        return infestation;
    }

    public void setInfestation(String infestation) {
        this.infestation = infestation;
    }
    //endregion
}
