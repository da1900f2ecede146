/*
 * Holds nine independent boolean flags with no logic between them. The empty constructor leaves
 * every flag false, the nine-argument constructor sets them all at once, and each flag also has
 * its own is/set pair. Accessor names keep the field spelling, such as showCutomerInfo and
 * showProtocollInfo, so renaming one changes the property name that bean-style tools derive from
 * it.
 */
package com.melrerix.wabeandroid.data;

public class reportSettings {

    //region Variabeln
    boolean showControl,showCutomerInfo,showDelivery,showLogo,showMeasures,showMeeting,showMonitoring,showOthers,showProtocollInfo;
    //endregion

    //region Konstructor
    public reportSettings(){}

    /**
     * All nine parameters are boolean and are assigned in declaration order, so a call that swaps
     * two arguments compiles but sets the wrong flags; for example, passing true only in the
     * second position sets showCutomerInfo and leaves the other eight false.
     */
    public reportSettings(boolean showControl, boolean showCutomerInfo, boolean showDelivery, boolean showLogo, boolean showMeasures, boolean showMeeting, boolean showMonitoring, boolean showOthers, boolean showProtocollInfo) {
        this.showControl = showControl;
        this.showCutomerInfo = showCutomerInfo;
        this.showDelivery = showDelivery;
        this.showLogo = showLogo;
        this.showMeasures = showMeasures;
        this.showMeeting = showMeeting;
        this.showMonitoring = showMonitoring;
        this.showOthers = showOthers;
        this.showProtocollInfo = showProtocollInfo;
    }
    //endregion

    //region Getter/Setter
    public boolean isShowControl() {
        return showControl;
    }

    public void setShowControl(boolean showControl) {
        this.showControl = showControl;
    }

    public boolean isShowCutomerInfo() {
        return showCutomerInfo;
    }

    public void setShowCutomerInfo(boolean showCutomerInfo) {
        this.showCutomerInfo = showCutomerInfo;
    }

    public boolean isShowDelivery() {
        return showDelivery;
    }

    public void setShowDelivery(boolean showDelivery) {
        this.showDelivery = showDelivery;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public boolean isShowMeasures() {
        return showMeasures;
    }

    public void setShowMeasures(boolean showMeasures) {
        this.showMeasures = showMeasures;
    }

    public boolean isShowMeeting() {
        return showMeeting;
    }

    public void setShowMeeting(boolean showMeeting) {
        this.showMeeting = showMeeting;
    }

    public boolean isShowMonitoring() {
        return showMonitoring;
    }

    public void setShowMonitoring(boolean showMonitoring) {
        this.showMonitoring = showMonitoring;
    }

    public boolean isShowOthers() {
        return showOthers;
    }

    public void setShowOthers(boolean showOthers) {
        this.showOthers = showOthers;
    }

    public boolean isShowProtocollInfo() {
        return showProtocollInfo;
    }

    public void setShowProtocollInfo(boolean showProtocollInfo) {
        this.showProtocollInfo = showProtocollInfo;
    }
    //endregion
}
