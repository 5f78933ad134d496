/*
 * Supplies AdMob-backed ad objects for each supported ad instance type and starts the Google
 * Mobile Ads SDK. init reads an optional debug flag, then runs MobileAds.initialize on a new
 * thread. The completion callback logs each adapter's status and the elapsed seconds, reports
 * success to the inherited adInitListener, sets Unity privacy metadata when the SDK's Unity age
 * limit is positive, and opens the Ad Inspector in debug mode.
 */
package com.ey.sdk.ad.admob;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.IBAd;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.unity3d.ads.metadata.MetaData;

import java.util.Map;

import org.json.JSONObject;

public class AdmobAd extends IBAd {
    private boolean debug = false;

    @Override
    public IBBaseAd getBaseAd(AdInstType adInstType) {
        // Stays null for any type without a case below, so callers get null for unsupported
        // formats.
        IBBaseAd baseAd = null;
        switch (adInstType) {
            case Banner:
                baseAd = new AdmobBannerAd();
                break;
            case Reward:
                baseAd = new AdmobRewardAd();
                break;
            case IntersVideo:
                baseAd = new AdmobInterstitialAd();
                break;
            // Both native formats share one implementation.
            case Native:
            case NativeInters:
                baseAd = new AdmobNativeAd();
                break;
            default:
                break;
        }
        return baseAd;
    }

    @Override
    public void init(final Context context, JSONObject adJson) {
        // A null config or a missing key leaves debug false.
        if (adJson != null && adJson.has("isDebug")) {
            debug = adJson.optBoolean("isDebug");
        }
        // Taken before the thread starts, so the logged time covers thread start-up plus SDK
        // initialisation.
        long initStartedMillis = System.currentTimeMillis();
        new Thread(() -> MobileAds.initialize(context, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                if (status != null) {
                    Log.d(String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass,
                            status.getDescription(),
                            status.getLatency()));
                }
            }
            // Integer division truncates, e.g. 2500 ms logs 2.
            Log.i("admob ==================================== init time:" + (
                    System.currentTimeMillis() - initStartedMillis) / 1000);
            // Success is reported as true whatever the individual adapter states are.
            adInitListener.onInitResult(true);

            // unity 年龄设置
            if (SDKManager.getInstance().getUnityAgeLimit() > 0) {
                Log.d("admob ==================================== unity age limit");
                MetaData metaData = new MetaData(context);
                metaData.set("privacy.useroveragelimit", true);
                metaData.commit();
            }
            Log.d("admob ==================================== debug:" + debug);
            if (debug) {
                // The closed callback ignores any inspector error.
                MobileAds.openAdInspector(context.getApplicationContext(),
                        new OnAdInspectorClosedListener() {
                            @Override
                            public void onAdInspectorClosed(AdInspectorError adInspectorError) {
                            }
                        });
            }

        })).start();
    }

}
