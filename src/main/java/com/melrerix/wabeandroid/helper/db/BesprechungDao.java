/*
 * Room access to BesprechungEntity: add entries, delete one by list position or all of one
 * customer, and read one customer's texts.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface BesprechungDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(BesprechungEntity... besprechungEntities);

    /**
     * Deletes the one row reached after skipping pos rows of the subquery. The offset counts over
     * all rows of the table, not just one customer's.
     */
    @Query("DELETE  FROM BesprechungEntity where id IN(SELECT id FROM BesprechungEntity LIMIT 1 OFFSET :pos)")
    void deleteByPosition(int pos);

    @Query("DELETE  FROM BesprechungEntity where customerid =:id")
    void deleteByID(String id);

    @Query("SELECT besprechungstext  FROM BesprechungEntity where customerid =:id")
    List<String> getAllText(String id);

}
