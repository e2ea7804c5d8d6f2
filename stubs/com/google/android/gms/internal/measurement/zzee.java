package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

/**
 * Stand-in for the measurement SDK of Google Analytics for Firebase, whose analytics service runs
 * in Google Play services, which this host lacks: the process-wide link to the analytics service.
 * zzg returns the one instance, created on first use with data collection set from the
 * "dataCollectionDefaultEnabled" flag of its bundle (on when absent); zzd returns its
 * AppMeasurementSdk.
 */
public class zzee {

    private static zzee instance;

    private final AppMeasurementSdk sdk;

    private zzee(boolean collectionEnabled) {
        sdk = new AppMeasurementSdk(collectionEnabled);
    }

    public static synchronized zzee zzg(Context context, String origin, String appId, String name,
            Bundle flags) {
        if (instance == null) {
            instance = new zzee(flags.getBoolean("dataCollectionDefaultEnabled", true));
        }
        return instance;
    }

    public AppMeasurementSdk zzd() {
        return sdk;
    }
}
