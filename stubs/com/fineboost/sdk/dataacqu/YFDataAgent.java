package com.fineboost.sdk.dataacqu;

import android.app.Application;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the YF data agent (EAS reporting; not served here). Init succeeds on the caller's
 * thread; the region is the country of the device locale, in lower case; events, super
 * properties and user properties are written to the Android log under the tag "YFDataAgent".
 */
public class YFDataAgent {
    public static final String TAG = "YFDataAgent";
    private static Application application;
    public static void setLogSwitch(boolean on) {
    }

    public static void init(Application app, AcquInitCallBack callBack) {
        application = app;
        callBack.onInitSuccess();
    }

    public static void getRegion(RegionCallback callback) {
        if (application == null) {
            callback.onRegFailed("not initialised");
            return;
        }
        String country = application.getResources().getConfiguration().getLocales().get(0).getCountry();
        if (country.isEmpty()) callback.onRegFailed("no region in the device locale");
        else callback.onRegSuccess(country.toLowerCase(Locale.ROOT));
    }

    public static void trackEvents(String eventName, String properties) {
        record("event " + eventName + " " + properties);
    }

    public static void setSuperProperties(JSONObject properties) {
        record("super properties " + properties);
    }

    public static void trackUserSet(String properties) {
        record("user set " + properties);
    }

    public static void trackUserAdd(Map<String, Object> properties) {
        record("user add " + new JSONObject(properties));
    }

    private static void record(String text) {
        Log.i(TAG, text);
    }
}
