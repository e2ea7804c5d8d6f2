package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads SDK, which no package registry serves to this build: the
 * mediation interstitial adapter, passed back to its listener as the source of each event.
 */
public interface MediationInterstitialAdapter {
}
