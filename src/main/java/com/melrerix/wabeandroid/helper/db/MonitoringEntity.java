/*
 * Room row linking a customer id, stored in column custommerid, to a path; it is built with the
 * default constructor and filled field by field.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class MonitoringEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "custommerid")
    public String cutomerId;
    @ColumnInfo(name = "path")
    public String path;
}
