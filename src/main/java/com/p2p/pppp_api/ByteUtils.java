package com.p2p.pppp_api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's byte helper. All multi-byte values are little-endian, so that
 * bytesToShort(shortToBytes(s)) == s and bytesToInt(intToBytes(i)) == i. The payloads of the new
 * protocol are JSON, like every other payload.
 */
public class ByteUtils {

    /** Four bytes to an int. */
    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    /** Bytes 0-1 to a short. */
    public static short bytesToShort(byte[] bytes) {
        return (short) ((bytes[0] & 0xff) | (bytes[1] & 0xff) << 8);
    }

    /** Eight bytes to a long. */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = value << 8 | (bytes[i] & 0xff);
        }
        return value;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** The high nibble: the frame type, where the low nibble is the resolution. */
    public static int highNibble(byte value) {
        return (value >> 4) & 0x0f;
    }

    /** The app's package name. */
    public static String packageName(Context context) {
        return context.getPackageName();
    }

    /** The app's version name. */
    public static String versionName(Context context) throws PackageManager.NameNotFoundException {
        return packageInfo(context).versionName;
    }

    /** The app's version code. */
    public static int versionCode(Context context) throws PackageManager.NameNotFoundException {
        return packageInfo(context).versionCode;
    }

    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static byte[] channelPayload(int channel) {
        return json("channel", channel);
    }

    public static byte[] resolutionPayload(int height, int width) {
        return json("height", height, "width", width);
    }

    public static byte[] bitRatePayload(int fps, int rate) {
        return json("fps", fps, "rate", rate);
    }

    public static byte[] backgroundModePayload(int mode, int port, int overtime) {
        return json("mode", mode, "port", port, "overtime", overtime);
    }

    /** The login of the new protocol, with the keys of the old one. */
    public static byte[] loginPayload(String user, String random, String auth, int video, int mic, int res) {
        return json("username", user, "random", random, "auth", auth, "video", video, "mic", mic, "res", res);
    }

    private static byte[] json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes();
    }
}
