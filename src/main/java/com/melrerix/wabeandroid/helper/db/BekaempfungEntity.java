/*
 * Room table of pest-control texts per customer. The constructor leaves id at 0, so SQLite assigns
 * it on insert through autoGenerate.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class BekaempfungEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "customerid")
    public String customerid;
    @ColumnInfo(name = "bekaempfungstext")
    public String bekaempfungstext;

    public BekaempfungEntity(String customerid, String bekaempfungstext) {
        this.bekaempfungstext = bekaempfungstext;
        this.customerid = customerid;
    }
}
