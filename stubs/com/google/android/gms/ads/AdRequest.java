package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest; the stand-in needs nothing in it. */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
