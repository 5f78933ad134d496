package com.ey.sdk.base.ad.auto;

import android.text.TextUtils;
import android.view.View;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NativeAdManager {
    public String oldUserAdStyle = "0;0;0;0",nativeInterStyle ="3;1;1;0",achStyle = "0;0;0;0;0;0;0",mchStyle = "0;0;0;0;0;0;0",
            ychStyle = "0;0;0;0;0;0;0", ochStyle = "0;0;0;0",inOutStyle = "0;0",disStyle = "0;0";
    /**
     * The interval counters start at 100 rather than 0 so that, after launch, any interval setting
     * up to 100 is already met and the first qualifying scene passes the interval gate at once.
     */
    public int  intersOldShowNum,achStartNum,mchStartNum,ychStartNum,achClickNum,mchClickNum,
            ychClickNum,ochClickNum,achIntervalCount = 100,mchIntervalCount = 100,ychIntervalCount = 100,ochIntervalCount = 100,
            interOldFlagCount;
    public boolean  firstShow;
    public static NativeAdManager instance;
    public boolean paused = false;
    public final Deque<BaseAdInstance> adQueue = new ArrayDeque<>();
    public BaseAdInstance currentAd;
    public final ScheduledExecutorService scheduler;
    public final List<BaseAdInstance> nativeAds;
    public NativeAdManager() {
        this.nativeAds = AdManager.getInstance().getAds(AdInstType.NativeInters);

        List<BaseAdInstance> list = new ArrayList<>(nativeAds);
        Collections.reverse(list);
        // Copying and reversing before addAll means adQueue's head is the last element of
        // nativeAds, so loadNextAd (pollFirst) reloads the list's tail first and its head last.
        adQueue.addAll(list);

        // All scheduled work (load ticks and delayed show retries) runs on this pool, so adQueue,
        // currentAd and the counters can be touched from up to three threads besides the caller.
        scheduler = Executors.newScheduledThreadPool(3);

        // Start and click counters persist across launches; the interval counters and
        // interOldFlagCount are never stored and reset on each new instance.
        intersOldShowNum = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(),"INTERS_OLD_SHOW_NUM",0);
        firstShow = StoreUtils.getBoolean(SDKManager.getInstance().getMainActivity(),"NATIVE_FIRST_SHOW",false);

        achStartNum = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(),"NATIVE_ACH_START_NUM",0);
        mchStartNum = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(),"NATIVE_MCH_START_NUM",0);
        ychStartNum = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(),"NATIVE_YCH_START_NUM",0);

        achClickNum = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(),"NATIVE_ACH_CLICK_NUM",0);
        mchClickNum = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(),"NATIVE_MCH_CLICK_NUM",0);
        ychClickNum = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(),"NATIVE_YCH_CLICK_NUM",0);
        ochClickNum = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(),"NATIVE_OCH_CLICK_NUM",0);
        Log.d("native init ==================== size:" + nativeAds.size());
    }

    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are matched by substring, so a key that contains one of these names plus a prefix or
     * suffix still sets the field; the first matching branch wins. Only recognised keys are copied
     * into remoteConfig, and getString throws if the value is JSON null, which the catch swallows
     * and ends the loop early.
     */
    public void parseConfig(JSONObject data, JSONObject remoteConfig){
        try {
            // Process the received remote config data
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();
                if(key.contains("olduser_adx")){
                    oldUserAdStyle = data.optString(key);
                }else if(key.contains("ad_native_inters_style")){
                    nativeInterStyle = data.optString(key);
                }else if(key.contains("native_first_show")){
                    setFirstShow(data.optBoolean(key));
                }else if(key.contains("native_ach_style")){
                    achStyle = data.optString(key);
                }else if(key.contains("native_mch_style")){
                    mchStyle = data.optString(key);
                }else if(key.contains("native_ych_style")){
                    ychStyle = data.optString(key);
                }else if(key.contains("native_och_style")){
                    ochStyle = data.optString(key);
                }else if(key.contains("native_inout_style")){
                    inOutStyle = data.optString(key);
                }else if(key.contains("native_dis_style")){
                    disStyle = data.optString(key);
                }else{
                    continue;
                }
                remoteConfig.put(key,data.getString(key));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getNativeInterStyle() {
        return nativeInterStyle;
    }

    /**
     * Without bidding the first ready ad in nativeAds order wins. With bidding the highest revenue
     * ready ad wins; maxRevenue starts at -1 so an ad reporting zero revenue can still be chosen,
     * and ties keep the earlier ad. Returns null when none is ready.
     */
    public final BaseAdInstance selectAd() {
        boolean bidding = AdManager.getInstance().isBiddingEnabled();
        if (!bidding) {
            for (int i = 0; i<nativeAds.size(); i++) {
                BaseAdInstance ad =nativeAds.get(i);
                if (ad.isReadyWithoutView()) {
                    Log.d("native select ==================== index:" + i + ", posId:" + ad.getPosId());
                    return ad;
                }
            }
        }else {
            BaseAdInstance selectedAd = null;
            double maxRevenue = -1;
            for (int i = 0; i<nativeAds.size(); i++) {
                BaseAdInstance ad = nativeAds.get(i);
                Log.i("native bidding ad ==================== revenue:"+String.format("%.10f", ad.getRevenue())+", posId:"+ ad.getPosId() +", channel:"+ ad.getChannel());
                if (ad.isReadyWithoutView() && ad.getRevenue() > maxRevenue) {
                    maxRevenue = ad.getRevenue();
                    selectedAd = ad;
                }
            }
            return selectedAd;
        }
        return null;
    }

    public int getNativeDis(){
        return parseNativeDis();
    }

    /**
     * disStyle is "flag;distance". Anything but exactly two fields, a flag of 0, or a non-numeric
     * field yields 0; for example "1;40" yields 40 and "0;40" yields 0.
     */
    public final int parseNativeDis() {
        try {
            Log.d("native getNativeDis ================================ " + disStyle);
            if (TextUtils.isEmpty(disStyle)) return 0;
            String[] configArray = disStyle.split(";");
            if (configArray.length == 2) {
                int flag = Integer.parseInt(configArray[0]);
                if (flag == 0) return 0;
                int dis = Integer.parseInt(configArray[1]);
                Log.d("native getNativeDis ================================ dis: " + dis);
                return dis;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isFirstShow() {
        return firstShow;
    }

    /**
     * Only a five-field oldUserAdStyle carries a delay, in field 4; the default four-field form
     * always gives 0 here, and showAfterDelay then raises it to 300.
     */
    public final int getDelayTime(){
        try {
            if (TextUtils.isEmpty(oldUserAdStyle)) return 0;
            String[] configArray = oldUserAdStyle.split(";");
            if (configArray.length == 5) {
                return Integer.parseInt(configArray[4]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * oldUserAdStyle is "flag;day;skipCount;max[;delay]". With bidding on, the all-zero default is
     * overwritten in place with "1;1;0;99", so the change sticks for later calls and getDelayTime.
     * The check passes once login day reaches day, at least skipCount earlier calls have been
     * counted, and fewer than max shows were recorded. For example "1;2;3;5" on day 2 refuses
     * three calls, counting each, then allows until five shows are stored via
     * incrementIntersOldShowNum.
     */
    public final boolean isOldUserAdAllowed() {
        boolean flag = false;
        try {
            Log.d("native getOldUserAdFlag ================================ " + oldUserAdStyle);
            if (TextUtils.isEmpty(oldUserAdStyle)) return false;
            if(AdManager.getInstance().isBiddingEnabled()&&oldUserAdStyle.equals("0;0;0;0")){
                oldUserAdStyle = "1;1;0;99";
                Log.d("native getOldUserAdFlag ================================ bid:" + oldUserAdStyle);
            }
            String[] configArray = oldUserAdStyle.split(";");
            if (configArray.length == 4||configArray.length == 5) {
                int interOldFlag = Integer.parseInt(configArray[0]);
                int interOldDay = Integer.parseInt(configArray[1]);
                int numInterOldFlag = Integer.parseInt(configArray[2]);
                int interOldMax = Integer.parseInt(configArray[3]);
                double passDays = SDKManager.getInstance().getLoginDay();
                Log.d("native getOldUserAdFlag ================================ oldDay: " + interOldDay + ", passDay: " + passDays + ", numInterOldFlag: " + interOldFlagCount +", intersOldShowNum: "+intersOldShowNum);
                if (interOldFlag == 1 && passDays >= interOldDay && interOldFlagCount >= numInterOldFlag && intersOldShowNum < interOldMax) {
                    flag = true;
                } else if (interOldFlag == 1 && passDays >= interOldDay) {
                    // The skip counter only grows while the day rule already holds, and stops at
                    // skipCount so it cannot run past the threshold.
                    if (interOldFlagCount < numInterOldFlag) {
                        interOldFlagCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("native getOldUserAdFlag ================================ flag:" + flag);
        return flag;
    }

    /**
     * Besides answering, this has a side effect: every ad that is not ready but reports
     * needsRefresh is rescheduled, staggered by 100 ms per index from 2000 ms (index 3 gets 2300
     * ms) so refreshes do not all fire together.
     */
    public final boolean checkAdsReady() {
        boolean hasReady = false;
        for (int i = 0; i < nativeAds.size(); i++) {
            BaseAdInstance ad =nativeAds.get(i);
            if (ad.isReadyWithoutView()) {
                hasReady = true;
            } else if (ad.needsRefresh()) {
                ad.scheduleShow(2000L+i*100L, true);
            }
        }
        return hasReady;
    }

    /**
     * An ad counts as shown while it still holds a container; this check does not test visibility.
     */
    public boolean hasAdShown() {
        for (BaseAdInstance ad : nativeAds) {
            if (ad != null && ad.getContainer() != null) {
                Log.d("native ============================== have show");
                return true;
            }
        }
        return false;
    }

    /**
     * inOutStyle is "flag;day". It limits when the flag is 0 or when day is positive and the login
     * day is still below it; an empty value limits, while a malformed value does not. With bidding
     * on, "0;0" is rewritten in place to "1;1".
     */
    public boolean isInOutLimit(){
        boolean limit = false;
        try {
            Log.d("native isInOutLimit ================================ " + inOutStyle);
            if (TextUtils.isEmpty(inOutStyle)) return true;
            if(AdManager.getInstance().isBiddingEnabled()&&inOutStyle.equals("0;0")){
                inOutStyle = "1;1";
                Log.d("native isInOutLimit ================================ bid:" + inOutStyle);
            }
            String[] configArray = inOutStyle.split(";");
            if (configArray.length == 2) {
                int interOutFlag = Integer.parseInt(configArray[0]);
                int outDay = Integer.parseInt(configArray[1]);
                double passDays = SDKManager.getInstance().getLoginDay();
                Log.d("native isInOutLimit ================================ outDay: " + outDay + ", passDay: " + passDays);
                if (interOutFlag == 0 || (outDay > 0 && passDays < outDay)){
                    limit = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("native isInOutLimit ================================ limit:" + limit);
        return limit;
    }

    public boolean canShowNativeNow(){
        return checkAdsReady() && !hasAdShown();
    }

    public boolean isNativeReady(){
        if(HwebManager.getInstance().isWebShowing()){
            return false;
        }
        // While a web view is showing this is always false; otherwise automatic ads being enabled
        // counts as ready even with no ad loaded, and checkAdsReady may still schedule refreshes
        // as a side effect.
        return checkAdsReady() || AutoAdManager.getInstance().isEnabled();
    }

    /**
     * Each ad is reloaded at most once per enqueue; it only returns to the queue through
     * enqueueAd.
     */
    public final void loadNextAd() {
        Log.d("idle native ============================== load size:"+adQueue.size());
        if (adQueue.isEmpty()) {
            return;
        }
        // pollFirst takes the adQueue lock that enqueueAd holds, so it cannot race with an
        // enqueue from another thread.
        synchronized (adQueue) {
            currentAd = adQueue.pollFirst();
        }
        if (currentAd != null) {
            currentAd.load();
        }
    }

    public void shutdownExecutor() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // Only Unity apps bring back ads that still hold a container after resume.
        if(BaseUtils.isUnityApp() && hasAdShown()){
            showBackAds();
        }
    }

    public final void showBackAds() {
            for (BaseAdInstance ad : nativeAds) {
                if (ad != null && ad.getContainer() != null) {
                    Log.d("native ============================== back show");
                    ad.setVisibility(View.VISIBLE);
                }
            }
    }

    /**
     * Each call adds another repeating one-second task; calling it twice doubles the load rate.
     * With bidding, ads are reloaded every tick regardless of whether the previous one finished;
     * otherwise a tick is skipped while currentAd is still loading.
     */
    public void startLoadSchedule() {
        if (scheduler.isShutdown()) return;
        if (AdManager.getInstance().isBiddingEnabled()) {
            scheduler.scheduleWithFixedDelay(() -> {
                try {
                    if (adQueue.isEmpty()) return;
                    loadNextAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 1000, 1000, TimeUnit.MILLISECONDS);
        } else {
            scheduler.scheduleWithFixedDelay(() -> {
                try {
                    if (adQueue.isEmpty() || (currentAd != null && currentAd.isLoading())) {
                        return;
                    }
                    loadNextAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public boolean canShowAd(String scene){
        return checkShowRule(scene);
    }

    /**
     * While paused, this retries every second until resumed or the scheduler is shut down. The
     * order matters: readiness and the old-user rule are checked before selection, and
     * isOldUserAdAllowed may advance its skip counter even when no ad is then selected.
     */
    public void showAfterDelay(String scene) {
        if (scheduler.isShutdown()) return;
        if (paused) {
            scheduler.schedule(() -> showAfterDelay(scene), 1000, TimeUnit.MILLISECONDS);
            return;
        }
        if (!checkAdsReady() || !isOldUserAdAllowed()) {
            return;
        }
        BaseAdInstance ad = selectAd();
        if(ad!=null){
            ad.setOldNative(true);
            ad.setScene(scene);
            // The delay is never below 300 ms, even when the config gives 0.
            int delay = Math.max(getDelayTime(), 300);
            Log.d("native delay ================================ time :" + delay);
            ad.showDelayed(delay);
        }
    }

    public void show(String scene){
        AutoAdManager.getInstance().onTryShow();
        BaseAdInstance ad = selectAd();
        if(ad!=null){
            ad.setScene(scene);
            ad.show();
        }else {
            AdManager.getInstance().notifyNotReady(AdType.Native);
        }
    }

    public void incrementIntersOldShowNum(){
        intersOldShowNum++;
        StoreUtils.putInt(SDKManager.getInstance().getMainActivity(),"INTERS_OLD_SHOW_NUM",intersOldShowNum);
    }

    /**
     * The ach, mch and ych scenes share one seven-field layout:
     * "flag;rate;startNum;interval;maxClick;startDay;runDays". Gates run in order: flag, click
     * cap, start day (at least 1), run window, skipped starts, interval, then a rate percent roll
     * against 0..99. Failed later gates never advance earlier counters. A scene that contains none
     * of those names falls to the och rule. Any parse error returns false.
     */
    public final boolean checkShowRule(String scene) {
        try {
            if (TextUtils.isEmpty(scene)) return false;
            if(scene.contains("ach")){
                Log.d("ach ================================ "+achStyle);
                if (TextUtils.isEmpty(achStyle)) return false;
                String[] configArray = achStyle.split(";");
                if (configArray.length != 7) return false;
                // 拦截开关
                int flag = Integer.parseInt(configArray[0]);
                if (flag == 0) return false;

                // 最大点击数
                int maxClick = Integer.parseInt(configArray[4]);
                Log.d("ach ================================ max click:"+maxClick +", pass click:" +achClickNum);
                if(maxClick > 0 && achClickNum >= maxClick) return false;

                // 开始天
                int startDay = Integer.parseInt(configArray[5]);
                startDay = Math.max(startDay, 1);
                double passDays = SDKManager.getInstance().getLoginDay();
                Log.d("ach ================================ start day:" + startDay +", login day:" + passDays);
                if(passDays < startDay){
                    return false;
                }
                // 持续天
                int endDay = Integer.parseInt(configArray[6]);
                Log.d("ach ================================ run day:" + endDay +", login day:" + passDays);
                // The window is half-open: with startDay 2 and runDays 3, login days 2 up to just
                // below 5 pass.
                if(endDay > 0 && passDays >= startDay + endDay ){
                    return false;
                }

                // 开始次数
                int startNum = Integer.parseInt(configArray[2]);
                Log.d("ach ================================ start num:" + startNum + ", pass start num:" + achStartNum);
                // The first startNum qualifying scenes are refused, and this count is stored so it
                // survives restarts; once reached, it stays reached.
                if(achStartNum < startNum){
                    achStartNum++;
                    StoreUtils.putInt(SDKManager.getInstance().getMainActivity(),"NATIVE_ACH_START_NUM",achStartNum);
                    return false;
                }

                // 间隔次数
                int intervalNum = Integer.parseInt(configArray[3]);
                Log.d("ach ================================ interval num:" + intervalNum + ", pass interval num:" + achIntervalCount);
                if(achIntervalCount < intervalNum){
                    achIntervalCount++;
                    return false;
                }

                // 加载概率
                int rate = Integer.parseInt(configArray[1]);
                int randomValue = new Random().nextInt(100);
                Log.d("ach ================================ rate:" + rate + ", rd:"+ randomValue);
                // A rate of 100 always passes and 0 never does; a miss leaves the interval counter
                // unchanged, so the next call rolls again.
                if (randomValue < rate) {
                    achClickNum++;
                    achIntervalCount = 0;
                    StoreUtils.putInt(SDKManager.getInstance().getMainActivity(),"NATIVE_ACH_CLICK_NUM",achClickNum);
                    return true;
                }

            } else if (scene.contains("mch")) {
                Log.d("mch ================================ "+mchStyle);
                if (TextUtils.isEmpty(mchStyle)) return false;
                String[] configArray = mchStyle.split(";");
                if (configArray.length != 7) return false;
                // 拦截开关
                int flag = Integer.parseInt(configArray[0]);
                if (flag == 0) return false;

                // 最大点击数
                int maxClick = Integer.parseInt(configArray[4]);
                Log.d("mch ================================ max click:"+maxClick +", pass click:" +mchClickNum);
                if(maxClick > 0 && mchClickNum >= maxClick) return false;

                // 开始天
                int startDay = Integer.parseInt(configArray[5]);
                startDay = Math.max(startDay, 1);
                double passDays = SDKManager.getInstance().getLoginDay();
                Log.d("mch ================================ start day:" + startDay +", login day:" + passDays);
                if(passDays < startDay){
                    return false;
                }
                // 持续天
                int endDay = Integer.parseInt(configArray[6]);
                Log.d("mch ================================ run day:" + endDay +", login day:" + passDays);
                if(endDay > 0 && passDays >= startDay + endDay ){
                    return false;
                }

                // 开始次数
                int startNum = Integer.parseInt(configArray[2]);
                Log.d("mch ================================ start num:" + startNum + ", pass start num:" + mchStartNum);
                if(mchStartNum < startNum){
                    mchStartNum++;
                    StoreUtils.putInt(SDKManager.getInstance().getMainActivity(),"NATIVE_MCH_START_NUM",mchStartNum);
                    return false;
                }

                // 间隔次数
                int intervalNum = Integer.parseInt(configArray[3]);
                Log.d("mch ================================ interval num:" + intervalNum + ", pass interval num:" + mchIntervalCount);
                if(mchIntervalCount < intervalNum){
                    mchIntervalCount++;
                    return false;
                }

                // 加载概率
                int rate = Integer.parseInt(configArray[1]);
                int randomValue = new Random().nextInt(100);
                Log.d("mch ================================ rate:" + rate + ", rd:"+ randomValue);
                if (randomValue < rate) {
                    mchClickNum++;
                    mchIntervalCount = 0;
                    StoreUtils.putInt(SDKManager.getInstance().getMainActivity(),"NATIVE_MCH_CLICK_NUM",mchClickNum);
                    return true;
                }

            } else if (scene.contains("ych")) {
                Log.d("ych ================================ "+ychStyle);
                if (TextUtils.isEmpty(ychStyle)) return false;
                String[] configArray = ychStyle.split(";");
                if (configArray.length != 7) return false;
                // 拦截开关
                int flag = Integer.parseInt(configArray[0]);
                if (flag == 0) return false;

                // 最大点击数
                int maxClick = Integer.parseInt(configArray[4]);
                Log.d("ych ================================ max click:"+maxClick +", pass click:" +ychClickNum);
                if(maxClick > 0 && ychClickNum >= maxClick) return false;

                // 开始天
                int startDay = Integer.parseInt(configArray[5]);
                startDay = Math.max(startDay, 1);
                double passDays = SDKManager.getInstance().getLoginDay();
                Log.d("ych ================================ start day:" + startDay +", login day:" + passDays);
                if(passDays < startDay){
                    return false;
                }
                // 持续天
                int endDay = Integer.parseInt(configArray[6]);
                Log.d("ych ================================ run day:" + endDay +", login day:" + passDays);
                if(endDay > 0 && passDays >= startDay + endDay ){
                    return false;
                }

                // 开始次数
                int startNum = Integer.parseInt(configArray[2]);
                Log.d("ych ================================ start num:" + startNum + ", pass start num:" + ychStartNum);
                if(ychStartNum < startNum){
                    ychStartNum++;
                    StoreUtils.putInt(SDKManager.getInstance().getMainActivity(),"NATIVE_YCH_START_NUM",ychStartNum);
                    return false;
                }

                // 间隔次数
                int intervalNum = Integer.parseInt(configArray[3]);
                Log.d("ych ================================ interval num:" + intervalNum + ", pass interval num:" + ychIntervalCount);
                if(ychIntervalCount < intervalNum){
                    ychIntervalCount++;
                    return false;
                }

                // 加载概率
                int rate = Integer.parseInt(configArray[1]);
                int randomValue = new Random().nextInt(100);
                Log.d("ych ================================ rate:" + rate + ", rd:"+ randomValue);
                if (randomValue < rate) {
                    ychClickNum++;
                    ychIntervalCount = 0;
                    StoreUtils.putInt(SDKManager.getInstance().getMainActivity(),"NATIVE_YCH_CLICK_NUM",ychClickNum);
                    return true;
                }

            } else {
                Log.d("och ================================ " + ochStyle);
                if (TextUtils.isEmpty(ochStyle)) return false;
                String[] configArray = ochStyle.split(";");
                // och uses "flag;rate;interval;max". Here the roll uses <=, so a rate of 0 still
                // passes one time in 100. Only calls that pass the roll and the cap move the
                // interval counter; max 0 means no cap.
                if (configArray.length != 4) return false;
                int takeFlag = Integer.parseInt(configArray[0]);
                if (takeFlag == 0) return false;
                int loadRate = Integer.parseInt(configArray[1]);
                int randomValue = new Random().nextInt(100);
                int inrShow = Integer.parseInt(configArray[2]);
                int litMax = Integer.parseInt(configArray[3]);
                Log.d("och ================================ rate:" + loadRate + ", random:" + randomValue +", inrShow:"+inrShow+", litMax:"+litMax);
                Log.d("och ================================ nativeOchInterval:" + ochIntervalCount + ", nativeOchClickNum:" + ochClickNum);
                if (randomValue <= loadRate && (litMax == 0 || ochClickNum < litMax)) {
                    // With interval 2, two passing calls are refused and the third shows, after
                    // which the counter resets.
                    if (ochIntervalCount >= inrShow) {
                        ochIntervalCount = 0;
                        ochClickNum++;
                        StoreUtils.putInt(SDKManager.getInstance().getMainActivity(),"NATIVE_OCH_CLICK_NUM",ochClickNum);
                        return true;
                    }
                    ochIntervalCount++;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public final void setFirstShow(boolean showing) {
        firstShow = showing;
        StoreUtils.putBoolean(SDKManager.getInstance().getMainActivity(),"NATIVE_FIRST_SHOW",firstShow);
    }

    /**
     * Ads still holding a container and ads already queued are skipped. last puts the ad at
     * the back; otherwise it goes to the front and is reloaded on the next tick.
     */
    public void enqueueAd(BaseAdInstance ad,boolean last) {
        synchronized (adQueue) {
            if (!adQueue.contains(ad) && ad.getContainer()==null) {
                if(last) adQueue.addLast(ad);
                else adQueue.addFirst(ad);
            }
        }
    }
}
