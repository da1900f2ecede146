/*
 * Stores a postal address as five strings, mapped by Firebase through its getters and setters. It
 * is Serializable because customer, which is Serializable, holds an address field. Java
 * serialization of a customer therefore needs this class to be serializable as well.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Extra keys in a stored address are ignored on read.
 */
@IgnoreExtraProperties
public class address implements Serializable {

    //region Variabeln
    String country, zipcode, city, street, streetnumber;
    //endregion

    //region Konstructor
    public address(){
    }

    public address(String country, String zipcode, String city, String street, String streetnumber) {
        this.country = country;
        this.zipcode = zipcode;
        this.city = city;
        this.street = street;
        this.streetnumber = streetnumber;
    }
    //endregion

    //region Getter/Setter
    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetnumber() {
        return streetnumber;
    }

    public void setStreetnumber(String streetnumber) {
        this.streetnumber = streetnumber;
    }

    @Exclude
    public String getFullAddressString(){
        // For example, street "Main St", number "5", zipcode "4020", city "Linz" and country
        // "Austria" give "Main St 5, 4020 Linz, Austria". A null part appears as the text "null".
        // @Exclude keeps this computed value out of the stored record.
        return street + " " + streetnumber + ", " + zipcode + " " + city + ", " + country;
    }
    //endregion
}
