/*
 * Wraps one ad placement. The constructor hands init a listener whose callbacks pass each event to
 * the caller's IAdListener, send a tracking event, and drive reloads plus the interstitial and
 * native schedulers. Callbacks share inherited fields: reward is read on show and close and
 * cleared on close, and failCount grows on each failure and resets on ready.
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

public class AdLoader2 extends BaseAdInstance {

    public AdLoader2(final Activity activity, final String adPlugin, final AdType adType, final AdInstType adInstType, String posId, JSONObject params, final IAdListener adListener) {
        init(activity, adPlugin, adInstType, posId, params, new ITargetListener() {
            @Override
            public void onAdClick() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdClick" + (TextUtils.isEmpty(adPlugin) ? "" : " channel:" + adPlugin));

                if (adListener != null) {
                    adListener.onAdClick(adType.getAdType());
                }

                trackEvent(adType.getAdType(), "click", "");
                // The click-close setting is looked up per instance type. When it is on, the skip
                // flag stays set until onAdRevenue clears it.
                boolean clickCloseFlag = SDKManager.getInstance().getClickCloseFlag(adInstType);
                if (clickCloseFlag) {
                    AdManager.getInstance().setSkipInOut(true);
                    // Close the game ad after a 500 ms delay
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.getInstance().closeGameAd();
                        }
                    }, 500L);
                }
            }

            @Override
            public void onAdClose() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdClose" + (TextUtils.isEmpty(adPlugin) ? "" : " channel:" + adPlugin));

                if (adListener != null) {
                    // With reward set, the caller gets a reward callback before the close, and the
                    // close is reported as the Reward type whatever adType this instance has.
                    if (reward) {
                        adListener.onAdReward(AdType.Reward.getAdType());
                    }
                    AdType type = reward ? AdType.Reward : adType;
                    adListener.onAdClose(type.getAdType());
                }

                trackEvent(adType.getAdType(), "hide", "");

                // The close path reschedules with false, while the failure path passes true.
                scheduleShow(1500L, false);

                // A rewarded close only records the reward time. Any other close asks the native
                // manager to show after a delay for this posId.
                if (reward) {
                    InterstitialManager.getInstance().markRewardTime();
                } else {
                    NativeAdManager.getInstance().showAfterDelay(posId);
                }
                // Clearing the flag here means the next show and close of this instance report its
                // own adType again.
                reward = false;

                // This restarts the interstitial task that onAdRevenue cancels.
                InterstitialManager.getInstance().restartTask();
            }

            @Override
            public void onAdFailed(String msg) {
                // The log prints failCount + 1 because the counter is incremented further down.
                Log.d(adInstType.getAdInstType() + " ============================= laod fail count:" + (failCount + 1));
                Log.e(adInstType.getAdInstType() + " ============================= onAdFailed msg:" + msg);

                AutoAdManager.getInstance().updateNetworkState(msg);

                if (adListener != null) {
                    adListener.onAdFailed(adType.getAdType(), "");
                }

                failCount++;

                // Retry loading with a delay that grows with the failure count
                if (AdManager.getInstance().isBiddingEnabled()) {
                    // With bidding on there is no retry cap. For example, adIndex 2 and failCount
                    // 3 give 200 + 2000 + 900 = 3100 ms.
                    scheduleShow(adIndex * 100L + 2000L + failCount * 300L, true);
                } else {
                    // Without bidding the delays are 2000, 4000, 6000, 8000 and 10000 ms for
                    // failures one to five. From the sixth failure on, this callback schedules no
                    // retry.
                    if (failCount < 6) {
                        scheduleShow(failCount * 2000L, true);
                    }
                }

                trackEvent(adType.getAdType(), "load_failed", msg);
            }

            @Override
            public void onAdReady() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdReady index:" + adIndex + ", posId:" + posId + (TextUtils.isEmpty(adPlugin) ? "" : ", channel:" + adPlugin));

                if (adListener != null) {
                    adListener.onAdReady(adType.getAdType());
                }

                trackEvent(adType.getAdType(), "load_success", "");

                // Resetting the counter makes the next run of failures start again at the shortest
                // delay and the full retry allowance.
                failCount = 0;
            }

            @Override
            public void onAdRevenue(Object adParams, Object adRevenueParams) {
                Log.d(adInstType.getAdInstType() + " ============================= onAdRevenue" + (TextUtils.isEmpty(adPlugin) ? "" : " channel:" + adPlugin));

                trackEvent(adType.getAdType(), "revenue", "");

                callAdPlugin(adParams, adRevenueParams);

                // The paid show and its revenue count toward auto ad selection.
                AutoAdManager.getInstance().recordShow(getRevenue());

                // This clears the skip flag that a click-close set.
                AdManager.getInstance().setSkipInOut(false);

                InterstitialManager.getInstance().cancelTask();
            }

            @Override
            public void onAdReward() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdReward" + (TextUtils.isEmpty(adPlugin) ? "" : " channel:" + adPlugin));

                if (adListener != null) {
                    adListener.onAdReward(adType.getAdType());
                }
            }

            @Override
            public void onAdShow() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdShow" + (TextUtils.isEmpty(adPlugin) ? "" : " channel:" + adPlugin));

                if (adListener != null) {
                    // Like onAdClose, this reports the Reward type while the reward flag is set.
                    AdType type = reward ? AdType.Reward : adType;
                    adListener.onAdShow(type.getAdType());
                }

                // The show count and the interstitial manager are updated on every show, whether
                // or not a caller listener is attached.
                incrementShowCount();

                InterstitialManager.getInstance().onInterShown();

                trackEvent(adType.getAdType(), "play", "");
            }
        });
    }
}
