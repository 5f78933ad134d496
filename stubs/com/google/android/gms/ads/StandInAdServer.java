package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * Stand-in for the Google Mobile Ads service (an ad service, not served here, so not rebuilt): it
 * answers every ad request itself. A request fills when its ad unit id is not empty and fails
 * otherwise; answers, impressions and closes arrive on the main looper, as the real SDK sends them.
 */
public final class StandInAdServer {
    public static final String SOURCE_NAME = "AdMob Network";
    /** Paid value of one impression, in micros of USD, per format. */
    public static final long BANNER_MICROS = 800, NATIVE_MICROS = 3500, INTERSTITIAL_MICROS = 9000, REWARDED_MICROS = 14000;
    /** How long a full-screen ad stays up before the stand-in user closes it. */
    public static final long FULL_SCREEN_MILLIS = 1500;
    private static int responses = 0;

    private StandInAdServer() {
    }

    public static void post(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    /** Answers one request on the main looper: onFill with the response, or onError. */
    public static void request(String adUnitId, Consumer<ResponseInfo> onFill, Consumer<LoadAdError> onError) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            post(() -> onError.accept(new LoadAdError(1, "Invalid request: the ad unit id is empty")), 100);
            return;
        }
        ResponseInfo response;
        synchronized (StandInAdServer.class) {
            responses++;
            response = new ResponseInfo(new AdapterResponseInfo(SOURCE_NAME, "instance-" + responses, adUnitId));
        }
        post(() -> onFill.accept(response), 300);
    }

    /**
     * Plays one full-screen ad: shown, paid, the reward if any, then closed by the user. A second
     * show of the same ad fails, as with the real SDK.
     */
    public static void playFullScreen(boolean alreadyShown, FullScreenContentCallback callback, OnPaidEventListener paid,
                                      long micros, Runnable reward) {
        post(() -> {
            if (alreadyShown) {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown"));
                return;
            }
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (paid != null) paid.onPaidEvent(new AdValue(micros, "USD"));
            if (reward != null) reward.run();
        }, 0);
        post(() -> {
            if (!alreadyShown && callback != null) callback.onAdDismissedFullScreenContent();
        }, FULL_SCREEN_MILLIS);
    }
}
