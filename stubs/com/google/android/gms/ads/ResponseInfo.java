package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ResponseInfo: which ad source filled a request. */
public class ResponseInfo {
    private final AdapterResponseInfo loaded;

    public ResponseInfo(AdapterResponseInfo loaded) {
        this.loaded = loaded;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loaded;
    }
}
