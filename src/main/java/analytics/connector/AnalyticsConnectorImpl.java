/*
 * Builds one process-wide AnalyticsConnector over a measurement SDK handle and routes property and
 * event calls to it. getInstance creates the instance once under a class lock. For the default app
 * it also subscribes to data-collection changes, so each change is pushed into the same SDK
 * handle. Each write method first runs zzc checks and returns without acting when any check fails.
 */
package analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;
import com.google.firebase.analytics.connector.internal.zzc;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so the unlocked first null test in getInstance sees a fully built instance once
     * another thread has assigned it.
     */
    private static volatile AnalyticsConnector instance;
    @VisibleForTesting
    final Map listeners;
    @VisibleForTesting
    final AppMeasurementSdk measurementSdk;

    /**
     * Rejects a null SDK handle up front so every later call can use measurementSdk without a null
     * check.
     */
    AnalyticsConnectorImpl(AppMeasurementSdk appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        this.measurementSdk = appMeasurementSdk;
        this.listeners = new ConcurrentHashMap();
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances. The app,
     * context and subscriber arguments are checked even when the instance already exists.
     */
    @KeepForSdk
    public static AnalyticsConnector getInstance(FirebaseApp app, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    // Capacity one fits the single key this bundle can hold.
                    Bundle bundle = new Bundle(1);
                    // The data-collection subscription and the default flag are set only when
                    // app.isDefaultApp() is true; otherwise the bundle stays empty.
                    if (app.isDefaultApp()) {
                        // Forward later changes of the data collection flag to the SDK.
                        subscriber.subscribe(DataCollectionDefaultChange.class,
                                (Runnable command) -> {
                                    // Runs the handler inline on whichever thread publishes the
                                    // event.
                                    command.run();
                                },
                                event -> {
                                    boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
                                    // This takes the same class lock as the creation block, so a
                                    // handler running on another thread waits until the instance
                                    // field has been assigned.
                                    synchronized (AnalyticsConnectorImpl.class) {
                                        Preconditions.checkNotNull((AnalyticsConnectorImpl) instance)
                                                .measurementSdk.zza(enabled);
                                    }
                                });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    // The bundle goes in either way: empty for a non-default app, or holding the
                    // default flag.
                    instance = new AnalyticsConnectorImpl(
                            zzee.zzg(context, null, null, null, bundle).zzd());
                }
            }
        }
        return instance;
    }

    @Override
    @KeepForSdk
    public List<ConditionalUserProperty> getConditionalUserProperties(String userPropertyName,
            String clearEventName) {
        // Converts each bundle from the SDK through zzc.zzb. An empty SDK result gives an empty
        // list, never null.
        List<ConditionalUserProperty> properties = new ArrayList<>();
        Iterator<Bundle> it = this.measurementSdk.getConditionalUserProperties(userPropertyName, clearEventName)
                .iterator();
        while (it.hasNext()) {
            properties.add(zzc.zzb(it.next()));
        }
        return properties;
    }

    @Override
    @KeepForSdk
    public void setConditionalUserProperty(ConditionalUserProperty property) {
        // A property that fails zzc.zzi is dropped and the SDK is never called.
        if (!zzc.zzi(property)) {
            return;
        }
        this.measurementSdk.setConditionalUserProperty(zzc.zza(property));
    }

    @Override
    @KeepForSdk
    public void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams) {
        // The event name and params are validated only when a clear event is named. A null name
        // goes straight to the SDK.
        if (clearEventName != null) {
            if (!zzc.zzj(clearEventName, clearEventParams)) {
                return;
            }
        }
        this.measurementSdk.clearConditionalUserProperty(userPropertyName, clearEventName, clearEventParams);
    }

    @Override
    @KeepForSdk
    public void setUserProperty(String origin, String name, Object value) {
        // The origin must pass zzc.zzl and the origin/name pair must pass zzc.zzm, or the value is
        // dropped.
        if (!zzc.zzl(origin)) {
            return;
        }
        if (!zzc.zzm(origin, name)) {
            return;
        }
        this.measurementSdk.setUserProperty(origin, name, value);
    }

    @Override
    @KeepForSdk
    public void logEvent(String origin, String name, Bundle params) {
        // A missing params bundle is replaced by an empty one, so the zzc checks and the SDK
        // always get a Bundle.
        if (params == null) {
            params = new Bundle();
        }
        if (!zzc.zzl(origin)) {
            return;
        }
        if (!zzc.zzj(name, params)) {
            return;
        }
        // Three checks run in order: origin, then name with params, then all three. The first
        // failure ends the call. zzc.zze runs only after all of them pass, and just before the SDK
        // receives the same bundle.
        if (!zzc.zzh(origin, name, params)) {
            return;
        }
        zzc.zze(origin, name, params);
        this.measurementSdk.logEvent(origin, name, params);
    }

    @Override
    @KeepForSdk
    public Map<String, Object> getUserProperties(boolean includeInternal) {
        // Null name and origin filters are passed through, so only includeInternal narrows the
        // result.
        return this.measurementSdk.getUserProperties(null, null, includeInternal);
    }

    @Override
    @KeepForSdk
    public int getMaxUserPropertyCount(String origin) {
        return this.measurementSdk.getMaxUserProperties(origin);
    }
}
