package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for the Google Mobile Ads SDK, which no package registry serves to this build: receives
 * the rewarded ad events a mediation adapter reports.
 */
public interface MediationRewardedAdCallback {

    void onAdOpened();

    void onAdClosed();

    void reportAdClicked();

    void reportAdImpression();

    void onVideoStart();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem reward);
}
