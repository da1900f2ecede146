/*
 * Room table of discussion texts per customer. id starts at 0 in the constructor, so autoGenerate
 * has SQLite fill it on insert.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class BesprechungEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "customerid")
    public String customerid;
    @ColumnInfo(name = "besprechungstext")
    public String besprechungstext;

    public BesprechungEntity(String customerid, String besprechungstext) {
        this.besprechungstext = besprechungstext;
        this.customerid = customerid;
    }
}
