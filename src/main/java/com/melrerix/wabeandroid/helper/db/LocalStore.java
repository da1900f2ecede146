/*
 * Room database declaring seven entity tables at schema version 1, with each DAO getter supplied
 * by Room. getDbInstance builds one instance on its first call and returns that same object on
 * every later call.
 */
package com.melrerix.wabeandroid.helper.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = { BekaempfungEntity.class, SonstigesEntity.class, MonitoringEntity.class, DeliveryEntity.class,
        BesprechungEntity.class, ActionsEntity.class, MeetingDateTimeEntity.class,}, version = 1, exportSchema = false)
public abstract class LocalStore extends RoomDatabase {
    private static LocalStore INSTANCE;

    public abstract BekaempfungDao bekaempfungDao();
    public abstract SonstigesDao sonstigesDao();
    public abstract MonitoringDao monitoringDao();
    public abstract DeliveryDao deliveryDao();
    public abstract BesprechungDao besprechungDao();
    public abstract ActionsDao actionsDao();
    public abstract MeetingDateTimeDao meetingDateTimeDao();

    public static LocalStore getDbInstance(Context context) {
        if (INSTANCE == null) {
            // Using the application context keeps the database from holding on to the caller's
            // activity, and allowMainThreadQueries lets DAO methods such as getAll run on the UI
            // thread without Room throwing.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), LocalStore.class, "LOCALSTOER")
                    .allowMainThreadQueries().build();
        }

        return INSTANCE;
    }
}
