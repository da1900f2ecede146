/*
 * Room table row pairing a customer id with a meeting start date and start time, both kept as
 * plain strings with no format enforced here.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class MeetingDateTimeEntity {
    @PrimaryKey (autoGenerate = true)
    public int id;
    @ColumnInfo(name = "startdate")
    public String startdate;
    @ColumnInfo(name = "starttime")
    public String starttime;
    @ColumnInfo(name = "customerid")
    public String customerid;
    /**
     * id stays 0 here, so Room assigns the key on insert.
     */
    public MeetingDateTimeEntity(String customerid, String startdate, String starttime) {
        this.startdate = startdate;
        this.starttime = starttime;
        this.customerid = customerid;
    }
}
