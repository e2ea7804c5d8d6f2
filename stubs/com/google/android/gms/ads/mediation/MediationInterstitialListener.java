package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads SDK, which no package registry serves to this build: receives
 * the interstitial ad events a mediation adapter reports.
 */
public interface MediationInterstitialListener {

    void onAdLoaded(MediationInterstitialAdapter adapter);

    void onAdOpened(MediationInterstitialAdapter adapter);

    void onAdClicked(MediationInterstitialAdapter adapter);

    void onAdClosed(MediationInterstitialAdapter adapter);

    void onAdLeftApplication(MediationInterstitialAdapter adapter);
}
