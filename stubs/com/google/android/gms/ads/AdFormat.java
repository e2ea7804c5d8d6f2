package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which no package registry serves to this build: the ad
 * formats the signal provider asks query info for.
 */
public enum AdFormat {
    INTERSTITIAL,
    REWARDED
}
