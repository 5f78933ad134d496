package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Replacement for Firebase Analytics (not served here): each event and user property is written
 * to the Android log under the tag "FA", where a run can read it.
 */
public class FirebaseAnalytics {
    public static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event ").append(name).append(" {");
        if (params != null) {
            for (String key : new java.util.TreeSet<>(params.keySet())) {
                text.append(key).append('=').append(params.get(key)).append(';');
            }
        }
        Log.i(TAG, text.append('}').toString());
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}
