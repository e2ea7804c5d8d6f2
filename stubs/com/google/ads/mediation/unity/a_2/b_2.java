package com.google.ads.mediation.unity.a_2;

/**
 * Stand-in for the Unity Ads mediation adapter, which no package registry serves to this build:
 * the ad events the adapter reports to the event forwarders.
 */
public enum b_2 {
    LOADED,
    OPENED,
    CLICKED,
    CLOSED,
    LEFT_APPLICATION,
    IMPRESSION,
    VIDEO_START,
    REWARD,
    VIDEO_COMPLETE
}
