package com.xm.sdk.struct;

/**
 * Stream settings shared by every session.
 */
public class StreamConfig {
    /**
     * The audio codec; 8 trims received audio to 320-byte PCM blocks and appends a sequence
     * number to each talkback packet of the old protocol.
     */
    public static int codecType;
}
