/*
 * Room access interface for MonitoringEntity rows, which pair a customer id with a path: insert,
 * delete by entity or by customer, and list one customer's rows.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MonitoringDao {

    /**
     * A duplicate id makes the insert throw, and the whole call is rolled back.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(MonitoringEntity... MonitoringEntity);

    @Delete
    void delete(MonitoringEntity MonitoringEntity);

    /**
     * Deletes every row for the given customer id.
     */
    @Query("DELETE  FROM MonitoringEntity WHERE custommerid=:cid")
    void deleteByID(String cid);


    @Query("SELECT * FROM MonitoringEntity WHERE custommerid=:cid")
    List<MonitoringEntity> get(String cid);



}
