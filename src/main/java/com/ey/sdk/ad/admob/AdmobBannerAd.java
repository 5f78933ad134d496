/*
 * Wraps an AdMob AdView as a banner for the SDK's common ad base class. init reads the position
 * and height. load creates the AdView once, sized by orientation, attaches listeners that keep the
 * inherited loading, ready and revenue state in step and forward events to targetListener, then
 * sends a request. show lazily builds a container and attaches the view. hide destroys both and
 * reports a close. Lifecycle calls are passed to the view. load must run before show, or the
 * container stays empty.
 */
package com.ey.sdk.ad.admob;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.AdUtils;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import org.json.JSONObject;

public class AdmobBannerAd extends IBBaseAd {

    /**
     * Defaults used when the init config lacks these keys; the height is in dp.
     */
    private String bannerPos = AdUtils.POS_BOTTOM;
    private int bannerHeight = 60;

    /**
     * Set on load and on each paid event, and cleared on a failed load and before every new
     * request; getAdInfo reads it.
     */
    private ResponseInfo responseInfo;
    /**
     * Created on the first load and reused by later loads until hide destroys it.
     */
    private AdView adView;

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public String getAdInfo() {
        // Adds to the inherited adInfoJson. Source fields are added only while a response is held,
        // and any exception while reading them is printed, leaving the earlier fields in place.
        try {
            adInfoJson.putOpt("ad_plug_name", "admob");
            adInfoJson.putOpt("ad_revenue", revenue);
            if (responseInfo != null) {
                adInfoJson.putOpt("ad_channel", responseInfo.getLoadedAdapterResponseInfo().getAdSourceName());
                adInfoJson.putOpt("ad_idea", adPosId);
                adInfoJson.putOpt("ad_channel_idea_pos", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceId());
                adInfoJson.putOpt("ad_display_name", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adInfoJson.toString();
    }

    @Override
    public void hide() {
        // Only acts while shown; resets revenue, readiness and a pending load, tears down the view
        // and container, then reports a close.
        if (mContainer != null) {
            revenue = 0;
            ready = false;
            loading = false;
            // 释放资源
            if (adView != null) {
                AdUtils.destroySelf(adView);
                adView.destroy();
                adView = null;
            }
            mContainer.removeAllViews();
            AdUtils.destroySelf(mContainer);
            mContainer = null;

            if (this.targetListener != null) {
                this.targetListener.onAdClose();
            }
        }

    }

    @Override
    public void init(Context context, JSONObject adJson) {
        // adJson must not be null here, unlike the plugin-level init, which checks for it.
        if (adJson.has("banner_pos")) {
            bannerPos = adJson.optString("banner_pos");
        }
        if (adJson.has("banner_height")) {
            bannerHeight = adJson.optInt("banner_height");
        }

    }

    @Override
    public void load(String posId) {
        // Duplicate calls during a request are dropped. The flag is cleared only by the load
        // callbacks, an empty posId or hide.
        if (loading) {
            Log.w("BannerAd is already loading. ignored");
            return;
        }
        adPosId = posId;
        Log.d("BannerAd load begin. admob posId:" + adPosId);
        loading = true;
        ready = false;
        // Resets loading so a later call with a valid id can proceed.
        if (TextUtils.isEmpty(adPosId)) {
            Log.w("BannerAd ==================================  posId is empty");
            loading = false;
            return;
        }
        // The ad unit id is set only when the view is created; later loads reuse that view and its
        // id.
        if (adView == null) {
            adView = new AdView(mActivity);
            adView.setAdUnitId(adPosId);

            // Landscape uses the fixed 320x50 banner, which matches the container size set in
            // show.
            if (BaseUtils.isLandscape(mActivity)) {
                adView.setAdSize(AdSize.BANNER);
            } else {
                // Portrait: adaptive banner using the full screen width and the configured height
                AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(
                        BaseUtils.px2dip(mActivity, mActivity.getResources().getDisplayMetrics().widthPixels),
                        bannerHeight);
                Log.d("BannerAd load size :"+adSize);
                // Example: a 1080 px wide screen at density 3.0 gives 360 dp, so the size is 360
                // dp wide with the height capped at bannerHeight (60 by default).
                adView.setAdSize(adSize);
            }


            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {
                    // Clears loading so the next load is accepted, and marks the banner showable.
                    loading = false;
                    ready = true;
                    responseInfo = adView.getResponseInfo();
                    if (targetListener != null) {
                        targetListener.onAdReady();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    loading = false;
                    ready = false;
                    responseInfo = null;
                    if (targetListener != null) {
                        targetListener.onAdFailed("BannerAd ad is load fail msg : " + loadAdError.getMessage());
                    }
                }

                @Override
                public void onAdClosed() {
                    // Only readiness changes here; the view stays attached until hide.
                    ready = false;
                    if (targetListener != null) {
                        targetListener.onAdClose();
                    }
                }

                @Override
                public void onAdClicked() {
                    if (targetListener != null) {
                        targetListener.onAdClick();
                    }
                }
            });
            // A paid event is treated as the impression: ready is cleared, then onAdShow and
            // onAdRevenue fire in that order.
            adView.setOnPaidEventListener(adValue -> {
                ready = false;
                responseInfo = adView.getResponseInfo();
                // Micros to currency units, e.g. 25000 micros gives 0.025.
                revenue = adValue.getValueMicros() / 1000000.0;
                Log.d("banner =============== value: " + String.format("%.10f", revenue));
                if (targetListener != null) {
                    targetListener.onAdShow();
                    targetListener.onAdRevenue(adValue, adView);
                }
            });
        }
        // Cleared before each request so getAdInfo does not report the previous ad's source while
        // the new one loads.
        responseInfo = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void show() {
        if (mContainer == null) {
            // A non-empty global banner position overrides the init config, but only when the
            // container is created.
            if (!TextUtils.isEmpty(SDKManager.getInstance().getBannerPos())) {
                bannerPos = SDKManager.getInstance().getBannerPos();
            }
            mContainer = AdUtils.generateBannerViewContainer(mActivity, bannerPos);
            mContainer.setBackgroundColor(Color.WHITE);
            // Landscape fixes the container at 320x50 dp to match AdSize.BANNER. Portrait keeps
            // the generated width and sets the height to bannerHeight dp.
            if (BaseUtils.isLandscape(mActivity)) {
                ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
                layoutParams.width = BaseUtils.dp2px(mActivity, 320);
                layoutParams.height = BaseUtils.dp2px(mActivity, 50);
                mContainer.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
                layoutParams.height = BaseUtils.dp2px(mActivity, bannerHeight);
                mContainer.setLayoutParams(layoutParams);
            }
        }
        // Clearing first lets repeated show calls re-add the same view without it already having
        // this container as its parent.
        if (adView != null) {
            mContainer.removeAllViews();
            mContainer.addView(adView);
        }
    }



}
