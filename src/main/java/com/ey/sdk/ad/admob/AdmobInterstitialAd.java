package com.ey.sdk.ad.admob;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;

/**
 * Interstitial ad: holds one loaded InterstitialAd, which is shown once and then loaded again by
 * the SDK. AdmobRewardAd shares its load, show and revenue handling.
 */
public class AdmobInterstitialAd extends IBBaseAd {

    private InterstitialAd interstitialAd;
    protected ResponseInfo responseInfo;

    /**
     * Nothing is read from adJson here; the ad unit comes from the posId passed to load.
     */
    @Override
    public void init(Context context, JSONObject adJson) {
    }

    @Override
    public void load(String posId) {
        if (!beginLoad(posId)) {
            return;
        }
        // beginLoad has set adPosId and loading, and loading stays true until loaded or loadFailed
        // runs in a callback below.
        InterstitialAd.load(mActivity, adPosId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The ad and its callbacks are set before loaded() fires onAdReady, so a show()
                // made from that callback already finds the ad.
                interstitialAd = ad;
                ad.setFullScreenContentCallback(contentCallback());
                ad.setOnPaidEventListener(paidListener());
                loaded(ad.getResponseInfo());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load also drops any ad still held from before, so show() does nothing
                // until a later load succeeds.
                interstitialAd = null;
                loadFailed(loadAdError);
            }
        });
    }

    @Override
    public void show() {
        // The loaded ad is shown once: it is dropped here, and the SDK loads the next one.
        if (interstitialAd != null) {
            ready = false;
            // The field is cleared before ad.show, so a second show() during the display finds
            // nothing to show.
            InterstitialAd ad = interstitialAd;
            interstitialAd = null;
            ad.show(mActivity);
        }
    }

    /**
     * Overlapping loads are dropped rather than queued, and an empty id ends the load at once.
     */
    protected final boolean beginLoad(String posId) {
        if (loading) {
            Log.w(getClass().getSimpleName() + " is already loading. ignored");
            return false;
        }
        adPosId = posId;
        Log.d(getClass().getSimpleName() + " load begin. admob posId:" + adPosId);
        // ready is cleared even for an empty id, and that case sends no listener callback and
        // leaves loading false.
        ready = false;
        if (TextUtils.isEmpty(adPosId)) {
            Log.w(getClass().getSimpleName() + " ==================================  posId is empty");
            return false;
        }
        loading = true;
        return true;
    }

    protected final void loaded(ResponseInfo info) {
        loading = false;
        ready = true;
        // responseInfo feeds getAdInfo and the AdmobRevenue sent with each paid event.
        responseInfo = info;
        if (targetListener != null) {
            targetListener.onAdReady();
        }
    }

    protected final void loadFailed(LoadAdError loadAdError) {
        loading = false;
        ready = false;
        responseInfo = null;
        if (targetListener != null) {
            targetListener.onAdFailed(getClass().getSimpleName() + " is load fail msg : " + loadAdError.getMessage());
        }
    }

    protected final FullScreenContentCallback contentCallback() {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (targetListener != null) {
                    targetListener.onAdShow();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if (targetListener != null) {
                    targetListener.onAdFailed("show fail msg : " + adError.getMessage());
                }
            }

            @Override
            public void onAdClicked() {
                if (targetListener != null) {
                    targetListener.onAdClick();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // revenue goes back to 0 on close, so getAdInfo after dismissal reports 0 until
                // the next paid event.
                revenue = 0;
                if (targetListener != null) {
                    targetListener.onAdClose();
                }
            }
        };
    }

    /**
     * The paid event gives the revenue; micros convert to currency units, e.g. 9000 becomes 0.009.
     */
    protected final OnPaidEventListener paidListener() {
        return adValue -> {
            revenue = adValue.getValueMicros() / 1000000.0;
            // %.10f keeps tiny values readable, where the default double text would show 0.0009 as
            // 9.0E-4.
            Log.d(getClass().getSimpleName() + " =============== value: " + String.format("%.10f", revenue));
            if (targetListener != null) {
                AdmobRevenue admobRevenue = new AdmobRevenue();
                admobRevenue.setAdUnitId(adPosId);
                admobRevenue.setResponseInfo(responseInfo);
                targetListener.onAdRevenue(adValue, admobRevenue);
            }
        };
    }

    @Override
    public void hide() {
    }

    @Override
    public String getAdInfo() {
        try {
            // adInfoJson is not cleared here, so channel keys from an earlier call stay when
            // responseInfo is now null.
            adInfoJson.putOpt("ad_plug_name", "admob");
            adInfoJson.putOpt("ad_revenue", revenue);
            if (responseInfo != null) {
                // An exception from any of these calls is caught below, and the JSON is still
                // returned with the keys put so far.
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
}
