/*
 * Room access to BekaempfungEntity: add entries, delete one by list position or all of one
 * customer, and read one customer's texts.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface BekaempfungDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(BekaempfungEntity... bekaempfungEntities);

    /**
     * Deletes the single row reached after skipping pos rows of the subquery. The offset counts
     * rows of the whole table, with no customer filter.
     */
    @Query("DELETE  FROM BekaempfungEntity where id IN(SELECT id FROM BekaempfungEntity LIMIT 1 OFFSET :pos)")
    void deleteByPosition(int pos);

    @Query("DELETE  FROM BekaempfungEntity where customerid =:id")
    void deleteByID(String id);

    @Query("SELECT bekaempfungstext  FROM BekaempfungEntity where customerid =:id")
    List<String> getAllText(String id);

}
