package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import java.util.Locale;

/**
 * Stand-in for the Google Mobile Ads SDK, which no package registry serves to this build: the query
 * string the ad service generates for an ad format.
 */
public class QueryInfo {

    private final String query;

    QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Answers later on the main thread, as the ad service does, with a query made from the ad
     * format and the app's package name.
     */
    public static void generate(Context context, AdFormat format, AdRequest request,
            QueryInfoGenerationCallback callback) {
        String query = format.name().toLowerCase(Locale.ROOT) + "@" + context.getPackageName();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new QueryInfo(query)));
    }
}
