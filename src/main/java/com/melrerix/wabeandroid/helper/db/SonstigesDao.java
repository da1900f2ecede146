/*
 * Room access interface for SonstigesEntity rows, each a customer id with a text: insert, delete
 * by entity, position or customer, and read all rows or one customer's texts.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SonstigesDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(SonstigesEntity... SonstigesEntity);

    @Delete
    void delete(SonstigesEntity SonstigesEntity);

    /**
     * Deletes at most one row, and a pos past the last row deletes nothing.
     */
    @Query("DELETE  FROM SonstigesEntity where id IN(SELECT id FROM SonstigesEntity LIMIT 1 OFFSET :pos)")
    void deleteByPosition(int pos);

    @Query("DELETE  FROM SonstigesEntity where customerid =:id")
    void deleteByID(String id);

    @Query("SELECT * FROM SonstigesEntity")
    List<SonstigesEntity> getAll();

    @Query("SELECT sonstigestext  FROM SonstigesEntity where customerid =:id")
    List<String> getAllText(String id);

}
