/*
 * Pairs an id with a decoy name; there is no empty constructor, so instances are only built with
 * both values, which the setters can later replace.
 */
package com.melrerix.wabeandroid.data;

public class trapInfo {

    //region Variabeln
    String id, decoyName;
    //endregion

    //region Konstructor
    public trapInfo (String id, String decoyName){
        this.id = id;
        this.decoyName = decoyName;
    }
    //endregion

    //region Getter/Setter

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDecoyName() {
        return decoyName;
    }

    public void setDecoyName(String decoyName) {
        this.decoyName = decoyName;
    }

    //endregion
}
