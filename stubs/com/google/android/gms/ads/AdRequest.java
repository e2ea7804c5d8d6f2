package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which no package registry serves to this build: an ad
 * request; the signal provider only builds an empty one.
 */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an ad request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
