package com.google.ads.mediation.unity;

/**
 * Stand-in for the Unity Ads mediation adapter, which no package registry serves to this build:
 * its helpers, of which the event forwarders use only the ad events.
 */
public class UnityAdsAdapterUtils {

    /** The ad events the adapter reports to the event forwarders. */
    public enum AdEvent {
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
}
