package com.ey.sdk.base.plugins.report;

import com.ey.sdk.base.ad.auto.BasePlugin;

import org.json.JSONObject;

/**
 * A report plugin: events and user properties. Super properties and counters are optional.
 */
public abstract class IBReport implements BasePlugin {
    public abstract void track(int type, String eventName, JSONObject params);

    public abstract void trackUserSet(String properties);

    /**
     * These two hooks do nothing by default, so plugins that lack them need not override them.
     */
    public void setSuperProperties(JSONObject properties) {
    }

    public void trackUserAdd(String key, int value) {
    }
}
