/*
 * Room table of action texts per customer. The constructor leaves id at 0, which autoGenerate
 * treats as unset, so SQLite assigns the id on insert.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class ActionsEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "customerid")
    public String customerid;
    @ColumnInfo(name = "actionstext")
    public String actionstext;

    public ActionsEntity(String customerid, String actionstext) {
        this.actionstext = actionstext;
        this.customerid = customerid;
    }
}
