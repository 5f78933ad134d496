package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdServer;
import com.google.android.gms.ads.StandInFullScreenAd;

/**
 * Stand-in for Google Mobile Ads' RewardedAd: like the stand-in interstitial, and the user earns
 * one reward while it is shown.
 */
public class RewardedAd extends StandInFullScreenAd {
    private RewardedAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        StandInAdServer.request(adUnitId, response -> loadCallback.onAdLoaded(new RewardedAd(response)),
                loadCallback::onAdFailedToLoad);
    }

    /**
     * The activity is ignored; nothing is drawn on screen.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        play(StandInAdServer.REWARDED_MICROS, () -> rewardListener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
