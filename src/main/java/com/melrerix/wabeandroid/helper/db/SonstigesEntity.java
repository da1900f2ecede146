/*
 * Room row holding a customer id and a text, keyed by an auto-assigned id.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class SonstigesEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "customerid")
    public String customerid;
    @ColumnInfo(name = "sonstigestext")
    public String sonstigestext;

    /**
     * id stays 0, which the insert turns into a new key.
     */
    public SonstigesEntity(String customerid, String sonstigestext) {
        this.sonstigestext = sonstigestext;
        this.customerid = customerid;
    }
}
