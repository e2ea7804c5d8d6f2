package com.unity3d.scar.adapter.common.signals;

/**
 * Stand-in for the Unity SCAR adapter, which no package registry serves to this build: receives
 * the collected signals as a JSON string, or the error when none were collected.
 */
public interface SignalCollectionListener {

    void onSignalsCollected(String signals);

    void onSignalsCollectionFailed(String error);
}
