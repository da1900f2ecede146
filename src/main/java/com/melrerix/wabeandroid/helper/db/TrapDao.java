/*
 * Room access interface for TrapEntity rows: insert, delete by entity, position or customer, check
 * whether a customer has rows, and list one customer's trap strings.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TrapDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(TrapEntity... TrapEntity);

    @Delete
    void delete(TrapEntity TrapEntity);

    /**
     * Deletes at most the one row at offset pos in the inner SELECT.
     */
    @Query("DELETE  FROM TrapEntity where id IN(SELECT id FROM TrapEntity LIMIT 1 OFFSET :pos)")
    void deleteByPosition(int pos);

    @Query("DELETE  FROM TrapEntity where customerid =:id")
    void deleteByID(String id);

    @Query("SELECT exists(SELECT * from TrapEntity where customerid =:userId)")
    boolean isRecordExistsUserId(String userId);

    @Query("SELECT trap  FROM TrapEntity where customerid =:id")
    List<String> getAll(String id);

}
