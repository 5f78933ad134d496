/*
 * Loads one ad through BaseAdInstance.init and registers a listener that passes each ad event to
 * the optional IAdListener. Ready ads are queued through BannerController, unless a banner is
 * already visible. Shows, closes and failures reschedule work through scheduleShow with delays
 * built from the event type, a random refresh value and the failure count. failCount is shared
 * between callbacks: failures raise it, and a ready ad resets it.
 */
package com.ey.sdk.base.ad.auto;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;

import java.util.Random;

import org.json.JSONObject;

public class RetryAdLoader extends BaseAdInstance {
    public RetryAdLoader(Activity act, String channel, AdType type, AdInstType adInstType, String posId, JSONObject param, IAdListener listener) {
        // posId is set before init, so it is already in place when init runs.
        this.posId = posId;
        init(act, channel, adInstType, posId, param, new ITargetListener() {
            @Override
            public void onAdReady() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdReady" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                if (listener != null) {
                    listener.onAdReady(type.getAdType());
                }
                // Resetting failCount here restarts the failure backoff after any successful load.
                failCount = 0;
                if (adInstType.equals(AdInstType.Banner)) {
                    // A banner that is already on screen is not queued again.
                    if (getContainer() != null && getContainer().getVisibility() == View.VISIBLE) {
                        Log.d("banner ============================= auto show");
                        return;
                    }
                }
                BannerController.getInstance().enqueueShow(RetryAdLoader.this);
            }

            @Override
            public void onAdRevenue(Object instance, Object validate) {
                Log.d(adInstType.getAdInstType() + " ============================= onAdRevenue" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                trackEvent(type.getAdType(), "revenue", "");
                // The revenue event is tracked before callAdPlugin gets the instance and
                // validation objects.
                callAdPlugin(instance, validate);
            }

            @Override
            public void onAdShow() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdShow" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                if (listener != null) {
                    listener.onAdShow(type.getAdType());
                }
                // When only one banner exists, a banner show schedules nothing further.
                if (BannerController.getInstance().getBannerCount() == 1) {
                    if (adInstType.equals(AdInstType.Banner)) {
                        return;
                    }
                }
                // Example: a banner with a refresh time of 30 waits 5000 ms plus 0 to 29 whole
                // seconds; other types start from 10000 ms.
                long time = (adInstType.equals(AdInstType.Banner) ? 5000L : 10000L) + new Random().nextInt(BannerController.getInstance().getRefreshTime()) * 1000L;
                scheduleShow(time, true);
            }

            @Override
            public void onAdClose() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdClose" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                if (listener != null) {
                    listener.onAdClose(type.getAdType());
                }
                // A closed ad schedules the next show after one second.
                scheduleShow(1000L, true);
            }

            @Override
            public void onAdFailed(String errMsg) {
                Log.d(adInstType.getAdInstType() + " ============================= laod fail count:" + (failCount + 1));
                Log.e(adInstType.getAdInstType() + " ============================= onAdFailed msg:" + errMsg);
                // 接口回调
                if (listener != null) {
                    // The listener gets an empty message; errMsg is only logged.
                    listener.onAdFailed(type.getAdType(), "");
                }
                failCount++;
                long time = 3000;
                // With bidding enabled, retries never stop and the delay grows with failCount, for
                // example 3000+adIndex*100+1500 ms on the third failure. Without bidding it is
                // 3000+failCount*1000 ms, and retries stop after the fifth failure.
                if (AdManager.getInstance().isBiddingEnabled()) {
                    time += adIndex * 100L + (failCount * 500L);
                    scheduleShow(time, true);
                } else if (failCount < 6) {
                    time += failCount * 1000L;
                    scheduleShow(time, true);
                }
            }

            @Override
            public void onAdClick() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdClick" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                if (listener != null) {
                    listener.onAdClick(type.getAdType());
                }
            }

            @Override
            public void onAdReward() {
                Log.d(adInstType.getAdInstType() + " ============================= onAdReward" + (TextUtils.isEmpty(channel) ? "" : " channel:" + channel));
                if (listener != null) {
                    listener.onAdReward(type.getAdType());
                }
            }
        });
    }
}
