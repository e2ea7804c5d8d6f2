/*
 * Checks the bundled ad glue through recording listeners. The event forwarders must pass an ad
 * event on only where they have a matching callback. The signal provider must report once, after
 * every ad unit has answered. A failing query-info callback must keep its error and leave its
 * dispatch group. Every recorder writes into the one shared calls list, so each assertion compares
 * calls across all listeners in the order they were made.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.listeners.BannerEventForwarder;
import ads.listeners.InterstitialEventForwarder;
import ads.listeners.RewardedEventForwarder;
import android.app.Application;
import android.os.Looper;
import app.mirirel.QueryInfoCallback;
import app.mirirel.QueryInfoHolder;
import app.mirirel.QueryInfoSignalProvider;
import app.mirirel.QueryInfoStore;
import com.google.ads.mediation.unity.UnityAdsAdapterUtils.AdEvent;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.unity3d.scar.adapter.common.DispatchGroup;
import com.unity3d.scar.adapter.common.signals.SignalCollectionListener;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsTest {

    /**
     * Shared by every recorder this instance makes, so one list shows calls from all listeners in
     * order; LibraryExample reads and clears it as well.
     */
    final List<String> calls = new ArrayList<>();

    /** Implements the interface by recording each call with its first argument; it names itself by the interface. */
    <T> T recorder(Class<T> type) {
        // A dynamic proxy sends every interface method to this one handler, so any listener type
        // can be recorded without writing an implementation.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // toString is answered with the interface's simple name, so a recorder passed as an
            // argument shows up in the log as, e.g., "MediationBannerAdapter" and not as default
            // proxy text.
            if (method.getName().equals("toString")) {
                return type.getSimpleName();
            }
            // An entry is the method name plus its first argument; a RewardItem is logged as
            // "reward" so the text doesn't depend on its toString. Returning null suits only
            // methods with void or object results.
            calls.add(method.getName() + (args == null ? "" : " " + (args[0] instanceof RewardItem ? "reward" : args[0])));
            return null;
        }));
    }

    @Test
    public void forwardersPassOnlyTheEventsTheyKnow() {
        // LEFT_APPLICATION on the banner yields the first expected entry, with the adapter
        // recorder as the argument.
        new BannerEventForwarder(recorder(MediationBannerListener.class), recorder(MediationBannerAdapter.class))
                .dispatchEvent(AdEvent.LEFT_APPLICATION);
        // IMPRESSION on the interstitial forwarder must record nothing, since the expected list
        // holds no interstitial call.
        new InterstitialEventForwarder(recorder(MediationInterstitialListener.class),
                recorder(MediationInterstitialAdapter.class)).dispatchEvent(AdEvent.IMPRESSION);
        RewardedEventForwarder rewarded = new RewardedEventForwarder(recorder(MediationRewardedAdCallback.class));
        // LOADED records nothing on the rewarded callback, while REWARD becomes onUserEarnedReward
        // with a RewardItem.
        rewarded.dispatchEvent(AdEvent.LOADED);
        rewarded.dispatchEvent(AdEvent.REWARD);
        // With no listener and no adapter, dispatching must not throw.
        new BannerEventForwarder(null, null).dispatchEvent(AdEvent.LOADED);
        // Exactly these two calls in this order; any further forwarded event would break the
        // equality.
        assertEquals(List.of("onAdLeftApplication MediationBannerAdapter", "onUserEarnedReward reward"), calls);
    }

    @Test
    public void signalsAreReportedOnceEveryAdUnitHasAnswered() throws Exception {
        // collectSignals answers later on the main looper, not inside this call.
        new QueryInfoSignalProvider(new QueryInfoStore()).collectSignals(RuntimeEnvironment.getApplication(),
                new String[] {"inter"}, new String[] {"reward"}, recorder(SignalCollectionListener.class));
        assertTrue(calls.isEmpty());
        // Running the main looper delivers the answers for both units, after which
        // onSignalsCollected must have been called once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        // The entry is "onSignalsCollected", a space, then JSON text keyed by ad unit; the prefix
        // is cut off before parsing.
        JSONObject signals = new JSONObject(calls.get(0).substring("onSignalsCollected ".length()));
        // Each unit's value is its ad type, "@", and the app's package.
        assertEquals("interstitial@repair.optimizer.cleaner", signals.getString("inter"));
        assertEquals("rewarded@repair.optimizer.cleaner", signals.getString("reward"));
    }

    @Test
    public void failedGenerationKeepsTheErrorAndLeavesTheGroup() {
        QueryInfoHolder holder = new QueryInfoHolder("inter");
        DispatchGroup group = new DispatchGroup();
        group.enter();
        // notify's action runs once every enter has been matched by a leave, so "done" proves that
        // onFailure left the group.
        group.notify(() -> calls.add("done"));
        new QueryInfoCallback(holder, group).onFailure("no fill");
        assertEquals("no fill", holder.getError());
        assertEquals(List.of("done"), calls);
    }
}
