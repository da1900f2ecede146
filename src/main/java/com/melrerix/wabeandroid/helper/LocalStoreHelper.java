/*
 * Deletes everything stored locally for one meeting ID: its rows in six LocalStore DAOs and the
 * two trapDB entries whose keys are the meeting ID with "trapList" or "startingFlag" added.
 */
package com.melrerix.wabeandroid.helper;

import android.content.Context;

import com.melrerix.wabeandroid.helper.db.LocalStore;

public class LocalStoreHelper {
    public static void deleteLocalMeetingData(String meetingID, Context context) {
        LocalStore localStore = LocalStore.getDbInstance(context);

        localStore.actionsDao().deleteByID(meetingID);
        localStore.besprechungDao().deleteByID(meetingID);
        localStore.bekaempfungDao().deleteByID(meetingID);
        localStore.deliveryDao().deleteByID(meetingID);
        localStore.sonstigesDao().deleteByID(meetingID);
        localStore.meetingDateTimeDao().deleteByID(meetingID);

        trapDB trapDB = new trapDB(context);

        trapDB.remove(meetingID + "trapList");
        trapDB.remove(meetingID + "startingFlag");
    }
}
