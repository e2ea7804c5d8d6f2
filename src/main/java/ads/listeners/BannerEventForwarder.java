/*
 * Turns AdEvent values into calls on a banner mediation listener. The constructor stores the
 * listener and the adapter, and dispatchEvent passes that adapter to every callback it makes.
 */
package ads.listeners;

import com.google.ads.mediation.unity.UnityAdsAdapterUtils.AdEvent;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;

public class BannerEventForwarder {

    MediationBannerListener listener;
    MediationBannerAdapter adapter;

    public BannerEventForwarder(MediationBannerListener listener, MediationBannerAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    /**
     * With a null listener every event is ignored. An event with no case below, such as IMPRESSION
     * or REWARD, falls through the switch and is dropped without a call.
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
