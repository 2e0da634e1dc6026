package com.xm.sdk.bean;

/**
 * The stream state of a session, reset when its stream threads start. It holds nothing yet.
 */
public class ConnectParams {

    public void reset() {
    }
}
