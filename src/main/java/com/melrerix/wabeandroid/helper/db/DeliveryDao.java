/*
 * Room access to DeliveryEntity rows: insert, delete by entity, by list position or by customer,
 * and read all rows or one customer's texts.
 */
package com.melrerix.wabeandroid.helper.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DeliveryDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(DeliveryEntity... deliveryEntities);

    /**
     * Removes the row whose primary key equals the entity's id; the other fields are not compared.
     */
    @Delete
    void delete(DeliveryEntity deliveryEntity);

    @Query("DELETE  FROM DeliveryEntity where id IN(SELECT id FROM DeliveryEntity LIMIT 1 OFFSET :pos)")
    void deleteByPosition(int pos);

    @Query("DELETE  FROM DeliveryEntity where customerid =:id")
    void deleteByID(String id);

    /**
     * Returns the rows of every customer, not only one.
     */
    @Query("SELECT * FROM DeliveryEntity")
    List<DeliveryEntity> getAll();

    @Query("SELECT deliverytext  FROM DeliveryEntity where customerid =:id")
    List<String> getAllText(String id);

}
