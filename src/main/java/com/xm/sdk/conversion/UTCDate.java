package com.xm.sdk.conversion;

import java.util.Date;
import java.util.TimeZone;

/**
 * The phone's time as the camera's time sync takes it.
 */
public class UTCDate {

    /** The UTC time in seconds since 1970. */
    public static String getUTCTimeStr() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /** The phone's time zone, in minutes east of UTC, without daylight saving time. */
    public static int getZone() {
        return TimeZone.getDefault().getRawOffset() / 60000;
    }

    /** 1 while the phone's time zone is in daylight saving time, else 0. */
    public static int getDst() {
        return TimeZone.getDefault().inDaylightTime(new Date()) ? 1 : 0;
    }
}
