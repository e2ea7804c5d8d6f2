/*
 * Turns AdEvent values into calls on a rewarded-ad callback, which takes no adapter argument. The
 * callback given to the constructor receives every event that dispatchEvent handles.
 */
package ads.listeners;

import com.google.ads.mediation.unity.UnityAdsAdapterUtils.AdEvent;
import com.google.ads.mediation.unity.UnityReward;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;

public class RewardedEventForwarder {

    MediationRewardedAdCallback callback;

    public RewardedEventForwarder(MediationRewardedAdCallback callback) {
        this.callback = callback;
    }

    /**
     * A null callback makes every event a no-op. LOADED and LEFT_APPLICATION have no case here and
     * are ignored. Each REWARD event builds a new UnityReward for the callback.
     */
    public void dispatchEvent(AdEvent event) {
        if (callback == null) {
            return;
        }
        switch (event) {
            case OPENED:
                callback.onAdOpened();
                break;
            case CLICKED:
                callback.reportAdClicked();
                break;
            case CLOSED:
                callback.onAdClosed();
                break;
            case IMPRESSION:
                callback.reportAdImpression();
                break;
            case VIDEO_START:
                callback.onVideoStart();
                break;
            case REWARD:
                callback.onUserEarnedReward(new UnityReward());
                break;
            case VIDEO_COMPLETE:
                callback.onVideoComplete();
                break;
        }
    }
}
