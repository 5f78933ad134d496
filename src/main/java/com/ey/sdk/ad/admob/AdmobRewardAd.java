package com.ey.sdk.ad.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Rewarded ad: loads and shows like the interstitial, and reports the user's reward while shown.
 */
public class AdmobRewardAd extends AdmobInterstitialAd {

    private RewardedAd rewardedAd;

    @Override
    public void load(String posId) {
        if (!beginLoad(posId)) {
            return;
        }
        // Same load flow as the parent. rewardedAd is its own field, so the parent's
        // interstitialAd stays null in this class.
        RewardedAd.load(mActivity, adPosId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                ad.setFullScreenContentCallback(contentCallback());
                ad.setOnPaidEventListener(paidListener());
                loaded(ad.getResponseInfo());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
                loadFailed(loadAdError);
            }
        });
    }

    @Override
    public void show() {
        if (rewardedAd != null) {
            ready = false;
            RewardedAd ad = rewardedAd;
            rewardedAd = null;
            // The reward callback is passed with each show call, and onAdReward is reported apart
            // from the show and close events of the full-screen callback.
            ad.show(mActivity, rewardItem -> {
                if (targetListener != null) {
                    targetListener.onAdReward();
                }
            });
        }
    }
}
