/*
 * Declares the operations on MeetingDateTimeEntity rows: listing or deleting every row for one
 * customer id, inserting any number of entities, and deleting a single entity matched by its id.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MeetingDateTimeDao {

    @Query("SELECT * FROM MeetingDateTimeEntity where customerid =:cid")
    List<MeetingDateTimeEntity> getByCustomerId(String cid);

    @Insert
    void insert(MeetingDateTimeEntity... entities);

    @Delete
    void delete(MeetingDateTimeEntity entity);

    @Query( "DELETE  FROM MeetingDateTimeEntity where customerid =:cid")
    void deleteByID(String cid);
}
