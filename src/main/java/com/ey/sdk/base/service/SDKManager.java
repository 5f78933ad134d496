/*
 * Holds process-wide SDK state in a lazily created singleton and connects the host activity to
 * plugins and ad managers. initSDK stores the activity and listener, forwards onCreate to the
 * registered plugins, reloads values persisted through StoreUtils and counts login days. It then
 * starts the plugins and ad managers and requests a cloud config, whose callback feeds
 * applyCloudConfig. applyCloudConfig hands the JSON to each ad manager, copies recognised keys
 * into fields and storage, and reports them as user properties. Many methods read the activity
 * field, so they depend on initSDK having run first.
 */
package com.ey.sdk.base.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.view.WindowCompat;

import com.ey.sdk.base.ad.auto.AdManager;
import com.ey.sdk.base.ad.auto.AutoAdManager;
import com.ey.sdk.base.ad.auto.BannerController;
import com.ey.sdk.base.ad.auto.CloudManager;
import com.ey.sdk.base.ad.auto.ImputeManager;
import com.ey.sdk.base.ad.auto.InterstitialManager;
import com.ey.sdk.base.ad.auto.NativeAdManager;
import com.ey.sdk.base.ad.auto.PluginConfig;
import com.ey.sdk.base.ad.auto.PluginLoader;
import com.ey.sdk.base.ad.auto.ReportManager;
import com.ey.sdk.base.ad.auto.RewardManager;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class SDKManager {
    /**
     * Semicolon-separated lowercase country codes that isCanReport matches by substring; a value
     * containing "all" lifts the limit. It is replaced from storage in loadStoredValues and from
     * the cloud key event_country.
     */
    public String reportCountries = "br;mx;us;cn";
    /**
     * isCanReport returns false for app version codes below this; 0 lets every version report.
     */
    public int reportMinVersion = 0;
    public String gaid = "";
    public String countryCode = "";
    public static SDKManager instance;
    public Activity activity;
    /**
     * Two integers separated by ';', the first for interstitial video and the second for reward;
     * getClickCloseFlag returns true for a nonzero part, so the default "0;0" gives false for
     * both.
     */
    public String clickCloseStyle = "0;0";
    public int unityAgeLimit = 1;
    public boolean noAd = false;

    /**
     * Filled by addPlugins; every lifecycle forwarder walks it in insertion order.
     */
    public final List<PluginConfig> plugins = new ArrayList<>();
    public IEasyListener listener;
    /**
     * Six ';'-separated integers that isNewUserId reads as (num, limit) pairs; set by
     * loadStoredValues and saveUserChangeInfo.
     */
    public String userChangeInfo;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static SDKManager getInstance(){
        if(instance==null){
            synchronized(SDKManager.class){
                if(instance==null){
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * 应用云端配置。
     * @param jsonObject
     */
    public final void applyCloudConfig(JSONObject jsonObject){
        Log.d("cloud config ===================== "+jsonObject.toString());
        try{
            // Without an activity nothing is applied or stored, since the steps below write
            // through it.
            if(activity==null)return;
            // Collects changed keys; the managers below may add to it, and it becomes the
            // user-property payload.
            JSONObject obj = new JSONObject();
            AutoAdManager.getInstance().mergeChangedConfig(jsonObject,obj);
            BannerController.getInstance().updateConfig(jsonObject,obj);
            InterstitialManager.getInstance().parseConfig(jsonObject,obj);
            NativeAdManager.getInstance().parseConfig(jsonObject,obj);
            RewardManager.getInstance().parseRewardConfig(jsonObject,obj);

            // Keys are matched by substring, so a key that merely contains a name also matches,
            // and the first matching branch wins. Keys matching no branch are skipped and not
            // reported.
            Iterator<String> it = jsonObject.keys();
            while(it.hasNext()){
                String key = it.next();
                if(key.contains("ad_user_change_control")){
                    saveUserChangeInfo(activity,jsonObject.optString(key));
                }else if(key.contains("event_country")){
                    setReportCountries(activity,jsonObject.optString(key).toLowerCase());
                }else if(key.contains("event_version")){
                    setReportMinVersion(activity,jsonObject.optInt(key));
                }else if(key.contains("ad_close_style")){
                    // getString and getInt throw when the value can't be converted; the catch
                    // below then ends the loop, and keys already handled stay applied.
                    clickCloseStyle = jsonObject.getString(key);
                } else if(key.contains("impute_rate")){
                    applyImpute(jsonObject.getInt(key));
                } else if(key.contains("unity_age_limit")){
                    unityAgeLimit = jsonObject.getInt(key);
                } else{
                    continue;
                }
                // Each recognised key is copied into the payload as a string, e.g. impute_rate 30
                // becomes "30".
                obj.put(key,jsonObject.getString(key));
            }

            // Reporting happens only when at least one key was collected here or by the managers.
            if(obj.length()>0){
                //用户属性上报
                obj.put("user_gaid",gaid);
                obj.put("system_runtime_memory", BaseUtils.getTotalRuntimeMemory(activity));
                Log.d("track user cloud config ===================== " + obj);
                ReportManager.getInstance().trackUserSet(obj.toString());

                // With no impute_rate in the config, impute starts here and flag 1 is stored, so a
                // later applyImpute skips its random draw.
                if(!obj.has("impute_rate") && !ImputeManager.getInstance().isInitialized()){
                    ImputeManager.getInstance().initDelayed(activity);
                    StoreUtils.putInt(activity,"IMPUTE_INIT_FLAG",1);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends without checking for duplicates, so a config added twice gets each callback twice.
     * It must run before initSDK for its plugin to receive onCreate.
     */
    public void addPlugins(List<PluginConfig> pluginList) {
        plugins.addAll(pluginList);
    }

    /**
     * The counter rises once per calendar day that has a launch, not per elapsed day: launches on
     * day 1 and day 5 give a loginDay of 2.
     */
    public final void trackLoginDay() {
        long current = System.currentTimeMillis();
        long firstStart = StoreUtils.getLong(activity,"FIRST_START_TIME",0L);
        // Written only once; isNewUser measures its 24-hour window from this time.
        if(firstStart==0){
            //设置为新用户
            StoreUtils.putLong(activity,"FIRST_START_TIME",current);
        }

        long lastTime = StoreUtils.getLong(activity,"USER_LAST_LOGIN_TIME",0L);
        int loginDay = StoreUtils.getInt(activity,"USER_LOGIN_DAY",0);
        // A first launch has lastTime 0, which lies in 1970, so it always counts as a new day and
        // yields loginDay 1.
        if(!isSameDay(lastTime,current)){
            //天数增加
            loginDay++;
            StoreUtils.putInt(activity,"USER_LOGIN_DAY",loginDay);

            //重置分数据
            StoreUtils.putInt(activity,"INTERS_OLD_SHOW_NUM",0);

            // Per-day native click counters restart at zero each new day.
            StoreUtils.putInt(activity,"NATIVE_ACH_CLICK_NUM",0);
            StoreUtils.putInt(activity,"NATIVE_MCH_CLICK_NUM",0);
            StoreUtils.putInt(activity,"NATIVE_YCH_CLICK_NUM",0);
            StoreUtils.putInt(activity,"NATIVE_OCH_CLICK_NUM",0);
            // Only days 1 through 15 are reported.
            if(loginDay<16) {
                reportLoginDay(loginDay);
            }
        }
        //更新最新登录时间
        StoreUtils.putLong(activity,"USER_LAST_LOGIN_TIME",current);
        // The last-login time above is written on every call, even on the same day, so the next
        // comparison is against this launch.
        Log.i("user ========================================= active day:"+loginDay);
    }

    /**
     * The key spelling must match the one used in setReportMinVersion.
     */
    public final int getReportMinVersion(Context context) {
        return StoreUtils.getInt(context, "REPORT_MIN_VESION", 0);
    }

    /**
     * Hashes the first signing certificate and formats it as colon-separated uppercase hex, e.g.
     * bytes 0x0A and 0xFF give "0A:FF". Returns "" when there are no signatures or the lookup or
     * digest fails.
     */
    public final String getSignatureSha1(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            @SuppressLint("PackageManagerGetSignatures") PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if(signatures.length > 0) {
                Signature signature = signatures[0];
                // The digest algorithm name is kept as a Base64 literal and decoded at runtime.
                MessageDigest messageDigest = MessageDigest.getInstance(new String(Base64.decode("U0hB", 0)));
                messageDigest.update(signature.toByteArray());
                byte[] digest = messageDigest.digest();
                StringBuilder stringBuilder = new StringBuilder();

                for(int i = 0; i < digest.length; ++i) {
                    // Masking with 255 maps the signed byte to 0..255, so -1 prints as "ff" rather
                    // than "ffffffff".
                    String digestStr = Integer.toHexString(digest[i] & 255);
                    if(digestStr.length() < 2) {
                        // Pads single-digit values, so 0x0A prints as "0a" instead of "a".
                        stringBuilder.append(0);
                    }

                    stringBuilder.append(digestStr);
                    // Separators go only between bytes, never after the last.
                    if(i != digest.length - 1) {
                        stringBuilder.append(":");
                    }
                }

                return stringBuilder.toString().toUpperCase();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    public final String getUserChangeInfo(final Context context) {
        String storeUserChangeInfo = StoreUtils.getString(context, "USER_CHANGE_INFO");
        // Falls back to the same default that saveUserChangeInfo refuses to store.
        return TextUtils.isEmpty(storeUserChangeInfo) ? "2;2;2;2;2;2" : storeUserChangeInfo;
    }

    public String getAdNativeInterStyle() {
        return NativeAdManager.getInstance().getNativeInterStyle();
    }

    public String getBannerPos(){
        return BannerController.getInstance().getBannerPos();
    }

    /**
     * For "1;0", IntersVideo gives true and Reward false; other types, a value without ';' or
     * unparsable parts give false.
     */
    public boolean getClickCloseFlag(AdInstType type) {
        try{
            Log.d("click ================================== style:"+clickCloseStyle);
            if(!TextUtils.isEmpty(clickCloseStyle)&&clickCloseStyle.contains(";")){
                String[] arr = clickCloseStyle.split(";");
                if(type.equals(AdInstType.IntersVideo)){
                    //插屏
                    return Integer.parseInt(arr[0])!=0;
                }else if(type.equals(AdInstType.Reward)){
                    //激励
                    return Integer.parseInt(arr[1])!=0;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public String getCountryCode(Context context) {
        return StoreUtils.getString(context, "USER_REGION");
    }

    public Map<String, Object> getDefConfig() {
        // A new map is built on each call, so a caller may change it without affecting others.
        Map<String,Object> map = new HashMap<>();
        map.put("ad_user_change_control","2;2;2;2;2;2");
        map.put("time_intersshow_after_inters_newuser",10);
        map.put("time_intersshow_after_inters_olduser",10);
        map.put("num_intersshow_newuser",0);
        map.put("num_intersshow_olduser",0);
        map.put("event_report_level",5);

        map.put("ad_native_inters_style","3;1;1;0");

        return map;
    }

    public String getDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();

        // If one put throws, the later keys are skipped but the earlier ones are still returned.
        try {
            deviceInfo.put("availRuntimeMemory", BaseUtils.getAvailableMemory(activity));
            deviceInfo.put("systemRuntimeMemory", BaseUtils.getTotalRuntimeMemory(activity));
            deviceInfo.put("gameVersion", BaseUtils.getAppVersionName(activity));
            deviceInfo.put("gameCode", BaseUtils.getAppVersionCode(activity));
            // The gaid is read from storage rather than from the gaid field.
            deviceInfo.put("gaid", readGaid(activity));
            deviceInfo.put("country", countryCode);
            deviceInfo.put("gamePackage", activity.getPackageName());
            deviceInfo.put("gameSHA1", getSignatureSha1(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo.toString();
    }

    public String getGaid() {
        if(activity == null) {
            return "";
        } else {
            return StoreUtils.getString(activity,"USER_GAID");
        }
    }

    public int getImputeFlag(Context context) {
        return StoreUtils.getInt(context, "IMPUTE_INIT_FLAG", 0);
    }

    /**
     * Without an activity or a stored value, the current time is returned.
     */
    public long getLastLoginTime() {
        if(activity == null) {
            return System.currentTimeMillis();
        } else {
            return StoreUtils.getLong(activity,"USER_LAST_LOGIN_TIME", System.currentTimeMillis());
        }
    }

    public IEasyListener getListener() {
        return listener;
    }

    public int getLoginDay() {
        if(activity == null) {
            return 1;
        } else {
            // Defaults to 1 here, while trackLoginDay starts from 0 and writes 1 on a first
            // launch.
            return StoreUtils.getInt(activity,"USER_LOGIN_DAY",1);
        }
    }

    /**
     * Predicts the value trackLoginDay will store without writing anything: a stored 3 with a last
     * login yesterday gives 4. It takes a context, so it works before the activity field is set.
     */
    public int getLoginDayForInit(Context context) {
        int loginDay = StoreUtils.getInt(context, "USER_LOGIN_DAY", 0);
        long current = System.currentTimeMillis();
        long lastTime = StoreUtils.getLong(context, "USER_LAST_LOGIN_TIME", 0L);
        if(!isSameDay(lastTime,current)) {
            ++loginDay;
        }
        Log.i("init ad ========================================= active day:"+loginDay);
        return loginDay;
    }

    public Activity getMainActivity() {
        return activity;
    }

    public int getNativeDis() {
        return NativeAdManager.getInstance().getNativeDis();
    }

    public boolean getNativeEnable(String position) {
        // Inverted: true exactly when NativeAdManager reports that the ad can't be shown.
        return !NativeAdManager.getInstance().canShowAd(position);
    }

    public String getNetWorkType() {
        return BaseUtils.getNetWorkTypeName(activity);
    }

    public String getRewardMessage(String adType) {
        if(activity == null) {
            return "";
        } else {
            // A non-empty adType checks only that extra; otherwise push data takes precedence over
            // cross data.
            Intent intent = activity.getIntent();
            if(intent == null) {
                return "";
            } else if(!TextUtils.isEmpty(adType)) {
                return intent.hasExtra(adType)?intent.getStringExtra(adType):"";
            } else if(intent.hasExtra("REWARD_PUSH_DATA")) {
                return intent.getStringExtra("REWARD_PUSH_DATA");
            } else if(intent.hasExtra("REWARD_CROSS_DATA")) {
                return intent.getStringExtra("REWARD_CROSS_DATA");
            } else {
                return "";
            }
        }
    }

    public int getUnityAgeLimit(){
        return unityAgeLimit;
    }

    public void initSDK(Activity activity, IEasyListener listener) {
        // Lets the activity content extend behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);

        // Stored before anything else because every later step reads this.activity.
        this.activity = activity;
        this.listener = listener;

        // Only plugins already added through addPlugins receive this onCreate.
        onCreate(activity);
        //初始化国家地区和gaid
        loadStoredValues();

        // Updates the stored login day and last-login time before the plugins and ad managers
        // start.
        trackLoginDay();

        //初始化插件
        PluginLoader.getInstance().onActivityCreated(activity);

        //自动管理器
        AutoAdManager.getInstance().init(activity);
        //初始化广告
        AdManager.getInstance().initAds(activity);

        //请求云服务
        CloudManager.getInstance().requestConfig(jsonObject->{
            // Each config the request delivers goes through applyCloudConfig.
            applyCloudConfig(jsonObject);
        });

        Log.i("memory ====================================" +
                " all size:"+ BaseUtils.getAvailRuntimeMemory(activity)+"MB"+
                ", availible:"+ BaseUtils.getAvailableMemory(activity)+"GB");
    }

    /**
     * The version check runs first; the country check is skipped when the country or the list is
     * empty or when the list contains "all". It reads the fields, so loadStoredValues must have
     * run. With the default list, "de" returns false.
     */
    public boolean isCanReport(Context context) {
        if(BaseUtils.getAppVersionCode(context) < reportMinVersion) {
            Log.d("versionMin: " + reportMinVersion + " control: " + BaseUtils.getAppVersionCode(context));
            return false;
        } else if(!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(reportCountries) && !reportCountries.contains("all") && !reportCountries.contains(countryCode)) {
            Log.d("countryCode: " + countryCode + " control: " + reportCountries);
            return false;
        } else {
            return true;
        }
    }

    public boolean isCountryFlag(Context context) {
        return !TextUtils.isEmpty(getCountryCode(context));
    }

    public boolean isGaidFlag(Context context) {
        return !TextUtils.isEmpty(readGaid(context));
    }

    public boolean isNetworkConnected() {
        boolean networkConnected = BaseUtils.getIsNetworkAvailable(activity);
        Log.d("open ================================== isNetworkConnected:"+networkConnected);
        return networkConnected;
    }

    public boolean isNewUser() {
        long current = System.currentTimeMillis();
        // True within 86,400,000 ms, which is 24 hours, of the first start; with no stored first
        // start the default equals now, so the result is true.
        return current - StoreUtils.getLong(activity, "FIRST_START_TIME", current) < 86400000L;
    }

    public boolean isNewUserId(AdInstType adInstType) {
        // Parts 0-1 cover interstitial video, 2-3 reward and 4-5 native interstitial. The first
        // number of a pair is passed to checkUserLimit as its type. For IntersVideo, "1;3;2;2;2;2"
        // gives true while the stored count is below 3.
        String[] userArr = userChangeInfo.split(";");
        // Any count of parts other than six gives false; non-numeric parts make parseInt throw,
        // and that exception is not caught here.
        if(userArr.length == 6) {
            int num = 0;
            int limit = 0;
            String adType = adInstType.getAdInstType();
            switch(adInstType){
                case IntersVideo:
                    num = Integer.parseInt(userArr[0]);
                    limit = Integer.parseInt(userArr[1]);
                    break;
                case Reward:
                    num = Integer.parseInt(userArr[2]);
                    limit = Integer.parseInt(userArr[3]);
                    break;
                case NativeInters:
                    num = Integer.parseInt(userArr[4]);
                    limit = Integer.parseInt(userArr[5]);
                    break;
                default:
                    break;
            }

            // Other ad types leave num at 0 and so return false.
            return num > 0 && limit > 0 && checkUserLimit(adType, num, limit);
        } else {
            return false;
        }
    }

    public boolean isNoAd() {
        return noAd;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("sdk activity onActivityResult");
        for(PluginConfig config : plugins){
            // Configs whose plugin object is null are skipped; every forwarder below does the
            // same.
            if(config.getPlugin()==null)continue;
            config.getPlugin().onActivityResult(requestCode,resultCode,data);
        }
    }

    public void onBackPressed() {
        Log.d("sdk activity onBackPressed");
        for(PluginConfig config : plugins){
            if(config.getPlugin()==null)continue;
            config.getPlugin().onBackPressed();
        }
    }

    public void onCreate(Activity activity) {
        Log.d("sdk activity onCreate");
        for(PluginConfig config : plugins){
            if(config.getPlugin()==null)continue;
            config.getPlugin().onCreate(activity);
        }
    }

    public void onDestroy() {
        Log.d("sdk activity onDestroy");
        for(PluginConfig config : plugins){
            if(config.getPlugin()==null)continue;
            config.getPlugin().onDestroy();
        }
        // AdManager is told after the plugins.
        AdManager.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        Log.d("sdk activity onNewIntent");
        for(PluginConfig config : plugins){
            if(config.getPlugin()==null)continue;
            config.getPlugin().onNewIntent(intent);
        }
    }

    public void onPause() {
        Log.d("sdk activity onPause");
        for(PluginConfig config : plugins){
            if(config.getPlugin()==null)continue;
            config.getPlugin().onPause();
        }
        AdManager.getInstance().onPause();
        // Online time is added up on every pause.
        AutoAdManager.getInstance().accumulateOnlineTime();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("sdk activity onRequestPermissionsResult");
        for(PluginConfig config : plugins){
            if(config.getPlugin()==null)continue;
            config.getPlugin().onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    public void onRestart() {
        Log.d("sdk activity onRestart");
        for(PluginConfig config : plugins){
            if(config.getPlugin()==null)continue;
            config.getPlugin().onRestart();
        }
    }

    public void onResume() {
        Log.d("sdk activity onResume");
        for(PluginConfig config : plugins){
            if(config.getPlugin()==null)continue;
            config.getPlugin().onResume();
        }
        AdManager.getInstance().onResume();
    }

    public void onStart() {
        Log.d("sdk activity onStart");
        for(PluginConfig config : plugins){
            if(config.getPlugin()==null)continue;
            config.getPlugin().onStart();
        }
    }

    public void onStop() {
        Log.d("sdk activity onStop");
        for(PluginConfig config : plugins){
            if(config.getPlugin()==null)continue;
            config.getPlugin().onStop();
        }
    }

    public void openPhoneSetting(){
        Intent it = new Intent(Settings.ACTION_SETTINGS);
        // Needs a non-null activity, since the intent is started from it.
        activity.startActivity(it);
        Log.i("open ================================== openPhoneSetting");
    }

    public void openWifiSetting(){
        Intent it = new Intent(Settings.ACTION_WIFI_SETTINGS);
        activity.startActivity(it);
        Log.i("open ================================== openWifiSetting");
    }

    public void setCountryCode(Context context, String countryCode) {
        // Updates the field and storage together, so isCanReport sees the change now and
        // loadStoredValues restores it on the next launch.
        this.countryCode = countryCode;
        StoreUtils.putString(context, "USER_REGION", countryCode);
    }

    public void setGaid(Context context, String gaid) {
        this.gaid = gaid;
        StoreUtils.putString(context, "USER_GAID", gaid);
    }

    public void setNoAd(boolean noAd){
        this.noAd = noAd;
    }

    public final void saveUserChangeInfo(final Context context, final String userChangeInfo) {
        // Any value containing the default pattern is ignored, leaving the field and storage
        // unchanged.
        if(userChangeInfo.contains("2;2;2;2;2;2")) {
            return;
        }
        this.userChangeInfo = userChangeInfo;
        StoreUtils.putString(context, "USER_CHANGE_INFO", userChangeInfo);
    }

    public final String getReportCountries(Context context) {
        String countries = StoreUtils.getString(context, "REPORT_COUNTRIES");
        // Storage wins; the current field is only the fallback.
        return TextUtils.isEmpty(countries) ? reportCountries : countries;
    }

    public final void applyImpute(int rate){
        Log.i("impute ================================= value:"+rate);

        int imputeFlag = getImputeFlag(activity);
        // The decision is made once per install: flag 1 means started and 2 means skipped, and
        // both stop later draws.
        if(imputeFlag == 0 && !ImputeManager.getInstance().isInitialized()){
            // nextInt(100) gives 0..99 and impute starts when the draw is at least the rate: a
            // rate of 30 starts about 70% of the time, 0 always starts and 100 never does.
            int rand = new Random().nextInt(100);
            if(rand >= rate){
                //命中，初始化
                ImputeManager.getInstance().initDelayed(activity);
                StoreUtils.putInt(activity, "IMPUTE_INIT_FLAG", 1);
            } else {
                //未命中，不需要初始化
                StoreUtils.putInt(activity, "IMPUTE_INIT_FLAG", 2);
            }
        }
    }

    /**
     * Needs the activity field set; initSDK calls it right after storing the activity.
     */
    public final void loadStoredValues(){
        gaid = readGaid(activity);
        countryCode = getCountryCode(activity);
        reportCountries = getReportCountries(activity);
        reportMinVersion = getReportMinVersion(activity);
        userChangeInfo = getUserChangeInfo(activity);
    }

    public final void reportLoginDay(int loginDay) {
        try{
            JSONObject obj = new JSONObject();
            obj.put("login_day",loginDay);
            // The event name uses loginDay - 1, so day 1 is reported as "game_event_loginday0".
            ReportManager.getInstance().track(10,String.format("game_event_loginday%s",loginDay-1),obj);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public final String readGaid(Context context) {
        return StoreUtils.getString(context,"USER_GAID");
    }

    public final void setReportCountries(Context context, String reportCountries) {
        this.reportCountries = reportCountries;
        StoreUtils.putString(context, "REPORT_COUNTRIES", reportCountries);
    }

    public final void setReportMinVersion(Context context, int version) {
        reportMinVersion = version;
        // The key spelling must match the one used in getReportMinVersion.
        StoreUtils.putInt(context, "REPORT_MIN_VESION", version);
    }

    /**
     * Compares year and day of year in the default time zone, so 23:59 and 00:01 on the next day
     * count as different days.
     */
    public final boolean isSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(new Date(time1));
        calendar2.setTime(new Date(time2));
        boolean isSameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean isSameDay = calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
        return isSameYear && isSameDay;
    }

    /**
     * When type is 1, the limit is compared with the stored "<adType>_count". Otherwise it is
     * compared with the login day. In both cases the result is true only while the counter is
     * still below limit.
     */
    public final boolean checkUserLimit(String adType, int type, int limit) {
        Log.i("new user id ==================== adType:"+adType+" type:"+type+" vl:"+limit);
        if(type == 1) {
            // A missing count reads as 0, so any positive limit passes until a count is stored.
            if(limit > StoreUtils.getInt(activity, adType + "_count", 0)) {
                return true;
            }
        } else if(limit > getLoginDay()) {
            return true;
        }

        return false;
    }
}
