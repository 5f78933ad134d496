/*
 * Sends ad revenue and game events to Firebase Analytics and copies user properties into Firebase
 * user properties. init stores the context, reads the is_limit_report flag, gets the
 * FirebaseAnalytics instance, and starts a background fetch of the advertising ID, which is handed
 * to SDKManager. track takes one of two paths: revenue events are added to a stored remainder and
 * logged as Ad_Impression_Revenue, while other events go through only if their name contains
 * game_event_. init must run first, because track and trackUserSet use analytics and appContext.
 */
package com.ey.sdk.report.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.report.IBReport;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Firebase 上报
 */
public class FirebaseReport extends IBReport {
    public FirebaseAnalytics analytics;
    public Context appContext;

    /**
     * Stays empty when the advertising ID can't be read.
     */
    public String gaid = "";

    /**
     * When true, a revenue total below 0.005 is saved and carried forward instead of being logged.
     * init may override it from the is_limit_report config key.
     */
    public boolean limitReport = true;

    /**
     * 获取GAID
     */
    public final void fetchGaid(Context context) {
        // This call blocks on Play services, which is why fetchGaidAsync runs it on a new thread.
        // Each failure type is logged and leaves idInfo null.
        AdvertisingIdClient.Info idInfo = null;
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            Log.e("getGAID IOException");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("getGAID GooglePlayServicesNotAvailableException");
        } catch (Exception e) {
            Log.e("getGAID Exception:" + e);
        }
        if (idInfo != null) {
            gaid = idInfo.getId();
            // Uses appContext rather than the parameter, so appContext must be set before the
            // fetch starts; init does this first.
            SDKManager.getInstance().setGaid(appContext, gaid);
        }
        Log.d("gaid: " + gaid);
    }

    public final void fetchGaidAsync(final Context context) {
        // Skips the fetch once SDKManager's GAID flag is set.
        if (SDKManager.getInstance().isGaidFlag(appContext)) return;
        Thread thread = new Thread(() -> fetchGaid(context));
        thread.start();
    }


    @Override
    public void init(Context context, JSONObject jsonObject) {
        try {
            this.appContext = context;
            if (jsonObject != null) {
                if (jsonObject.has("is_limit_report")) {
                    limitReport = jsonObject.optBoolean("is_limit_report");
                }
            }
            analytics = FirebaseAnalytics.getInstance(context);
            fetchGaidAsync(context);
            Log.d("firebase ============================= low price:" + limitReport);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void track(int type, String eventName, JSONObject params) {
        // Null params give an empty action, which skips the revenue branch and falls through to
        // the event-name check.
        String revenue = params != null ? params.optString("ad_action") : "";
        // The revenue path needs an ad_action that contains "revenue" and an ad_revenue key.
        if (revenue.contains("revenue") && params.has("ad_revenue")) {
            Double revenueReal = params.optDouble("ad_revenue");
            Log.d("firebase revenue real =========================== " + revenueReal);
            // The remainder from earlier small impressions is stored as a float, so it keeps only
            // about seven significant digits.
            Double revenueSave = (double) StoreUtils.getFloat(appContext, "FR_REVENUE", 0.0F);
            Log.d("firebase revenue save =========================== " + revenueSave);
            revenueReal += revenueSave;
            Log.d("firebase revenue report =========================== " + revenueReal);


            Log.d("firebase =============== mRevenueFlag: " + String.format("%.10f", revenueReal));

            Bundle bundle = new Bundle();
            // Example with limitReport true: a stored 0.002 plus a new 0.002 gives 0.004, which is
            // saved and nothing is logged. A next impression of 0.0015 gives 0.0055, which is
            // logged as value and resets the stored remainder to 0. With limitReport false, every
            // revenue event is logged and the remainder is cleared.
            if (revenueReal >= 0.005 || !limitReport) {
                bundle.putDouble("value", revenueReal);
                StoreUtils.putFloat(appContext, "FR_REVENUE", 0.0F);
            } else {
                // A total of zero or less is stored as 0, so it isn't carried forward.
                StoreUtils.putFloat(appContext, "FR_REVENUE", revenueReal > 0 ? revenueReal.floatValue() : 0.0F);
                return;
            }
            bundle.putString("ad_platform", params.optString("ad_plug_name"));
            bundle.putString("ad_source", params.optString("ad_channel"));
            bundle.putString("ad_format", params.optString("ad_display_name"));
            bundle.putString("ad_unit_name", params.optString("ad_idea"));
            bundle.putString("currency", "USD");

            analytics.logEvent("Ad_Impression_Revenue", bundle);
            Log.d("firebase =============== params: " + bundle);
            return;
        }
        // Non-revenue events reach Firebase only when the name contains game_event_; all others
        // are ignored.
        if (TextUtils.isEmpty(eventName) || !eventName.contains("game_event_")) {
            return;
        }

        Bundle bundle = new Bundle();
        if (params != null) {
            // If reading a value throws, the loop stops there, and the bundle still holds the keys
            // copied so far; those are logged and sent.
            try {
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = params.get(key);
                    // Strings, Integers, Longs and Doubles keep their type. Booleans, nested
                    // objects and any other values are sent as their string form.
                    if (value instanceof String) {
                        bundle.putString(key, params.optString(key));
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, params.getInt(key));
                    } else if (value instanceof Long) {
                        bundle.putLong(key, params.getLong(key));
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, params.getDouble(key));
                    } else {
                        bundle.putString(key, params.optString(key));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("firebase event ===============  name: " + eventName + " param: " + bundle);
        analytics.logEvent(eventName, bundle);
    }

    @Override
    public void trackUserSet(String properties) {
        try {
            if (!TextUtils.isEmpty(properties)) {
                // The properties string must be a JSON object; a parse error is caught below and
                // only logged. Keys with empty values are skipped rather than set.
                JSONObject json = new JSONObject(properties);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = json.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        analytics.setUserProperty(key, value);
                        Log.d("firebase trackUserSet ===================== key:" + key + ", value:" + value);
                    }
                }

            }
        } catch (Exception e) {
            Log.e("firebase user set error:" + e.getMessage());
        }

    }
}
