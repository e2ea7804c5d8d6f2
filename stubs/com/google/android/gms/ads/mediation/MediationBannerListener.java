package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads SDK, which no package registry serves to this build: receives
 * the banner ad events a mediation adapter reports.
 */
public interface MediationBannerListener {

    void onAdLoaded(MediationBannerAdapter adapter);

    void onAdOpened(MediationBannerAdapter adapter);

    void onAdClicked(MediationBannerAdapter adapter);

    void onAdClosed(MediationBannerAdapter adapter);

    void onAdLeftApplication(MediationBannerAdapter adapter);
}
