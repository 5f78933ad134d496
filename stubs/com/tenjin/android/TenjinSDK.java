package com.tenjin.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tenjin SDK (attribution, an ad-related service; not served here). connect()
 * records the install once; its attribution is organic, as for an install that no campaign
 * brought. Events and ad impressions are written to the Android log under the tag "Tenjin".
 */
public class TenjinSDK {
    public static final String TAG = "Tenjin";
    private static TenjinSDK instance;
    private final Context app;
    private final SharedPreferences prefs;

    private TenjinSDK(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences("tenjin_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * The API key is ignored here; the real SDK uses it to identify the app.
     */
    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new TenjinSDK(context.getApplicationContext());
        }
        return instance;
    }

    public void connect() {
        if (!prefs.contains("install_time")) {
            prefs.edit().putLong("install_time", System.currentTimeMillis()).putString("ad_network", "organic").commit();
            Log.i(TAG, "install recorded");
        }
    }

    /** Answers the attribution once connect() has recorded the install; nothing before that. */
    public void getAttributionInfo(Callback callback) {
        Map<String, String> data = new HashMap<>();
        if (prefs.contains("ad_network")) data.put("ad_network", prefs.getString("ad_network", ""));
        callback.onSuccess(data);
    }

    public void eventWithName(String name) {
        Log.i(TAG, "event " + name);
    }

    public void eventWithNameAndValue(String name, String value) {
        Log.i(TAG, "event " + name + " value=" + value);
    }

    public void eventAdImpressionAdMob(Object adValue, Object ad) {
        impression("admob", adValue);
    }

    public void eventAdImpressionAppLovin(Object ad) {
        impression("applovin", ad);
    }

    public void eventAdImpressionTradPlus(Object ad) {
        impression("tradplus", ad);
    }

    public void eventAdImpressionTopOn(Object ad) {
        impression("topon", ad);
    }

    private void impression(String network, Object value) {
        String revenue = value instanceof AdValue ? String.valueOf(((AdValue) value).getValueMicros() / 1000000.0) : "unknown";
        Log.i(TAG, "ad impression " + network + " revenue=" + revenue);
    }
}
