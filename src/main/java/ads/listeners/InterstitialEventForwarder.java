/*
 * Turns AdEvent values into calls on an interstitial mediation listener. The pair stored by the
 * constructor is used on every dispatch, and the adapter is handed to each callback as its
 * argument.
 */
package ads.listeners;

import com.google.ads.mediation.unity.UnityAdsAdapterUtils.AdEvent;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

public class InterstitialEventForwarder {

    MediationInterstitialListener listener;
    MediationInterstitialAdapter adapter;

    public InterstitialEventForwarder(MediationInterstitialListener listener, MediationInterstitialAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    /**
     * A null listener turns every call into a no-op. Only LOADED, OPENED, CLICKED, CLOSED and
     * LEFT_APPLICATION reach the listener, and any other event is dropped.
     */
    public void dispatchEvent(AdEvent event) {
        if (listener == null) {
            return;
        }
        switch (event) {
            case LOADED:
                listener.onAdLoaded(adapter);
                break;
            case OPENED:
                listener.onAdOpened(adapter);
                break;
            case CLICKED:
                listener.onAdClicked(adapter);
                break;
            case CLOSED:
                listener.onAdClosed(adapter);
                break;
            case LEFT_APPLICATION:
                listener.onAdLeftApplication(adapter);
                break;
        }
    }
}
