package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/**
 * Stand-in for Google Mobile Ads' MobileAds: initialisation completes on the main looper with
 * the stand-in ad server as its one ready adapter.
 */
public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long started = System.currentTimeMillis();
        StandInAdServer.post(() -> listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(
                StandInAdServer.class.getName(), new AdapterStatus("Ready: ads are served by the local stand-in",
                        (int) (System.currentTimeMillis() - started))))), 0);
    }

    /** The stand-in has no inspector screen: it closes at once with no error. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        StandInAdServer.post(() -> listener.onAdInspectorClosed(null), 0);
    }
}
