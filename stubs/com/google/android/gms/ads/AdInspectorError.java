package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdInspectorError. */
public class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message) {
        super(code, message);
    }
}
