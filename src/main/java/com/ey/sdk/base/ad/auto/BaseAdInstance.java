/*
 * Wraps one ad-network object obtained from AdManager for an instance type and channel, and
 * forwards load, show, hide and lifecycle calls to it, posting the view-touching calls to the
 * activity's UI thread. init must run first: it stores the activity, resolves and wires the ad,
 * forwards onCreate and builds the Timer that scheduleShow and destroy use. loadTime and failCount
 * feed needsRefresh. The scene, reward and oldNative flags only enrich the analytics payload built
 * in trackEvent.
 */
package com.ey.sdk.base.ad.auto;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class:广告实例基类
 */
public abstract class BaseAdInstance {
    /**
     * Null when AdManager has no base ad for the type and channel; each delegating method then
     * does nothing or returns false, 0 or null.
     */
    public IBBaseAd ad;
    public Activity activity;
    public JSONObject extras;
    public AdInstType adInstType;
    public String channel;
    public String posId;
    public Timer timer; // 定时器
    public int adIndex = 0;
    /**
     * Compared with maxRetry in needsRefresh but never changed in this class, so callers must
     * count failures themselves.
     */
    public int failCount = 0;
    public final int maxRetry = 6;
    /**
     * Epoch milliseconds of the last load request; 0 means never loaded, which keeps the banner
     * age check in needsRefresh from firing.
     */
    public long loadTime = 0;
    public String scene = "";
    public boolean reward = false;
    public boolean oldNative = false;
    public boolean inOut = false;

    /**
     * The ad is initialised with extras before the listener is attached, then create forwards
     * onCreate, and the timer is built last. If AdManager returns null the instance still works,
     * but every ad call does nothing.
     */
    public void init(Activity activity, String channel, AdInstType instType, String posId, JSONObject extras, ITargetListener targetListener) {
        Log.d("create base ad ============================= type:" + instType + ", posId:" + posId + (TextUtils.isEmpty(channel) ? "" : ", channel:" + channel));
        this.activity = activity;
        this.channel = channel;
        this.adInstType = instType;
        this.posId = posId;
        this.extras = extras;
        this.ad = AdManager.getInstance().getBaseAd(instType, channel);
        if (this.ad != null) {
            this.ad.init(activity, extras);
            this.ad.setAdListener(targetListener);
        }

        create(activity);
        this.timer = new Timer();
    }

    /**
     * loadTime is stamped before dispatch, even when the load is posted to the UI thread, so
     * banner age counts from the request; with no ad nothing happens and loadTime stays unchanged.
     */
    public void load(String posId) {
        if (ad != null) {
            loadTime = System.currentTimeMillis();
            if(AdManager.getInstance().isMainThreadEnabled()){
                activity.runOnUiThread(()->{
                    ad.load(posId);
                });
            } else{
                ad.load(posId);
            }
        }
    }

    public void load() {
        load(posId);
    }

    public void setVisibility(int visibility) {
        activity.runOnUiThread(()->{
            if (getContainer() != null)
            {
                getContainer().setVisibility(visibility);
                if (visibility == View.VISIBLE) {
                    getContainer().bringToFront();
                }
            }
        });
    }

    /**
     * Posts through a main-looper Handler instead of the activity; time is in milliseconds, and
     * the null check on ad happens only when the delay ends.
     */
    public void showDelayed(int time) {
        Log.d("base ============================== show delay type: " + this.adInstType + ", time:" + time);
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != ad) {
                            ad.show();
                        }
                    }
                }, time);
    }

    public String getPosId() {
        return posId;
    }

    public double getRevenue() {
        return ad != null ? ad.getRevenue() : 0;
    }

    public AdInstType getAdInstType() {
        return adInstType;
    }

    public void create(Activity activity) {
        if (null != ad) ad.onCreate(activity);
    }

    public void destroy() {
        if (null != ad) ad.onDestroy();
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public void pause() {
        if (null != ad) ad.onPause();
    }

    public void resume() {
        if (null != ad) ad.onResume();
    }

    public void hide() {
        activity.runOnUiThread(()->{
            if (null != ad) ad.hide();
        });

    }

    public boolean isReadyWithoutView() {
        return getContainer() == null && isReady();
    }

    public boolean isLoading() {
        return ad != null && ad.isLoading();
    }

    /**
     * Bidding turns refresh off entirely. Banners and native banners also refresh once a load is
     * older than 60000 ms: loadTime 10000 and now 75000 gives 65000 > 60000, so true. Other types
     * refresh only when failCount reaches 6.
     */
    public boolean needsRefresh() {
        if(AdManager.getInstance().isBiddingEnabled()){
            return false;
        }
        if(this.adInstType.equals(AdInstType.Banner)
                || this.adInstType.equals(AdInstType.NativeBanner)){
            return failCount >= maxRetry
                    || (loadTime > 0 && System.currentTimeMillis()-loadTime > 1000*60);
        } else{
            return failCount >= maxRetry;
        }

    }

    public boolean isReady() {
        return null != ad && ad.isReady();
    }

    public void show() {
        activity.runOnUiThread(()->{
            if (null != ad) ad.show();
        });
    }

    /**
     * inOut is recomputed on every call, so an empty scene or one without "inout" clears it.
     */
    public void setScene(String scene) {
        this.scene = scene;
        if(!TextUtils.isEmpty(scene) && scene.contains("inout")){
            this.inOut = true;
        } else{
            this.inOut = false;
        }
    }
    public View getContainer() {
        return ad != null ? ad.getContainer() : null;
    }

    public String getAdInfo() {
        return ad != null ? ad.getAdInfo() : null;
    }

    public String getChannel() {
        return channel;
    }

    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    /**
     * delay is in milliseconds on the shared Timer thread, so the manager enqueue runs off the UI
     * thread; last queues the instance at the back. Types not listed are dropped silently.
     */
    public void scheduleShow(long delay, boolean last) {
        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (adInstType.equals(AdInstType.Banner) || adInstType.equals(AdInstType.NativeBanner)) {
                        BannerController.getInstance().enqueueIdle(BaseAdInstance.this);
                    } else if (adInstType.equals(AdInstType.IntersVideo)) {
                        InterstitialManager.getInstance().addIdleAd(BaseAdInstance.this, last);
                    } else if (adInstType.equals(AdInstType.NativeInters)) {
                        NativeAdManager.getInstance().enqueueAd(BaseAdInstance.this, last);
                    } else if (adInstType.equals(AdInstType.Reward)) {
                        RewardManager.getInstance().enqueueRewardAd(BaseAdInstance.this, last);
                    }
                }
            }, delay);
        }
    }

    public void setOldNative(boolean oldNative) {
        this.oldNative = oldNative;
    }

    /**
     * The counter is persisted per instance type under the type name plus "_count", so all
     * instances of one type share it across restarts.
     */
    public void incrementShowCount() {
        int count = StoreUtils.getInt(activity, adInstType.getAdInstType() + "_count", 0);
        count++;
        StoreUtils.putInt(activity, adInstType.getAdInstType() + "_count", count);
    }

    /**
     * Forwards only when getAdInfo parses as JSON holding ad_plug_name; a null or non-JSON string
     * throws inside the try and only prints a stack trace.
     */
    public void callAdPlugin(Object target, Object args) {
        try {
            JSONObject data = new JSONObject(getAdInfo());
            if (data.has("ad_plug_name")) {
                ImputeManager.getInstance().reportData(data.optString("ad_plug_name"), target, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only hide, click and revenue are reported; other actions fall through, and a null action
     * throws inside the try. A scene that is JSON object text is merged key by key into the
     * payload, overwriting keys of the same name; otherwise it goes in as ad_scene. Banner-type
     * events go to sdk_ad_banner, all others to sdk_ad.
     */
    public void trackEvent(String type, String action, String reward) {
        try {
            switch (action) {
                case "hide":
                case "click":
                case "revenue":
                    JSONObject object = new JSONObject(getAdInfo());
                    object.putOpt("ad_action", action);
                    object.putOpt("ad_type", type);
                    object.putOpt("ad_inst_type", adInstType.getAdInstType());
                    if (TextUtils.isEmpty(scene) || !scene.trim().startsWith("{")) {
                        object.putOpt("ad_scene", scene);
                    } else {
                        try {
                            JSONObject sceneObj = new JSONObject(scene);
                            Iterator<String> keys = sceneObj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                object.put(key, sceneObj.get(key));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            object.putOpt("ad_scene", scene);
                        }
                    }
                    object.putOpt("ad_num", "1");
                    object.putOpt("ad_old_native", oldNative ? "1" : "0");
                    // Reward instances are flagged "1" even when setReward was never called.
                    object.putOpt("ad_reward", (this.reward || this.adInstType.equals(AdInstType.Reward)) ? "1" : "0");
                    ReportManager.getInstance().track(10, type.equals(AdType.Banner.getAdType()) ? "sdk_ad_banner" : "sdk_ad", object);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
