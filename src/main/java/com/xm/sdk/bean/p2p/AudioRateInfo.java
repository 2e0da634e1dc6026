package com.xm.sdk.bean.p2p;

/**
 * Audio rate information; AudioFrameFilter creates one and reads nothing from it.
 */
public class AudioRateInfo {
}
