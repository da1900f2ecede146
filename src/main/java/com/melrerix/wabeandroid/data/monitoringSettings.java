/*
 * Holds two boolean display flags, set through the two-argument constructor or the setters; the
 * empty constructor leaves both false.
 */
package com.melrerix.wabeandroid.data;

public class monitoringSettings {
    //region Variabeln
    boolean showDecoyAmount,showBigFuckingDescription;
    //endregion

    //region Konstructor
    public monitoringSettings(){}

    /**
     * Both parameters are boolean, so swapping them still compiles; the first goes to
     * showDecoyAmount and the second to the other flag.
     */
    public monitoringSettings(boolean showDecoyAmount, boolean showBigFuckingDescription) {
        this.showDecoyAmount = showDecoyAmount;
        this.showBigFuckingDescription = showBigFuckingDescription;
    }
    //endregion

    //region Getter/Setter

    public boolean isShowDecoyAmount() {
        return showDecoyAmount;
    }

    public void setShowDecoyAmount(boolean showDecoyAmount) {
        this.showDecoyAmount = showDecoyAmount;
    }

    public boolean isShowBigFuckingDescription() {
        return showBigFuckingDescription;
    }

    public void setShowBigFuckingDescription(boolean showBigFuckingDescription) {
        this.showBigFuckingDescription = showBigFuckingDescription;
    }
    //endregion
}
