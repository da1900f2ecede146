/*
 * Room row tying a trap string to a customer id, with an auto-assigned id key.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class TrapEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "customerid")
    public String customerid;
    @ColumnInfo(name = "trap")
    public String trap;

    /**
     * id is left at 0 until Room assigns it on insert.
     */
    public TrapEntity(String customerid, String trap) {
        this.trap = trap;
        this.customerid = customerid;
    }
}
