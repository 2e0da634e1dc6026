/*
 * Plain holder for one camera's four scene flags, identified by cameraSn, and filled through
 * setters.
 */
package com.xm.sdk.bean;

/**
 * One camera's part of a scene mode: what it records, pushes and sounds.
 */
public class CameraSceneInfo {
    /**
     * Stays null until set; nothing here checks it against a known camera.
     */
    private String cameraSn;
    /**
     * All four flags default to false, so an unset flag reads as off.
     */
    private boolean recordState;
    private boolean pushState;
    private boolean cameraAlarmState;
    private boolean baseAlarmState;

    public String getCameraSn() {
        return this.cameraSn;
    }

    /**
     * Takes the value as given, null included.
     */
    public void setCameraSn(String paramString) {
        this.cameraSn = paramString;
    }

    public boolean isRecordState() {
        return this.recordState;
    }

    public void setRecordState(boolean paramBoolean) {
        this.recordState = paramBoolean;
    }

    public boolean isPushState() {
        return this.pushState;
    }

    public void setPushState(boolean paramBoolean) {
        this.pushState = paramBoolean;
    }

    public boolean isCameraAlarmState() {
        return this.cameraAlarmState;
    }

    public void setCameraAlarmState(boolean paramBoolean) {
        this.cameraAlarmState = paramBoolean;
    }

    public boolean isBaseAlarmState() {
        return this.baseAlarmState;
    }

    public void setBaseAlarmState(boolean paramBoolean) {
        this.baseAlarmState = paramBoolean;
    }
}
