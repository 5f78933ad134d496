/*
 * Wraps one ad instance by giving init a listener that turns the ad's callbacks into calls on the
 * caller's IAdListener, tracked events and updates to the shared ad managers. A failure passes a
 * growing delay to scheduleShow, and a close passes 1500 ms. The show and close callbacks toggle
 * BannerController so banners stay hidden while this ad is on screen. The reward flag decides
 * whether show and close are reported under the Reward type and whether a close also reports a
 * reward.
 */
package com.ey.sdk.base.ad.auto;

import android.app.Activity;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;

import org.json.JSONObject;

public class RewardedAdLoader extends BaseAdInstance {

    public RewardedAdLoader(Activity act, String channel, AdType adType, AdInstType adInstType, String posId,
                     JSONObject params, IAdListener adListener) {
        this.posId = posId;
        init(act, channel, adInstType, posId, params, new ITargetListener() {
            @Override
            public void onAdReady() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdReady" +
                        " index:" + adIndex + ", posId:" + posId + (TextUtils.isEmpty(channel) ? "" : ", channel:" + channel));
                if (adListener != null) {
                    adListener.onAdReady(adType.getAdType());
                }
                // 上报
                trackEvent(adType.getAdType(), "load_success", "");
                // A success resets the failure streak, so the next failure starts again from the
                // base delay.
                failCount = 0;
            }

            @Override
            public void onAdReward() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdReward" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                // 奖励广告回调奖励
                if (adListener != null) {
                    adListener.onAdReward(adType.getAdType());
                }
            }

            @Override
            public void onAdFailed(String msg) {
                // Logs the value failCount will reach once this failure is counted.
                Log.d(adInstType.getAdInstType() + " ============================= laod fail count:" + (failCount + 1));
                Log.e(adInstType.getAdInstType() + " ============================= onAdFailed msg:" + msg);
                AutoAdManager.getInstance().updateNetworkState(msg);
                // 失败回调
                if (adListener != null) {
                    adListener.onAdFailed(adType.getAdType(), msg);
                }
                // The count goes up before the delay is computed, so the first failure uses
                // failCount 1.
                failCount++;
                if (AdManager.getInstance().isBiddingEnabled()) {
                    // With bidding, failures have no cap and the delays are spread by slot:
                    // adIndex 2 on its first failure gives 2000 + 200 + 300 = 2500 ms.
                    long delay = 2000 + adIndex * 100L + failCount * 300L;
                    scheduleShow(delay, true);
                } else if (failCount < 6) {
                    // Without bidding, failures one to five wait 2000, 3000, 4000, 5000 and 6000
                    // ms. From the sixth on, nothing is scheduled until onAdReady resets
                    // failCount.
                    long delay = 2000 + 1000L * (failCount - 1);
                    scheduleShow(delay, true);
                }
                // 上报
                trackEvent(adType.getAdType(), "load_failed", "");
            }

            @Override
            public void onAdRevenue(Object adParams, Object adRevenueParams) {
                Log.d(adInstType.getAdInstType() + " ============================= onAdRevenue" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                // 上报
                trackEvent(adType.getAdType(), "revenue", "");
                callAdPlugin(adParams, adRevenueParams);
                AutoAdManager.getInstance().recordShow(getRevenue());
                // Clears the skipInOut flag that onAdClick sets.
                AdManager.getInstance().setSkipInOut(false);

                InterstitialManager.getInstance().cancelTask();
            }

            @Override
            public void onAdClick() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdClick" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                // 回调
                if (adListener != null) {
                    adListener.onAdClick(adType.getAdType());
                }
                // 上报
                trackEvent(adType.getAdType(), "click", "");
                AdManager.getInstance().setSkipInOut(true);
            }

            @Override
            public void onAdShow() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdShow" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                // 回调
                if (adListener != null) {
                    // While the reward flag is set, the show is reported as Reward instead of the
                    // configured type.
                    adListener.onAdShow(reward ? AdType.Reward.getAdType() : adType.getAdType());
                }
                incrementShowCount();
                // Only shows that are not inOut are reported to InterstitialManager.
                if (!inOut) {
                    InterstitialManager.getInstance().onInterShown();
                }
                // 老native计数
                if (oldNative) {
                    NativeAdManager.getInstance().incrementIntersOldShowNum();
                }
                // Passing false marks another ad as showing. That blocks the banner show loop and
                // hides every banner unless the controller is suspended.
                BannerController.getInstance().setOtherAdShowing(false);
                // 上报
                trackEvent(adType.getAdType(), "play", "");
            }

            @Override
            public void onAdClose() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdClose" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                // 回调
                if (adListener != null) {
                    // The reward callback goes out before the close, so the listener receives them
                    // in that order.
                    if (reward) {
                        adListener.onAdReward(AdType.Reward.getAdType());
                    }
                    adListener.onAdClose(reward ? AdType.Reward.getAdType() : adType.getAdType());
                }
                // 上报
                trackEvent(adType.getAdType(), "hide", "");
                if (reward) {
                    InterstitialManager.getInstance().markRewardTime();
                }

                // These flags are reset only after the reward branches above have read them.
                // Clearing them earlier would drop both the reward callback and markRewardTime.
                reward = false;
                oldNative = false;
                scheduleShow(1500L, false);
                // Allows banners again: a single banner is shown right away, otherwise the show
                // loop resumes on its next tick.
                BannerController.getInstance().setOtherAdShowing(true);
                InterstitialManager.getInstance().restartTask();
            }
        });
    }
}
