package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK, which no package registry serves to this build: the
 * reward a user earned by watching a rewarded ad.
 */
public interface RewardItem {

    String getType();

    int getAmount();
}
