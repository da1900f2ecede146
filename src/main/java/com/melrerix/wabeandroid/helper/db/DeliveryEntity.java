package com.melrerix.wabeandroid.helper.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "DeliveryEntity")
public class DeliveryEntity {

    /**
     * Stays 0 until stored; the insert maps 0 to a generated key.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo
    public String deliverytext;

    @ColumnInfo
    public String customerid;

    /**
     * Takes customerid first, then deliverytext.
     */
    public DeliveryEntity(String customerid, String deliverytext) {
        this.deliverytext = deliverytext;
        this.customerid = customerid;
    }

}
