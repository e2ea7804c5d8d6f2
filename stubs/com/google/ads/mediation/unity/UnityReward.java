package com.google.ads.mediation.unity;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for the Unity Ads mediation adapter, which no package registry serves to this build:
 * the reward the rewarded forwarder builds, without arguments, for each REWARD event; it carries
 * no type and one unit.
 */
public class UnityReward implements RewardItem {

    @Override
    public String getType() {
        return "";
    }

    @Override
    public int getAmount() {
        return 1;
    }
}
