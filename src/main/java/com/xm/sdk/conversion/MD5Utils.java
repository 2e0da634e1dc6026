/*
 * Hashes a string to a 32-character lowercase hex string.
 */
package com.xm.sdk.conversion;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /** The lowercase hex MD5 of the string's UTF-8 bytes. */
    public static String getMD5Value(String s) {
        try {
            // A null argument throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The mask gives 0-255, so each byte becomes exactly two hex digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so this branch signals a broken
            // runtime rather than bad input.
            throw new IllegalStateException(e);
        }
    }
}
