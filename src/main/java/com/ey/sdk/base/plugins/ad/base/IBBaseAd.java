package com.ey.sdk.base.plugins.ad.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ey.sdk.base.listener.ITargetListener;

import org.json.JSONObject;

/**
 * One ad object of a plugin. BaseAdInstance calls init, setAdListener, then onCreate, which hands
 * it the activity it shows in.
 */
public abstract class IBBaseAd {
    /**
     * Null until onCreate, which runs after init, so init must not use it.
     */
    public Activity mActivity;
    public ViewGroup mContainer;
    /**
     * Starts as an empty object, never null.
     */
    public JSONObject adInfoJson = new JSONObject();
    /**
     * Stays 0 until the plugin sets it.
     */
    public double revenue = 0;
    public String adPosId;
    /**
     * The plugin sets loading and ready; this class only reads them.
     */
    public boolean loading = false;
    public boolean ready = false;
    /**
     * Null until setAdListener, which runs after init, so events cannot be sent from init.
     */
    public ITargetListener targetListener;

    public abstract void init(Context context, JSONObject params);

    public abstract void load(String posId);

    public abstract void show();

    public abstract void hide();

    public abstract String getAdInfo();

    public void setAdListener(ITargetListener listener) {
        this.targetListener = listener;
    }

    public void onCreate(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * The lifecycle hooks do nothing by default; override only those a network needs.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReady() {
        return ready;
    }

    public double getRevenue() {
        return revenue;
    }

    public View getContainer() {
        return mContainer;
    }
}
