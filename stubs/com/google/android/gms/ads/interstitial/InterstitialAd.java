package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdServer;
import com.google.android.gms.ads.StandInFullScreenAd;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: loaded from the stand-in ad server; a show is
 * played by StandInAdServer (shown, paid, closed by the user after a moment).
 */
public class InterstitialAd extends StandInFullScreenAd {
    private InterstitialAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        StandInAdServer.request(adUnitId, response -> loadCallback.onAdLoaded(new InterstitialAd(response)),
                loadCallback::onAdFailedToLoad);
    }

    /**
     * The activity is ignored; nothing is drawn on screen.
     */
    public void show(Activity activity) {
        play(StandInAdServer.INTERSTITIAL_MICROS, null);
    }
}
