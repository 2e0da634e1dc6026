package com.xm.sdk.interfaces;

import java.util.List;

/**
 * Receives the kept log lines of XMLog, and the Wi-Fi networks that a camera in AP mode reports to
 * ConfigDeviceSSID.
 */
public interface LogStreamListener {

    /** The kept log lines, oldest first: grade, head and description at the same index. */
    void onLogOutStream(List logGrade, List logHead, List logDescription);

    /** The networks the camera sees, as WiFiInfo, with status 1; null with an error status. */
    void onWiFiListResult(List wifiList, int status);
}
