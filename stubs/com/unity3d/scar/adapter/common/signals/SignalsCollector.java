package com.unity3d.scar.adapter.common.signals;

import android.content.Context;

/**
 * Stand-in for the Unity SCAR adapter, which no package registry serves to this build: collects ad
 * signals for interstitial and rewarded ad units and reports them to a listener.
 */
public interface SignalsCollector {

    void collectSignals(Context context, String[] interstitialAdUnits, String[] rewardedAdUnits,
            SignalCollectionListener listener);
}
