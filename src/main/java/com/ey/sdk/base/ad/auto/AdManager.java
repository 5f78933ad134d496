/*
 * Singleton that connects an ad plugin to the app and routes show, readiness and lifecycle calls
 * to the banner, interstitial, native and reward managers. initPlugin stores the plugin and its
 * JSON params, and the plugin's init callback starts the first interstitial load. initAds then
 * reads the same params to set the bidding and thread flags and to build loader instances per ad
 * type, grouped in adsByType. Position ids come from config keys, and getPosId picks between
 * new-user, regular and auto variants. Lifecycle calls go to every stored instance and then to the
 * relevant manager singletons, which hold the shared runtime state.
 */
package com.ey.sdk.base.ad.auto;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.IBAd;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile AdManager instance;
    /**
     * Set only by initPlugin when the plugin implements IBAd; while it is null, getBaseAd returns
     * null.
     */
    public IBAd adPlugin;
    /**
     * Its current value is passed into every instance createAds builds, so those instances keep
     * the listener set before initAds ran; show and notifyNotReady read whatever value is current.
     */
    public IAdListener adListener;
    /**
     * Plugin params stored by initPlugin; every position-id lookup reads keys from it, and several
     * methods treat null as not configured.
     */
    public JSONObject config;
    /**
     * Stays false unless loadConfig finds an ad_bidding key in config.
     */
    public boolean biddingEnabled = false;
    /**
     * Stays false unless loadConfig finds an ad_main_thread key in config.
     */
    public boolean mainThreadEnabled = false;
    /**
     * One-shot flag: when true, the next checkInOut call only clears it and neither shows nor
     * reports anything.
     */
    public boolean skipInOut = false;
    /**
     * Ad instances per instance type, filled by createAds; getAds returns these lists as they are,
     * and the lifecycle methods walk them.
     */
    public final Map<AdInstType, List<BaseAdInstance>> adsByType = new HashMap<>();

    /**
     * Creates the singleton lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Only a plugin that is an IBAd is accepted; any other plugin is logged and ignored. The
     * init listener is set before init is called, so a callback fired during init still starts the
     * interstitial load. Exceptions are logged, and adPlugin may then already be assigned.
     */
    public void initPlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof IBAd)) {
            Log.w("init plugin in AdManager failed. plugin is not implement IAd");
        } else {
            try {
                this.adPlugin = (IBAd)pluginConfig.getPlugin();
                this.adPlugin.setInitListener((flag) -> {
                    Log.d("IAd ============================= init flag:" + flag);
                    this.startAdsAfterLogin();
                });
                // config is stored here and read later by initAds, loadConfig, createAds and
                // getPosId, so initPlugin has to run before initAds or createAds only logs a
                // warning.
                this.config = pluginConfig.getParams();
                this.adPlugin.init(context, this.config);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ad initPlugin error:" + e.getMessage());
            }

        }
    }

    /**
     * AutoAdManager gets the config before createAds runs, because getPosId asks it whether auto
     * mode is on.
     */
    public void initAds(Activity activity) {
        Log.i("init ads ============================= all");

        AutoAdManager.getInstance().applyConfig(this.config);

        this.loadConfig();
        this.createAds(activity);
    }

    /**
     * Copies each flag only when its key exists, so a missing key keeps the earlier value, false
     * by default. optBoolean reads a value it cannot turn into a boolean as false. A null config
     * leaves both flags unchanged.
     */
    public final void loadConfig() {
        if (this.config == null) {
            Log.w("init ============================= no params");
        } else {
            if (this.config.has("ad_bidding")) {
                this.biddingEnabled = this.config.optBoolean("ad_bidding");
            }

            if (this.config.has("ad_main_thread")) {
                this.mainThreadEnabled = this.config.optBoolean("ad_main_thread");
            }

            Log.d("init ad ============================= bidding:" + this.biddingEnabled + ", thread:" + this.mainThreadEnabled);
        }

    }

    public boolean isBiddingEnabled() {
        return this.biddingEnabled;
    }

    public boolean isMainThreadEnabled() {
        return this.mainThreadEnabled;
    }

    /**
     * True only when NEW_INTER_VIDEO_POS_ID is present and non-empty; optString returns an empty
     * string for a missing key, so a missing key and an empty value both give false. Which
     * new-user check applies depends on auto mode: AutoAdManager's flag when auto mode is on,
     * otherwise SDKManager's check for IntersVideo.
     */
    public boolean shouldUseNewInterVideo() {
        if (this.config != null && !TextUtils.isEmpty(this.config.optString("NEW_INTER_VIDEO_POS_ID"))) {
            return AutoAdManager.getInstance().isEnabled() ? AutoAdManager.getInstance().isNewUser() : SDKManager.getInstance().isNewUserId(AdInstType.IntersVideo);
        } else {
            return false;
        }
    }

    /**
     * Destroys every stored instance first, then stops the background work of the banner,
     * interstitial, native and reward managers.
     */
    public void onDestroy() {
        Log.i("AdManager ================================================================ onDestroy");

        for (Map.Entry<AdInstType, List<BaseAdInstance>> entry : this.adsByType.entrySet()) {
            List<BaseAdInstance> adList = entry.getValue();

            for(int i = 0; i < adList.size(); ++i) {
                adList.get(i).destroy();
            }
        }

        BannerController.getInstance().shutdown();
        InterstitialManager.getInstance().release();
        NativeAdManager.getInstance().shutdownExecutor();
        RewardManager.getInstance().shutdownScheduler();
    }

    /**
     * Pauses every instance, then the native manager, and locks the banner controller; onResume
     * reverses each of these steps, so the two methods should change together.
     */
    public void onPause() {
        for (Map.Entry<AdInstType, List<BaseAdInstance>> entry : this.adsByType.entrySet()) {
            List<BaseAdInstance> adList = entry.getValue();

            for(int i = 0; i < adList.size(); ++i) {
                adList.get(i).pause();
            }
        }

        NativeAdManager.getInstance().pause();
        BannerController.getInstance().lock();
    }

    /**
     * Mirrors onPause: resumes every instance, then the native manager, and unlocks the banner
     * controller.
     */
    public void onResume() {
        for (Map.Entry<AdInstType, List<BaseAdInstance>> entry : this.adsByType.entrySet()) {
            List<BaseAdInstance> adList = entry.getValue();

            for(int i = 0; i < adList.size(); ++i) {
                adList.get(i).resume();
            }
        }

        NativeAdManager.getInstance().resume();
        BannerController.getInstance().unlock();
    }

    /**
     * Runs from the plugin's init listener. Loads interstitials at once when the last login was
     * more than 6 seconds ago. Otherwise it schedules one load 3 seconds later on a one-shot
     * Timer, whose task runs on the Timer's own background thread, not the main thread.
     */
    public final void startAdsAfterLogin() {
        // Shortly after login, interstitial loading is delayed
        long diff = System.currentTimeMillis() - SDKManager.getInstance().getLastLoginTime();
        // Example: a login 2000 ms ago gives diff 2000, which is not above 6000, so loading starts
        // about 5000 ms after login. A login 7000 ms ago loads at once. A diff of exactly 6000
        // takes the delayed path.
        if (diff > 6000L) {
            InterstitialManager.getInstance().startIdleLoad();
        } else {
            (new Timer()).schedule(new TimerTask() {
                public void run() {
                    InterstitialManager.getInstance().startIdleLoad();
                }
            }, 3000L);
        }

    }

    /**
     * Picks the position-id string for a type from config. It prefers one key and falls back to
     * its partner when the preferred key is empty. Only Reward, IntersVideo and NativeInters have
     * keys here; every other type returns an empty string, which createAds treats as not
     * configured. The result may be a ';'-separated list or a JSON object, and createAds parses
     * either.
     */
    public final String getPosId(AdInstType adType) {
        String posId = "";
        switch (adType) {
            // Reward ignores auto mode. A new user prefers NEW_REWARD_POS_ID and anyone else
            // prefers REWARD_POS_ID, each falling back to the other. Example: a new user with an
            // empty NEW_REWARD_POS_ID and REWARD_POS_ID "r1" gets "r1".
            case Reward:
                if (SDKManager.getInstance().isNewUserId(adType)) {
                    Log.i("select posId ============================= auto or on type:" + adType);
                    return !TextUtils.isEmpty(this.config.optString("NEW_REWARD_POS_ID")) ? this.config.optString("NEW_REWARD_POS_ID") : this.config.optString("REWARD_POS_ID");
                } else {
                    return !TextUtils.isEmpty(this.config.optString("REWARD_POS_ID")) ? this.config.optString("REWARD_POS_ID") : this.config.optString("NEW_REWARD_POS_ID");
                }
            case IntersVideo:
                // In auto mode a non-empty AUTO_INTER_VIDEO_POS_ID wins outright. Without it, the
                // new-user ordering is used whether or not the user is new.
                if (AutoAdManager.getInstance().isEnabled()) {
                    if (this.config.has("AUTO_INTER_VIDEO_POS_ID") && !TextUtils.isEmpty(this.config.optString("AUTO_INTER_VIDEO_POS_ID"))) {
                        Log.i("select posId ============================= auto old type:" + adType);
                        return this.config.optString("AUTO_INTER_VIDEO_POS_ID");
                    } else {
                        Log.i("select posId ============================= auto new type:" + adType);
                        return !TextUtils.isEmpty(this.config.optString("NEW_INTER_VIDEO_POS_ID")) ? this.config.optString("NEW_INTER_VIDEO_POS_ID") : this.config.optString("INTER_VIDEO_POS_ID");
                    }
                } else if (SDKManager.getInstance().isNewUserId(adType)) {
                    Log.i("select posId ============================= on type:" + adType);
                    return !TextUtils.isEmpty(this.config.optString("NEW_INTER_VIDEO_POS_ID")) ? this.config.optString("NEW_INTER_VIDEO_POS_ID") : this.config.optString("INTER_VIDEO_POS_ID");
                } else {
                    return !TextUtils.isEmpty(this.config.optString("INTER_VIDEO_POS_ID")) ? this.config.optString("INTER_VIDEO_POS_ID") : this.config.optString("NEW_INTER_VIDEO_POS_ID");
                }
            // Same selection rules as IntersVideo, using the AUTO_, NEW_ and plain NATIVE_INTERS
            // keys.
            case NativeInters:
                if (AutoAdManager.getInstance().isEnabled()) {
                    if (this.config.has("AUTO_NATIVE_INTERS_POS_ID") && !TextUtils.isEmpty(this.config.optString("AUTO_NATIVE_INTERS_POS_ID"))) {
                        Log.i("select posId ============================= auto old type:" + adType);
                        return this.config.optString("AUTO_NATIVE_INTERS_POS_ID");
                    } else {
                        Log.i("select posId ============================= auto new type:" + adType);
                        return !TextUtils.isEmpty(this.config.optString("NEW_NATIVE_INTERS_POS_ID")) ? this.config.optString("NEW_NATIVE_INTERS_POS_ID") : this.config.optString("NATIVE_INTERS_POS_ID");
                    }
                } else if (SDKManager.getInstance().isNewUserId(adType)) {
                    Log.i("select posId ============================= on type:" + adType);
                    return !TextUtils.isEmpty(this.config.optString("NEW_NATIVE_INTERS_POS_ID")) ? this.config.optString("NEW_NATIVE_INTERS_POS_ID") : this.config.optString("NATIVE_INTERS_POS_ID");
                } else {
                    return !TextUtils.isEmpty(this.config.optString("NATIVE_INTERS_POS_ID")) ? this.config.optString("NATIVE_INTERS_POS_ID") : this.config.optString("NEW_NATIVE_INTERS_POS_ID");
                }
            default:
                return posId;
        }
    }

    /**
     * Sends a close callback instead of an error, so a listener waiting on onAdClose still gets it
     * even though nothing was shown.
     */
    public void notifyNotReady(AdType adType) {
        Log.w("inters show ================================ type:" + adType + " is not have any ad ready");
        if (this.adListener != null) {
            this.adListener.onAdClose(adType.getAdType());
        }
    }

    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Returns null when there is no plugin. A null or empty posId uses the lookup by type only;
     * otherwise the lookup by type and posId is used.
     */
    public IBBaseAd getBaseAd(AdInstType adType, String posId) {
        return this.adPlugin != null ? (TextUtils.isEmpty(posId) ? this.adPlugin.getBaseAd(adType) : this.adPlugin.getBaseAd(adType, posId)) : null;
    }

    /**
     * Builds loader instances for five types in a fixed order: Banner and NativeBanner from raw
     * config keys, then IntersVideo, NativeInters and Reward through getPosId. Each value has one
     * of three forms: a ';'-separated list, a JSON object with maxIds and toponIds arrays, or a
     * single id. An empty value adds no entry, and an existing entry is replaced only when at
     * least one instance was built.
     */
    public final void createAds(Activity activity) {
        if (this.config == null) {
            Log.w("init ads ============================= no params");
        } else {
            // Both lists are scratch space reused by all five sections. Each put stores a new copy
            // of tmpAds, so clearing it between sections leaves the stored lists intact.
            List<String> posIdList = new ArrayList();
            List<BaseAdInstance> tmpAds = new ArrayList();
            String configValue = this.config.optString("BANNER_POS_ID");
            if (!TextUtils.isEmpty(configValue)) {
                // ';' is tested before '{', so a value containing both is read as a list.
                // String.split drops trailing empty entries: "a;b;" yields two instances with
                // indexes 0 and 1, and ";" alone yields none, so nothing is stored.
                if (configValue.contains(";")) {
                    posIdList.addAll(Arrays.asList(configValue.split(";")));
                    if (!posIdList.isEmpty()) {
                        for(int posIndex = 0; posIndex < posIdList.size(); ++posIndex) {
                            BaseAdInstance adBase = new RetryAdLoader(activity, "", AdType.Banner, AdInstType.Banner, posIdList.get(posIndex).trim(), this.config, this.adListener);
                            adBase.setAdIndex(posIndex);
                            tmpAds.add(adBase);
                        }

                        this.adsByType.put(AdInstType.Banner, new ArrayList(tmpAds));
                    }
                } else if (configValue.contains("{")) {
                    try {
                        JSONObject jsonObject = new JSONObject(configValue);
                        JSONArray maxArray = null;
                        JSONArray toponArray = null;
                        // count becomes the length of the longer array, or 0 when both are missing
                        // or empty, in which case nothing is built. Example: toponIds [t0, t1] and
                        // maxIds [m0] give count 2 and the instances t0 (index 0), m0 (1), t1 (2).
                        int count = 0;

                        if (jsonObject.has("maxIds")) {
                            maxArray = jsonObject.optJSONArray("maxIds");
                            if (maxArray != null && maxArray.length() > 0) {
                                count = maxArray.length();
                            }
                        }

                        if (jsonObject.has("toponIds")) {
                            toponArray = jsonObject.optJSONArray("toponIds");
                            if (toponArray != null && toponArray.length() > 0) {
                                count = Math.max(count, toponArray.length());
                            }
                        }

                        Log.d("combine banner ============================= max:" + count);
                        int posIndex = 0;

                        // Topon and Max ids are interleaved, Topon first at each index
                        for(int i = 0; i < count; ++i) {
                            BaseAdInstance topon;
                            if (toponArray != null && i < toponArray.length()) {
                                // String.valueOf also accepts non-string elements, so numeric ids
                                // become their text; each id is then trimmed.
                                topon = new RetryAdLoader(activity, "Topon", AdType.Banner, AdInstType.Banner, String.valueOf(toponArray.get(i)).trim(), this.config, this.adListener);
                                topon.setAdIndex(posIndex++);
                                tmpAds.add(topon);
                            }

                            if (maxArray != null && i < maxArray.length()) {
                                topon = new RetryAdLoader(activity, "Max", AdType.Banner, AdInstType.Banner, String.valueOf(maxArray.get(i)).trim(), this.config, this.adListener);
                                topon.setAdIndex(posIndex++);
                                tmpAds.add(topon);
                            }
                        }

                        // Stored only if at least one id was read, so an object without usable
                        // arrays leaves any earlier Banner entry in place.
                        if (!tmpAds.isEmpty()) {
                            this.adsByType.put(AdInstType.Banner, new ArrayList(tmpAds));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A value with neither ';' nor '{' becomes one trimmed instance; no index is
                    // set here.
                    tmpAds.add(new RetryAdLoader(activity, "", AdType.Banner, AdInstType.Banner, configValue.trim(), this.config, this.adListener));
                    this.adsByType.put(AdInstType.Banner, new ArrayList(tmpAds));
                }
            }

            // NativeBanner repeats the Banner parsing with the same loader class and
            // AdType.Banner, but stores the result under NativeBanner.
            tmpAds.clear();
            configValue = this.config.optString("NATIVE_BANNER_POS_ID");
            if (!TextUtils.isEmpty(configValue)) {
                if (configValue.contains(";")) {
                    posIdList.clear();
                    posIdList.addAll(Arrays.asList(configValue.split(";")));
                    if (!posIdList.isEmpty()) {
                        for(int posIndex = 0; posIndex < posIdList.size(); ++posIndex) {
                            BaseAdInstance adBase = new RetryAdLoader(activity, "", AdType.Banner, AdInstType.NativeBanner, posIdList.get(posIndex).trim(), this.config, this.adListener);
                            adBase.setAdIndex(posIndex);
                            tmpAds.add(adBase);
                        }

                        this.adsByType.put(AdInstType.NativeBanner, new ArrayList(tmpAds));
                    }
                } else if (configValue.contains("{")) {
                    try {
                        JSONObject jsonObject = new JSONObject(configValue);
                        JSONArray maxArray = null;
                        JSONArray toponArray = null;
                        int count = 0;

                        if (jsonObject.has("maxIds")) {
                            maxArray = jsonObject.optJSONArray("maxIds");
                            if (maxArray != null && maxArray.length() > 0) {
                                count = maxArray.length();
                            }
                        }

                        if (jsonObject.has("toponIds")) {
                            toponArray = jsonObject.optJSONArray("toponIds");
                            if (toponArray != null && toponArray.length() > 0) {
                                count = Math.max(count, toponArray.length());
                            }
                        }

                        Log.d("combine banner native ============================= max:" + count);
                        int posIndex = 0;

                        for(int i = 0; i < count; ++i) {
                            BaseAdInstance topon;
                            if (toponArray != null && i < toponArray.length()) {
                                topon = new RetryAdLoader(activity, "Topon", AdType.Banner, AdInstType.NativeBanner, String.valueOf(toponArray.get(i)).trim(), this.config, this.adListener);
                                topon.setAdIndex(posIndex++);
                                tmpAds.add(topon);
                            }

                            if (maxArray != null && i < maxArray.length()) {
                                topon = new RetryAdLoader(activity, "Max", AdType.Banner, AdInstType.NativeBanner, String.valueOf(maxArray.get(i)).trim(), this.config, this.adListener);
                                topon.setAdIndex(posIndex++);
                                tmpAds.add(topon);
                            }
                        }

                        if (!tmpAds.isEmpty()) {
                            this.adsByType.put(AdInstType.NativeBanner, new ArrayList(tmpAds));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tmpAds.add(new RetryAdLoader(activity, "", AdType.Banner, AdInstType.NativeBanner, configValue.trim(), this.config, this.adListener));
                    this.adsByType.put(AdInstType.NativeBanner, new ArrayList(tmpAds));
                }
            }

            // IntersVideo takes its value from getPosId, so the auto and new-user rules decide
            // which key is parsed. Its instances are AdLoader2 with AdType.Inters.
            tmpAds.clear();
            configValue = this.getPosId(AdInstType.IntersVideo);
            if (!TextUtils.isEmpty(configValue)) {
                if (configValue.contains(";")) {
                    posIdList.clear();
                    posIdList.addAll(Arrays.asList(configValue.split(";")));
                    if (!posIdList.isEmpty()) {
                        for(int posIndex = 0; posIndex < posIdList.size(); ++posIndex) {
                            BaseAdInstance adBase = new AdLoader2(activity, "", AdType.Inters, AdInstType.IntersVideo, posIdList.get(posIndex).trim(), this.config, this.adListener);
                            adBase.setAdIndex(posIndex);
                            tmpAds.add(adBase);
                        }

                        this.adsByType.put(AdInstType.IntersVideo, new ArrayList(tmpAds));
                    }
                } else if (configValue.contains("{")) {
                    try {
                        JSONObject jsonObject = new JSONObject(configValue);
                        JSONArray maxArray = null;
                        JSONArray toponArray = null;
                        int count = 0;

                        if (jsonObject.has("maxIds")) {
                            maxArray = jsonObject.optJSONArray("maxIds");
                            if (maxArray != null && maxArray.length() > 0) {
                                count = maxArray.length();
                            }
                        }

                        if (jsonObject.has("toponIds")) {
                            toponArray = jsonObject.optJSONArray("toponIds");
                            if (toponArray != null && toponArray.length() > 0) {
                                count = Math.max(count, toponArray.length());
                            }
                        }

                        Log.d("combine inters ============================= max:" + count);
                        int posIndex = 0;

                        for(int i = 0; i < count; ++i) {
                            BaseAdInstance topon;
                            if (toponArray != null && i < toponArray.length()) {
                                topon = new AdLoader2(activity, "Topon", AdType.Inters, AdInstType.IntersVideo, String.valueOf(toponArray.get(i)).trim(), this.config, this.adListener);
                                topon.setAdIndex(posIndex++);
                                tmpAds.add(topon);
                            }

                            if (maxArray != null && i < maxArray.length()) {
                                topon = new AdLoader2(activity, "Max", AdType.Inters, AdInstType.IntersVideo, String.valueOf(maxArray.get(i)).trim(), this.config, this.adListener);
                                topon.setAdIndex(posIndex++);
                                tmpAds.add(topon);
                            }
                        }

                        if (!tmpAds.isEmpty()) {
                            this.adsByType.put(AdInstType.IntersVideo, new ArrayList(tmpAds));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tmpAds.add(new AdLoader2(activity, "", AdType.Inters, AdInstType.IntersVideo, configValue.trim(), this.config, this.adListener));
                    this.adsByType.put(AdInstType.IntersVideo, new ArrayList(tmpAds));
                }
            }

            // NativeInters builds RewardedAdLoader instances reported as AdType.Inters, with the
            // value chosen by getPosId.
            tmpAds.clear();
            configValue = this.getPosId(AdInstType.NativeInters);
            if (!TextUtils.isEmpty(configValue)) {
                if (configValue.contains(";")) {
                    posIdList.clear();
                    posIdList.addAll(Arrays.asList(configValue.split(";")));
                    if (!posIdList.isEmpty()) {
                        for(int posIndex = 0; posIndex < posIdList.size(); ++posIndex) {
                            BaseAdInstance adBase = new RewardedAdLoader(activity, "", AdType.Inters, AdInstType.NativeInters, posIdList.get(posIndex).trim(), this.config, this.adListener);
                            adBase.setAdIndex(posIndex);
                            tmpAds.add(adBase);
                        }

                        this.adsByType.put(AdInstType.NativeInters, new ArrayList(tmpAds));
                    }
                } else if (configValue.contains("{")) {
                    try {
                        JSONObject jsonObject = new JSONObject(configValue);
                        JSONArray maxArray = null;
                        JSONArray toponArray = null;
                        int count = 0;

                        if (jsonObject.has("maxIds")) {
                            maxArray = jsonObject.optJSONArray("maxIds");
                            if (maxArray != null && maxArray.length() > 0) {
                                count = maxArray.length();
                            }
                        }

                        if (jsonObject.has("toponIds")) {
                            toponArray = jsonObject.optJSONArray("toponIds");
                            if (toponArray != null && toponArray.length() > 0) {
                                count = Math.max(count, toponArray.length());
                            }
                        }

                        Log.d("combine native inters ============================= max:" + count);
                        int posIndex = 0;

                        for(int i = 0; i < count; ++i) {
                            BaseAdInstance topon;
                            if (toponArray != null && i < toponArray.length()) {
                                topon = new RewardedAdLoader(activity, "Topon", AdType.Inters, AdInstType.NativeInters, String.valueOf(toponArray.get(i)).trim(), this.config, this.adListener);
                                topon.setAdIndex(posIndex++);
                                tmpAds.add(topon);
                            }

                            if (maxArray != null && i < maxArray.length()) {
                                topon = new RewardedAdLoader(activity, "Max", AdType.Inters, AdInstType.NativeInters, String.valueOf(maxArray.get(i)).trim(), this.config, this.adListener);
                                topon.setAdIndex(posIndex++);
                                tmpAds.add(topon);
                            }
                        }

                        if (!tmpAds.isEmpty()) {
                            this.adsByType.put(AdInstType.NativeInters, new ArrayList(tmpAds));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tmpAds.add(new RewardedAdLoader(activity, "", AdType.Inters, AdInstType.NativeInters, configValue.trim(), this.config, this.adListener));
                    this.adsByType.put(AdInstType.NativeInters, new ArrayList(tmpAds));
                }
            }

            // Reward builds AdInstance objects with AdType.Reward. The value comes from getPosId's
            // new-user preference, which ignores auto mode.
            tmpAds.clear();
            configValue = this.getPosId(AdInstType.Reward);
            if (!TextUtils.isEmpty(configValue)) {
                if (configValue.contains(";")) {
                    posIdList.clear();
                    posIdList.addAll(Arrays.asList(configValue.split(";")));
                    if (!posIdList.isEmpty()) {
                        for(int posIndex = 0; posIndex < posIdList.size(); ++posIndex) {
                            BaseAdInstance adBase = new AdInstance(activity, "", AdType.Reward, AdInstType.Reward, posIdList.get(posIndex).trim(), this.config, this.adListener);
                            adBase.setAdIndex(posIndex);
                            tmpAds.add(adBase);
                        }

                        this.adsByType.put(AdInstType.Reward, new ArrayList(tmpAds));
                    }
                } else if (configValue.contains("{")) {
                    try {
                        JSONObject jsonObject = new JSONObject(configValue);
                        JSONArray maxArray = null;
                        JSONArray toponArray = null;
                        int count = 0;

                        if (jsonObject.has("maxIds")) {
                            maxArray = jsonObject.optJSONArray("maxIds");
                            if (maxArray != null && maxArray.length() > 0) {
                                count = maxArray.length();
                            }
                        }

                        if (jsonObject.has("toponIds")) {
                            toponArray = jsonObject.optJSONArray("toponIds");
                            if (toponArray != null && toponArray.length() > 0) {
                                count = Math.max(count, toponArray.length());
                            }
                        }

                        Log.d("combine reward ============================= max:" + count);
                        int posIndex = 0;

                        for(int i = 0; i < count; ++i) {
                            if (toponArray != null && i < toponArray.length()) {
                                BaseAdInstance adInstance = new AdInstance(activity, "Topon", AdType.Reward, AdInstType.Reward, String.valueOf(toponArray.get(i)).trim(), this.config, this.adListener);
                                adInstance.setAdIndex(posIndex++);
                                tmpAds.add(adInstance);
                            }

                            if (maxArray != null && i < maxArray.length()) {
                                BaseAdInstance adInstance = new AdInstance(activity, "Max", AdType.Reward, AdInstType.Reward, String.valueOf(maxArray.get(i)).trim(), this.config, this.adListener);
                                adInstance.setAdIndex(posIndex++);
                                tmpAds.add(adInstance);
                            }
                        }

                        if (!tmpAds.isEmpty()) {
                            this.adsByType.put(AdInstType.Reward, new ArrayList(tmpAds));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tmpAds.add(new AdInstance(activity, "", AdType.Reward, AdInstType.Reward, configValue.trim(), this.config, this.adListener));
                    this.adsByType.put(AdInstType.Reward, new ArrayList(tmpAds));
                }
            }

            posIdList.clear();
            tmpAds.clear();
        }
    }

    /**
     * Only Inters, Native and Reward are checked, each through its manager. Banner and every other
     * type report false.
     */
    public boolean isReady(AdType adType) {
        Log.d(adType + " ======================== call isReady");
        if (adType.equals(AdType.Inters)) {
            return InterstitialManager.getInstance().isReady();
        } else if (adType.equals(AdType.Native)) {
            return NativeAdManager.getInstance().isNativeReady();
        } else {
            return adType.equals(AdType.Reward) ? RewardManager.getInstance().isRewardReady() : false;
        }
    }

    public void setSkipInOut(boolean skipInOut) {
        this.skipInOut = skipInOut;
    }

    /**
     * Finishes the topmost activity only when at least two activities are tracked, so this call
     * never closes the last one. An activity whose lowercased class name contains any of the four
     * listed package fragments is left open. These are substring checks, so any class under those
     * packages matches.
     */
    public void closeGameAd() {
        Log.d("game ===================================== close begin");
        Activity activity = AppLifecycle.getTopActivity();
        if (activity == null) {
            Log.w("game ===================================== close activity is null");
        } else if (AppLifecycle.getActivityCount() < 2) {
            Log.w("game ===================================== close activity is not much");
        } else {
            Log.d("game ===================================== ad activity class name : " + activity.getClass());
            if (!activity.getClass().getName().toLowerCase().contains("com.google.android.gms.ads") && !activity.getClass().getName().toLowerCase().contains("com.facebook.ads") && !activity.getClass().getName().toLowerCase().contains("cocos") && !activity.getClass().getName().toLowerCase().contains("com.dalrevex.sdk.unity.helper")) {
                Log.d("game ===================================== close finsh");
                activity.finish();
            } else {
                Log.w("game ===================================== close limit");
            }
        }
    }

    /**
     * Banner resumes banner loading. Inters and Reward go through their managers after a
     * show-limit check. Native goes to the native manager, and any other type does nothing. When a
     * limit is hit, onAdClose is sent at once so the listener's flow still ends.
     */
    public void show(AdType adType, String position) {
        Log.d(adType + " ======================== call show");

        if (adType.equals(AdType.Banner)) {
            BannerController.getInstance().resumeLoading(position);
        } else if (!adType.equals(AdType.Inters) && !adType.equals(AdType.Native)) {
            if (adType.equals(AdType.Reward)) {
                if (RewardManager.getInstance().isShowLimited()) {
                    Log.d(adType + " ======================== show limit");
                    if (this.adListener != null) {
                        this.adListener.onAdClose(adType.getAdType());
                    }
                    return;
                }

                RewardManager.getInstance().showRewardAd(position);
            }
        } else if (adType.equals(AdType.Inters)) {
            if (InterstitialManager.getInstance().isShowLimited()) {
                Log.d(adType + " ======================== show limit");
                if (this.adListener != null) {
                    this.adListener.onAdClose(adType.getAdType());
                }
                return;
            }

            InterstitialManager.getInstance().showInters(position);
        } else {
            NativeAdManager.getInstance().show(position);
        }
    }

    /**
     * Only Banner has a hide action, which suspends the banner controller. Other types are logged
     * and otherwise ignored.
     */
    public void hide(AdType adType) {
        Log.d(adType + " ======================== call hide");
        if (adType.equals(AdType.Banner)) {
            BannerController.getInstance().suspend();
        }

    }

    /**
     * Decides whether to show a native ad at the "inout" position and reports that decision. A
     * pending skipInOut uses up this call completely.
     */
    public void checkInOut() {
        Log.d("InOut ======================== call show");
        if (this.skipInOut) {
            this.skipInOut = false;
        } else {
            boolean isLimit = NativeAdManager.getInstance().isInOutLimit();
            boolean isPlay = false;
            // All five conditions must hold: config present, no in-out limit, the native manager
            // allowing a show now, no no-ad state, and no web view showing. If the limit is hit,
            // nothing is shown and, by the check below, nothing is reported either.
            if (this.config != null && !isLimit && NativeAdManager.getInstance().canShowNativeNow() && !SDKManager.getInstance().isNoAd() && !HwebManager.getInstance().isWebShowing()) {
                (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                    // Runs on the main thread 1000 ms later, whatever thread called checkInOut.
                    // The conditions above are not checked again when it fires.
                    NativeAdManager.getInstance().show("inout");
                }, 1000L);
                isPlay = true;
            }

            // The report is sent only when not limited. inout_state is "1" when a show was
            // scheduled and "0" otherwise, so it records the scheduling decision, not whether the
            // delayed show succeeded.
            if (!isLimit) {
                try {
                    Log.d("InOut ======================== reprot isplay:" + isPlay);
                    JSONObject jData = new JSONObject();
                    jData.put("inout_state", isPlay ? "1" : "0");
                    ReportManager.getInstance().track(10, "inout_event", jData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect what the lifecycle
     * methods walk. An unknown type gets a fresh empty list that is not stored.
     */
    public List<BaseAdInstance> getAds(AdInstType adType) {
        return this.adsByType.containsKey(adType) ? this.adsByType.get(adType) : new ArrayList<>();
    }
}
