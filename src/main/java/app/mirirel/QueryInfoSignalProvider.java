/*
 * Collects ad query signals for lists of interstitial and rewarded ad units and reports them as
 * one JSON string. collectSignals enters a DispatchGroup once per unit. requestQueryInfo then
 * registers a holder in the shared store and starts asynchronous QueryInfo generation, passing a
 * callback that gets the holder. When the group notifies, SignalsTask reads every holder in the
 * store, including any left from earlier calls, and builds a map keyed by ad unit.
 */
package app.mirirel;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.DispatchGroup;
import com.unity3d.scar.adapter.common.signals.SignalCollectionListener;
import com.unity3d.scar.adapter.common.signals.SignalsCollector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QueryInfoSignalProvider implements SignalsCollector {

    /**
     * Static, so every instance and the inner task read whichever store was passed to the most
     * recent constructor.
     */
    private static QueryInfoStore cache;

    public QueryInfoSignalProvider(QueryInfoStore queryInfoCache) {
        cache = queryInfoCache;
    }

    private void requestQueryInfo(Context context, String adUnitId, AdFormat adFormat, DispatchGroup dispatchGroup) {
        AdRequest adRequest = new AdRequest.Builder().build();

        QueryInfoHolder holder = new QueryInfoHolder(adUnitId);
        QueryInfoCallback callback = new QueryInfoCallback(holder, dispatchGroup);
        // The holder is put into the store before generate is called, so a callback that arrives
        // quickly still writes into an object SignalsTask will find.
        cache.put(adUnitId, holder);

        QueryInfo.generate(context, adFormat, adRequest, callback);
    }

    @Override
    public void collectSignals(Context context, String[] interstitialAdUnits, String[] rewardedAdUnits, SignalCollectionListener signalsCallback) {
        DispatchGroup dispatchGroup = new DispatchGroup();
        for (String adUnit : interstitialAdUnits) {
            dispatchGroup.enter();
            requestQueryInfo(context, adUnit, AdFormat.INTERSTITIAL, dispatchGroup);
        }

        for (String adUnit : rewardedAdUnits) {
            dispatchGroup.enter();
            requestQueryInfo(context, adUnit, AdFormat.REWARDED, dispatchGroup);
        }
        // The task is handed to the group rather than run directly, so the result is built only
        // when the group signals.
        dispatchGroup.notify(new SignalsTask(signalsCallback));
    }

    private class SignalsTask implements Runnable {
        private SignalCollectionListener listener;

        public SignalsTask(SignalCollectionListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            Map<String, String> signals = new HashMap<>();
            String error = null;

            for (Map.Entry<String, QueryInfoHolder> queryInfoEntry : cache.getAll().entrySet()) {
                QueryInfoHolder queryInfoHolder = queryInfoEntry.getValue();
                // Units without a query still add an entry, with a null value, so the map has one
                // entry per stored holder.
                signals.put(queryInfoHolder.getAdUnit(), queryInfoHolder.getQuery());
                if (queryInfoHolder.getError() != null) {
                    // A later error overwrites an earlier one, so at most one message is kept.
                    error = queryInfoHolder.getError();
                }
            }

            // A non-empty map always reports success, even if some holders carry errors. The
            // failure callback is used only when the map is empty and an error was recorded.
            if (signals.size() > 0) {
                JSONObject tokens = new JSONObject(signals);
                listener.onSignalsCollected(tokens.toString());
            } else {
                if(error == null) {
                    listener.onSignalsCollected("");
                } else {
                    listener.onSignalsCollectionFailed(error);
                }
            }
        }
    }
}
