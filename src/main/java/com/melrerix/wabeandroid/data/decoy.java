/*
 * Data object for a decoy, marked Serializable and @IgnoreExtraProperties, so Firebase Realtime
 * Database mapping skips stored keys that have no matching property. Firebase builds instances
 * through the empty constructor and fills them with the setters, while app code can use the
 * eight-argument constructor; both read back through the getters. Nothing is validated or derived.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.List;

@IgnoreExtraProperties
public class decoy  implements Serializable {

    //region Variabeln
    String ID, name, type, tox_nontox, shortName, substance, registrationNumber;
    /**
     * Both amounts are 0 after either constructor and change only through their setters.
     */
    int quantityMG, numberOfPieces;
    /**
     * Stored by reference: setTargets and the constructor keep the caller's list, so later changes
     * to that list show up here.
     */
    List<String> targets;
    //endregion

    //region Konstructor
    public decoy(){

    }

    /**
     * Takes every String field and the target list but not the two amounts, which it sets to 0
     * explicitly.
     */
    public decoy(String ID, String name, String type, String tox_nontox, List<String> targets, String shortName, String substance, String registrationNumber) {
        this.ID = ID;
        this.name = name;
        this.type = type;
        this.tox_nontox = tox_nontox;
        this.quantityMG = 0;
        this.numberOfPieces = 0;
        this.targets = targets;
        this.shortName = shortName;
        this.substance = substance;
        this.registrationNumber = registrationNumber;
    }
    //endregion

    //region Getter/Setter
    public List<String> getTargets() {
        return targets;
    }

    public void setTargets(List<String> targets) {
        this.targets = targets;
    }

    public String getTox_nontox() {
        return tox_nontox;
    }

    public void setTox_nontox(String tox_nontox) {
        this.tox_nontox = tox_nontox;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getQuantityMG() {
        return quantityMG;
    }

    public void setQuantityMG(int quantityMG) {
        this.quantityMG = quantityMG;
    }

    public int getNumberOfPieces() {
        return numberOfPieces;
    }

    public void setNumberOfPieces(int numberOfPieces) {
        this.numberOfPieces = numberOfPieces;
    }


    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSubstance() {
        return substance;
    }

    public void setSubstance(String substance) {
        this.substance = substance;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    //endregion

}
