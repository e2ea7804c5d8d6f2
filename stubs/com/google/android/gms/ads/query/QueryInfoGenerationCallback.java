package com.google.android.gms.ads.query;

/**
 * Stand-in for the Google Mobile Ads SDK, which no package registry serves to this build: receives
 * the result of QueryInfo.generate, either the query info or an error message.
 */
public abstract class QueryInfoGenerationCallback {

    public abstract void onSuccess(QueryInfo queryInfo);

    public abstract void onFailure(String error);
}
