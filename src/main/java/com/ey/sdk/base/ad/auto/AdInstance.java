/*
 * Wraps one ad slot and turns its target's lifecycle callbacks into listener calls, tracked events
 * and reload scheduling. The constructor passes init an ITargetListener whose methods forward to
 * the IAdListener when one is given, record an event through trackEvent, and then update shared
 * state. failCount is reset when a load succeeds and raised on each failure, which calls
 * scheduleShow after a delay. A close clears the reward flag and calls scheduleShow again. A click
 * can close the game ad after a short delay, using a skip flag that the revenue callback clears.
 */
package com.ey.sdk.base.ad.auto;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;

public class AdInstance extends BaseAdInstance {
    /**
     * Set by onAdReward and cleared on every close, so it is true only between a reward callback
     * and the next close.
     */
    public boolean rewarded = false;
    public AdInstance(Activity activity, String channel, AdType adType, AdInstType instType,
                      String posId, JSONObject params, IAdListener adListener) {
        this.posId = posId;
        init(activity, channel, instType, posId, params, new ITargetListener() {
            @Override
            public void onAdReady() {
                Log.d(instType.getAdInstType() + " ============================= onAdReady" + " index:" + adIndex + ", posId:" + posId +
                        (TextUtils.isEmpty(channel) ? "" : ", channel:" + channel));
                if (adListener != null) adListener.onAdReady(adType.getAdType());
                trackEvent(adType.getAdType(), "load_success", "");
                // A successful load ends the failure streak, so the next bidding retry delay
                // starts from its smallest step and the six-failure limit without bidding counts
                // from zero again.
                failCount = 0;
            }

            @Override
            public void onAdFailed(String message) {
                Log.e(instType.getAdInstType() + " ============================= onAdFailed" + " msg:" + message);
                if (adListener != null) adListener.onAdFailed(adType.getAdType(), "");
                failCount++;
                // With bidding, a retry is scheduled on every failure. The delay grows by 500 ms
                // per consecutive failure and is staggered by 100 ms per slot index: a third
                // failure at index 2 gives 3*500 + 2*100 + 3000 = 4700 ms.
                if (AdManager.getInstance().isBiddingEnabled()) {
                    scheduleShow((failCount) * 500L + (adIndex) * 100L + 3000, true);
                } else if (failCount < 6) {
                    scheduleShow(3000L, true);
                }
                trackEvent(adType.getAdType(), "load_failed", message);
            }

            @Override
            public void onAdShow() {
                Log.d(instType.getAdInstType() + " ============================= onAdShow" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                if (adListener != null) adListener.onAdShow(adType.getAdType());
                incrementShowCount();
                trackEvent(adType.getAdType(), "play", "");
            }

            @Override
            public void onAdClick() {
                Log.d(instType.getAdInstType() + " ============================= onAdClick" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                if (adListener != null) adListener.onAdClick(adType.getAdType());
                trackEvent(adType.getAdType(), "click", "");
                // When the click-close flag is on for this instance type, the skip flag is set at
                // once and closeGameAd runs 500 ms later on the main thread; onAdRevenue clears
                // the flag again.
                if (SDKManager.getInstance().getClickCloseFlag(instType)) {
                    AdManager.getInstance().setSkipInOut(true);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        AdManager.getInstance().closeGameAd();
                    }, 500);
                }
            }

            @Override
            public void onAdReward() {
                Log.d(instType.getAdInstType() + " ============================= onAdReward" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                if (adListener != null) adListener.onAdReward(adType.getAdType());
                rewarded = true;
            }

            @Override
            public void onAdClose() {
                Log.d(instType.getAdInstType() + " ============================= onAdClose" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                if (adListener != null) {
                    // The reward was already sent by onAdReward; a close without it grants nothing.
                    adListener.onAdClose(adType.getAdType());
                }
                // Cleared before the next scheduleShow, so a later showing starts without the
                // previous reward.
                rewarded = false;
                scheduleShow(2000, false);
                trackEvent(adType.getAdType(), "hide", "");
                // Runs on every close, whether or not a reward callback came first.
                InterstitialManager.getInstance().markRewardTime();
            }

            @Override
            public void onAdRevenue(Object ad, Object error) {
                Log.d(instType.getAdInstType() + " ============================= onAdRevenue" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                trackEvent(adType.getAdType(), "revenue", "");
                // The raw ad and error objects go to callAdPlugin, then the skip flag that a
                // click-close may have set is cleared.
                callAdPlugin(ad, error);
                AdManager.getInstance().setSkipInOut(false);
            }
        });
    }
}
