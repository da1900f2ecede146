/*
 * Firebase-mapped, Serializable record of two instance strings and a self-monitoring flag;
 * Firebase needs the empty constructor to build instances when reading, and app code can use the
 * two-argument constructor.
 */
package com.melrerix.wabeandroid.data;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class user implements Serializable {
    String  instanceStorage, instanceRealtime;
    /**
     * A boxed Boolean that stays null after either constructor until setSelfMonitoring runs, so
     * unboxing getSelfMonitoring() without a null check can throw.
     */
    Boolean selfMonitoring;

    public user(String instanceStorage, String instanceRealtime) {
        this.instanceStorage = instanceStorage;
        this.instanceRealtime = instanceRealtime;
    }

    public user(){}

    public String getInstanceStorage() {
        return instanceStorage;
    }

    public void setInstanceStorage(String instanceStorage) {
        this.instanceStorage = instanceStorage;
    }

    public String getInstanceRealtime() {
        return instanceRealtime;
    }

    public void setInstanceRealtime(String instanceRealtime) {
        this.instanceRealtime = instanceRealtime;
    }

    public Boolean getSelfMonitoring() {
        return selfMonitoring;
    }

    public void setSelfMonitoring(Boolean selfMonitoring) {
        this.selfMonitoring = selfMonitoring;
    }
}
