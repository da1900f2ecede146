/*
 * Room access to ActionsEntity rows, offering only a delete of all rows of one customer.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface ActionsDao {

    @Query("DELETE  FROM ActionsEntity where customerid =:id")
    void deleteByID(String id);

}
