/*
 * Selects and shows interstitial ads drawn from two pools that AdManager supplies: interstitial
 * videos and native interstitials. A lazily created singleton seeds an idle queue with the videos.
 * startIdleLoad then has a two-thread scheduler poll that queue every 1.5 s and load one ad per
 * tick. When bidding is off, ticks are skipped while more than three videos are loading.
 * showInters gets an ad from selectBestAd, which uses highest revenue under bidding, a fixed
 * priority order, or an index-interleaved order. If no ad is ready, it falls back to HwebManager
 * or reports not-ready. parseConfig sets the counts and time gaps that isShowLimited enforces, and
 * it can start a repeating Handler task that calls showInters when the app is in the foreground
 * and an ad is loaded.
 */
package com.ey.sdk.base.ad.auto;

import android.os.Handler;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class InterstitialManager {

    /**
     * Created by the first getInstance call.
     */
    public static InterstitialManager instance = null;

    /**
     * Index i of this list and of nativeInters are visited together in hasLoadedAd, selectBestAd
     * and hasAnyLoaded.
     */
    public final List<BaseAdInstance> intersAds;
    public final List<BaseAdInstance> nativeInters;
    /**
     * Built once: all interstitial videos in order, followed by all native interstitials. It is
     * used only when priorityShow is set and AdManager.shouldUseNewInterVideo is true.
     */
    public final List<BaseAdInstance> priorityList;
    /**
     * Count of requests held back for new users. It is read from StoreUtils key NUM_INTERS_FLAG
     * and written back on every increment, so it persists across restarts; showCountOld is kept
     * only in memory.
     */
    public int numInterFlag;
    public int showCountOld = 0;
    public int showNumNewUser = 0;
    public int showNumOldUser = 0;
    /**
     * 0 means the after-show window is closed; onInterShown sets it to 1 and isShowLimited raises
     * it.
     */
    public int intervalCountNewUser = 0;
    public int intervalCountOldUser = 0;
    public int showNumAfterNewUser = 0;
    public int showNumAfterOldUser = 0;
    /**
     * Milliseconds. Config values in seconds are multiplied by 1000, so 15 becomes 15000.
     */
    public int timeShowAfterNewUser = 10000;
    public int timeShowAfterOldUser = 10000;
    public long lastInterTime = 0;
    public long lastRewardTime = 0;
    /**
     * Seconds between timed task shows; while it stays 0 no task is scheduled.
     */
    public int taskIntervalSeconds = 0;
    public boolean started = false;
    public Handler handler;
    public Runnable taskRunnable;
    public boolean priorityShow = false;

    public final ScheduledExecutorService scheduler;
    /**
     * Ads waiting to be loaded. loadNextIdle takes from the front; addIdleAd can add at either
     * end.
     */
    public final Deque<BaseAdInstance> idleQueue = new ArrayDeque<>();
    public BaseAdInstance currentAd;

    public InterstitialManager() {
        intersAds = AdManager.getInstance().getAds(AdInstType.IntersVideo);
        nativeInters = AdManager.getInstance().getAds(AdInstType.NativeInters);
        priorityList = new ArrayList<>(intersAds);
        priorityList.addAll(nativeInters);
        List<BaseAdInstance> reversedAds = new ArrayList<>(intersAds);
        Collections.reverse(reversedAds);
        // Reversing before adding makes the scheduler load the last video first. With intersAds
        // [A, B, C], the queue holds C, B, A and C is polled first. Native interstitials are not
        // seeded here.
        idleQueue.addAll(reversedAds);
        scheduler = Executors.newScheduledThreadPool(2);
        // Reads the main activity from SDKManager, so that activity must be set before the first
        // getInstance call.
        numInterFlag = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(), "NUM_INTERS_FLAG", 0);
        Log.d("inters init ==================== size:" + intersAds.size());
    }

    public static InterstitialManager getInstance() {
        // The lock is taken only while instance is null, and the check is repeated inside it so
        // that two racing callers do not both construct.
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager();
                }
            }
        }
        return instance;
    }

    public void parseConfig(JSONObject configJson, JSONObject configs) {
        try {
            // Each key is matched by substring against the chain in order, and the first match
            // wins. A key holding 15 for time_intersshow_after_inters_newuser sets 15000 ms.
            for (Iterator<String> it = configJson.keys(); it.hasNext(); ) {
                String key = it.next();
                if (key.contains("time_intersshow_after_inters_newuser")) {
                    timeShowAfterNewUser = configJson.optInt(key) * 1000;
                } else if (key.contains("time_intersshow_after_inters_olduser")) {
                    timeShowAfterOldUser = configJson.optInt(key) * 1000;
                } else if (key.contains("num_intersshow_newuser")) {
                    showNumNewUser = configJson.optInt(key);
                } else if (key.contains("num_intersshow_olduser")) {
                    showNumOldUser = configJson.optInt(key);
                } else if (key.contains("num_intersshow_after_inters_newuser")) {
                    showNumAfterNewUser = configJson.optInt(key);
                } else if (key.contains("num_intersshow_after_inters_olduser")) {
                    showNumAfterOldUser = configJson.optInt(key);
                } else if (key.contains("task_inters_interval_style")) {
                    setTaskInterval(configJson.optString(key));
                } else if (key.contains("inter_priority_show")) {
                    setPriorityShow(configJson.optBoolean(key));
                } else if (!key.contains("inter_time_active_interval")) {
                    continue;
                }
                configs.put(key, configJson.getString(key));
            }
            // Applied after the loop, so the day-based interval overrides the
            // time_intersshow_after_* values whatever order the JSON keys come in.
            if (configs.has("inter_time_active_interval")) {
                setInterShowInterval(configs.optString("inter_time_active_interval"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startIdleLoad() {
        // The started flag makes this a one-shot start. After release the scheduler is shut down,
        // so loading cannot start again.
        if (!started && !scheduler.isShutdown()) {
            started = true;
            Log.d("idle inters and native ============================== load start");
            NativeAdManager.getInstance().startLoadSchedule();
            if (AdManager.getInstance().isBiddingEnabled()) {
                // With bidding on there is no cap on concurrent loads. After 0.5 s, and then 1.5 s
                // after each tick finishes, one queued ad is loaded.
                scheduler.scheduleWithFixedDelay(() -> {
                    try {
                        if (idleQueue.isEmpty())
                            return;
                        loadNextIdle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 500L, 1500L, TimeUnit.MILLISECONDS);
            } else {
                scheduler.scheduleWithFixedDelay(() -> {
                    try {
                        // With bidding off, a tick is skipped while exceedLoadLimit reports more
                        // than three videos loading.
                        if (idleQueue.isEmpty() || exceedLoadLimit())
                            return;
                        loadNextIdle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 500L, 1500L, TimeUnit.MILLISECONDS);
            }
        }
    }

    public boolean isReady() {
        // The first call only starts loading and reports not ready.
        if (!started) {
            startIdleLoad();
            return false;
        } else if (HwebManager.getInstance().isWebShowing()) {
            return false;
        }
        // Also true with no ad loaded, as long as AutoAdManager is enabled or the web fallback can
        // show.
        return hasLoadedAd() || AutoAdManager.getInstance().isEnabled() || HwebManager.getInstance().canShow();
    }

    public boolean hasLoadedAd() {
        // The loop does not stop at the first ready ad, so every ad that needs a refresh is
        // rescheduled. Each gets a staggered delay of i*100+2000 ms; index 3, for example, waits
        // 2300 ms. The two branches differ only in which type is checked first, which does not
        // change the result.
        int size = Math.max(intersAds.size(), nativeInters.size());
        boolean hasLoaded = false;
        for (int i = 0; i < size; i++) {
            if (NativeAdManager.getInstance().isFirstShow()) {
                if (i < nativeInters.size()) {
                    BaseAdInstance nativeInter = nativeInters.get(i);
                    if (nativeInter.isReadyWithoutView()) {
                        hasLoaded = true;
                    } else if (nativeInter.needsRefresh()) {
                        nativeInter.scheduleShow(i * 100L + 2000L, true);
                    }
                }
                if (i < intersAds.size()) {
                    BaseAdInstance inter = intersAds.get(i);
                    if (!inter.isReadyWithoutView()) {
                        if (inter.needsRefresh()) {
                            inter.scheduleShow(i * 100L + 2000L, true);
                        }
                    } else {
                        hasLoaded = true;
                    }
                }
            } else {
                if (i < intersAds.size()) {
                    BaseAdInstance inter = intersAds.get(i);
                    if (inter.isReadyWithoutView()) {
                        hasLoaded = true;
                    } else if (inter.needsRefresh()) {
                        inter.scheduleShow(i * 100L + 2000L, true);
                    }
                }
                if (i < nativeInters.size()) {
                    BaseAdInstance nativeInter = nativeInters.get(i);
                    if (!nativeInter.isReadyWithoutView()) {
                        if (nativeInter.needsRefresh()) {
                            nativeInter.scheduleShow(i * 100L + 2000L, true);
                        }
                    } else {
                        hasLoaded = true;
                    }
                }
            }
        }
        return hasLoaded;
    }

    public BaseAdInstance selectBestAd() {
        boolean nativeFirstShow = NativeAdManager.getInstance().isFirstShow();
        Log.i("select ==================== =================== native first flag：" + nativeFirstShow + ", priority:" + priorityShow);
        // Under bidding the ready ad with the highest revenue wins. Videos must pass isReady,
        // while natives only need isReadyWithoutView. maxRevenue starts at -1, so any ready ad
        // with revenue of 0 or more qualifies.
        if (AdManager.getInstance().isBiddingEnabled()) {
            int maxSize = Math.max(intersAds.size(), nativeInters.size());
            double maxRevenue = -1;
            BaseAdInstance bestAd = null;
            for (int i = 0; i < maxSize; i++) {
                if (nativeFirstShow) {
                    if (i < nativeInters.size()) {
                        BaseAdInstance nativeInter = nativeInters.get(i);
                        Log.i("native bidding ad ==================== revenue:" + String.format("%.10f", nativeInter.getRevenue()) + ", posId:" + nativeInter.getPosId() + ", type:" + nativeInter.getAdInstType() + ", channel:" + nativeInter.getChannel());
                        // The strict greater-than keeps the first ad seen on a tie. When a native
                        // and a video at the same index both report 0.002, the native-first flag
                        // decides which one wins.
                        if (nativeInter.isReadyWithoutView() && nativeInter.getRevenue() > maxRevenue) {
                            maxRevenue = nativeInter.getRevenue();
                            bestAd = nativeInter;
                        }
                    }
                    if (i < intersAds.size()) {
                        BaseAdInstance inter = intersAds.get(i);
                        Log.i("inters bidding ad ==================== revenue:" + String.format("%.10f", inter.getRevenue()) + ", posId:" + inter.getPosId() + ", type:" + inter.getAdInstType() + ", channel:" + inter.getChannel());
                        if (inter.isReady() && inter.getRevenue() > maxRevenue) {
                            maxRevenue = inter.getRevenue();
                            bestAd = inter;
                        }
                    }
                } else {
                    if (i < intersAds.size()) {
                        BaseAdInstance inter = intersAds.get(i);
                        Log.i("inters bidding ad ==================== revenue:" + String.format("%.10f", inter.getRevenue()) + ", posId:" + inter.getPosId() + ", type:" + inter.getAdInstType() + ", channel:" + inter.getChannel());
                        if (inter.isReady() && inter.getRevenue() > maxRevenue) {
                            maxRevenue = inter.getRevenue();
                            bestAd = inter;
                        }
                    }
                    if (i < nativeInters.size()) {
                        BaseAdInstance nativeInter = nativeInters.get(i);
                        Log.i("native bidding ad ==================== revenue:" + String.format("%.10f", nativeInter.getRevenue()) + ", posId:" + nativeInter.getPosId() + ", type:" + nativeInter.getAdInstType() + ", channel:" + nativeInter.getChannel());
                        if (nativeInter.isReadyWithoutView() && nativeInter.getRevenue() > maxRevenue) {
                            maxRevenue = nativeInter.getRevenue();
                            bestAd = nativeInter;
                        }
                    }
                }
            }
            return bestAd;
        }
        // In priority mode the first ready ad in the fixed list is returned. If none is ready, the
        // result is null and the interleaved scan below is not tried.
        if (priorityShow && AdManager.getInstance().shouldUseNewInterVideo()) {
            for (int i = 0; i < priorityList.size(); i++) {
                BaseAdInstance ad = priorityList.get(i);
                if (ad.isReadyWithoutView()) {
                    Log.i("priority select ==================== index:" + i + ", posId:" + ad.getPosId() + ", type:" + ad.getAdInstType());
                    return ad;
                }
            }
            return null;
        }
        // Default mode checks index by index, taking one type first as the flag says, and returns
        // the first ready ad. With videos [V0, V1], natives [N0], the flag off and V0 not ready,
        // N0 is chosen before V1.
        int size = Math.max(intersAds.size(), nativeInters.size());
        for (int i = 0; i < size; i++) {
            if (nativeFirstShow) {
                if (i < nativeInters.size()) {
                    BaseAdInstance nativeInter = nativeInters.get(i);
                    if (nativeInter.isReadyWithoutView()) {
                        Log.i("native select ==================== index:" + i + ", posId:" + nativeInter.getPosId() + ", type:" + nativeInter.getAdInstType());
                        return nativeInter;
                    }
                }
                if (i < intersAds.size()) {
                    BaseAdInstance inter = intersAds.get(i);
                    if (inter.isReadyWithoutView()) {
                        Log.i("inter select ==================== index:" + i + ", posId:" + inter.getPosId() + ", type:" + inter.getAdInstType());
                        return inter;
                    }
                }
            } else {
                if (i < intersAds.size()) {
                    BaseAdInstance inter = intersAds.get(i);
                    if (inter.isReadyWithoutView()) {
                        Log.i("inter select ==================== index:" + i + ", posId:" + inter.getPosId() + ", type:" + inter.getAdInstType());
                        return inter;
                    }
                }
                if (i < nativeInters.size()) {
                    BaseAdInstance nativeInter = nativeInters.get(i);
                    if (nativeInter.isReadyWithoutView()) {
                        Log.i("native select ==================== index:" + i + ", posId:" + nativeInter.getPosId() + ", type:" + nativeInter.getAdInstType());
                        return nativeInter;
                    }
                }
            }
        }
        return null;
    }

    public void showInters(String scene) {
        if (!started) {
            startIdleLoad();
            return;
        }
        // AutoAdManager is told of every attempt before an ad is chosen, including attempts that
        // find nothing.
        AutoAdManager.getInstance().onTryShow();
        BaseAdInstance ad = selectBestAd();
        // Fallback order is a selected ad, then the web view, then a not-ready notice to
        // AdManager.
        if (ad != null) {
            ad.setScene(scene);
            ad.show();
        } else if (HwebManager.getInstance().canShow()) {
            HwebManager.getInstance().showWeb();
        } else {
            AdManager.getInstance().notifyNotReady(AdType.Inters);
        }
    }

    public void onInterShown() {
        Log.d("inters update ================================ show");
        if (showNumAfterNewUser > 0) {
            // Setting the count to 1 starts the after-inters window. isShowLimited then counts up
            // to showNumAfter* further requests.
            intervalCountNewUser = 1;
        }
        if (showNumAfterOldUser > 0) {
            intervalCountOldUser = 1;
        }
        // isShowLimited measures its time gap from this timestamp.
        lastInterTime = System.currentTimeMillis();
    }

    /**
     * Returns true while the show count and interval rules still hold the interstitial back.
     */
    public boolean isShowLimited() {
        Log.d("inters enable ================================ begin");
        long currentTime = System.currentTimeMillis();
        // New-user trace with showNumNewUser 2 and showNumAfterNewUser 2. The first two calls
        // return true and persist the flag as 1 and then 2. After a show, the count goes from 1 to
        // 2 to 3, holding back two calls, and the window closes at 3. After that, calls are held
        // back while less than timeShowAfterNewUser ms has passed since the last show. With
        // lastInterTime still 0 the difference is huge, so the time rule does not apply before the
        // first show.
        if (SDKManager.getInstance().isNewUser()) {
            Log.d("inters handler numInterFlag: " + numInterFlag + ";numIntersshowNewuser: " + showNumNewUser);
            if (numInterFlag < showNumNewUser) {
                incrementInterFlag();
                return true;
            } else {
                Log.d("inters intersIntervalNumNewUser: " + intervalCountNewUser + ";numShowAfterIntersNewUser: " + showNumAfterNewUser);
                if (showNumAfterNewUser > 0 && intervalCountNewUser > 0 && intervalCountNewUser <= showNumAfterNewUser) {
                    intervalCountNewUser += 1;
                    return true;
                } else {
                    Log.d("inters numInterFlag time: " + Math.abs(currentTime - lastInterTime) + ";timeIntersShowAfterNewUser: " + timeShowAfterNewUser);
                    if (timeShowAfterNewUser > 0 && Math.abs(currentTime - lastInterTime) < timeShowAfterNewUser) {
                        return true;
                    }
                }
            }
        } else {
            Log.d("inters intersShowNum: " + showCountOld + ";numIntersShowOldUser: " + showNumOldUser);
            // Old users follow the same three steps, but their initial count is in-memory
            // showCountOld rather than the persisted flag.
            if (showCountOld < showNumOldUser) {
                showCountOld += 1;
                return true;
            } else {
                Log.d("inters intersIntervalNumOldUser: " + intervalCountOldUser + ";numShowAfterIntersOldUser: " + showNumAfterOldUser);
                if (showNumAfterOldUser > 0 && intervalCountOldUser > 0 && intervalCountOldUser <= showNumAfterOldUser) {
                    intervalCountOldUser += 1;
                    return true;
                } else {
                    Log.d("inters numInterFlag time: " + Math.abs(currentTime - lastInterTime) + ";timeIntersShowAfterOldUser: " + timeShowAfterOldUser);
                    if (timeShowAfterOldUser > 0 && Math.abs(currentTime - lastInterTime) < timeShowAfterOldUser) {
                        return true;
                    }
                }
            }
        }
        // After a rewarded ad is marked, interstitials are held back for 10 s for both user types.
        if (lastRewardTime > 0) {
            Log.d("numVideoInterFlag time: " + Math.abs(currentTime - lastRewardTime) + ";timeIntersShowAfterReward: " + 10000);
            if (Math.abs(currentTime - lastRewardTime) < 10000) {
                return true;
            }
        }
        Log.d("inters enable ================================ true");
        return false;
    }

    public void restartTask() {
        // Reschedules only when a task was configured before (a handler exists) and none is
        // pending, for example after cancelTask.
        if (handler != null) {
            Log.d("setTaskIntersInterval ================================ restart");
            if (taskRunnable == null) {
                scheduleTaskInterval();
            }
        }
    }

    public void cancelTask() {
        if (handler != null) {
            Log.d("setTaskIntersInterval ================================ remove");
            if (handler != null && taskRunnable != null) {
                handler.removeCallbacks(taskRunnable);
                // Clearing the runnable is what lets restartTask schedule again.
                taskRunnable = null;
            }
        }
    }

    public void release() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            try {
                // Waits up to 1 s for running loads, then forces shutdown. If interrupted, it
                // forces shutdown and restores the thread's interrupt flag.
                if (!scheduler.awaitTermination(1L, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
        if (handler != null && taskRunnable != null) {
            // taskRunnable stays non-null here, so a later restartTask does not reschedule.
            handler.removeCallbacks(taskRunnable);
        }
    }

    public void addIdleAd(BaseAdInstance ad, boolean last) {
        // The queue is locked here and in loadNextIdle, where the scheduler thread polls it.
        synchronized (idleQueue) {
            if (!idleQueue.contains(ad)) {
                // With last the ad goes to the back, so it is reloaded last. Other ads go to the front
                // and are reloaded next.
                if (last)
                    idleQueue.addLast(ad);
                else
                    idleQueue.addFirst(ad);
            }
        }
    }

    public void markRewardTime() {
        lastRewardTime = System.currentTimeMillis();
    }

    /**
     * Format is enabled;seconds. For example, "1;60" shows an interstitial every 60 s. "0;60", any
     * other part count, or a parse error (which is caught) leaves the task unscheduled.
     */
    public final void setTaskInterval(String intervalData) {
        try {
            Log.d("setTaskIntersInterval ================================ " + intervalData);
            if (TextUtils.isEmpty(intervalData)) {
                return;
            }
            String[] parts = intervalData.split(";");
            if (parts.length == 2) {
                int enabled = Integer.parseInt(parts[0]);
                if (enabled == 0) {
                    return;
                }
                taskIntervalSeconds = Integer.parseInt(parts[1]);
                Log.d("setTaskIntersInterval ================================ time: " + taskIntervalSeconds);
                if (taskIntervalSeconds > 0) {
                    scheduleTaskInterval();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parts are separated by semicolons; each is day,seconds or start-end,seconds, and at least
     * one semicolon is required. With "1,30;2-5,20", login day 1 sets the new-user gap to 30000
     * ms, and login day 3 sets the old-user gap to 20000 ms. When several parts match, the later
     * one overwrites the earlier.
     */
    public final void setInterShowInterval(String showIntervalData) {
        try {
            double loginDay = SDKManager.getInstance().getLoginDay();
            Log.d("inters setInterShowInterval ================================ data:" + showIntervalData + ", loginDay:" + loginDay);
            if (TextUtils.isEmpty(showIntervalData) || !showIntervalData.contains(";")) {
                return;
            }
            String[] parts = showIntervalData.split(";");
            for (String part : parts) {
                if (part.contains("-")) {
                    String[] rangeSplit = part.split(",");
                    String dayRange = rangeSplit[0];
                    String[] rangeParts = dayRange.split("-");
                    int startDay = Integer.parseInt(rangeParts[0]);
                    int endDay = Integer.parseInt(rangeParts[1]);
                    if ((double) startDay <= loginDay && loginDay <= (double) endDay) {
                        int intervalTime = Integer.parseInt(part.split(",")[1]);
                        // Only login day 1 writes the new-user gap; every other matching day
                        // writes the old-user gap.
                        if (loginDay == 1.0) {
                            timeShowAfterNewUser = intervalTime * 1000;
                        } else {
                            timeShowAfterOldUser = intervalTime * 1000;
                        }
                        Log.d("inters setInterShowInterval ================================  time1:" + timeShowAfterNewUser + ", time2:" + timeShowAfterOldUser);
                    }
                } else if ((double) Integer.parseInt(part.split(",")[0]) == loginDay) {
                    int intervalTime = Integer.parseInt(part.split(",")[1]);
                    if (loginDay == 1.0) {
                        timeShowAfterNewUser = intervalTime * 1000;
                    } else {
                        timeShowAfterOldUser = intervalTime * 1000;
                    }
                    Log.d("inters setInterShowInterval ================================  time1:" + timeShowAfterNewUser + ", time2:" + timeShowAfterOldUser);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setPriorityShow(boolean value) {
        priorityShow = value;
        // The value is also stored under INTERS_PRIORITY_SHOW.
        StoreUtils.putBoolean(SDKManager.getInstance().getMainActivity(), "INTERS_PRIORITY_SHOW", value);
    }

    public final void scheduleTaskInterval() {
        try {
            Log.d("setTaskIntersInterval ================================ init");
            if (handler == null) {
                // Handler() with no looper binds to the looper of the thread that first schedules
                // the task.
                handler = new Handler();
            }
            // Removing the previous runnable first keeps at most one task pending.
            handler.removeCallbacks(taskRunnable);
            taskRunnable = this::runTask;
            handler.postDelayed(taskRunnable, taskIntervalSeconds * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void runTask() {
        // When the conditions fail, the task retries after another full interval. After a show
        // nothing is rescheduled here; the chain resumes only when scheduleTaskInterval runs
        // again, for example through setTaskInterval, or through cancelTask followed by
        // restartTask.
        if (canRunTask()) {
            showInters("task");
        } else {
            scheduleTaskInterval();
        }
    }

    public final void incrementInterFlag() {
        numInterFlag += 1;
        StoreUtils.putInt(SDKManager.getInstance().getMainActivity(), "NUM_INTERS_FLAG", numInterFlag);
    }

    /**
     * Unlike hasLoadedAd, this is a pure check with no refresh scheduling, and it stops at the
     * first ready ad.
     */
    public final boolean hasAnyLoaded() {
        int size = Math.max(intersAds.size(), nativeInters.size());
        for (int i = 0; i < size; i++) {
            if (i < nativeInters.size() && nativeInters.get(i).isReadyWithoutView()) {
                return true;
            }
            if (i < intersAds.size() && intersAds.get(i).isReadyWithoutView()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only interstitial videos are counted, and the limit is reached when the fourth loading ad is
     * found.
     */
    public final boolean exceedLoadLimit() {
        int loadingCount = 0;
        for (Iterator<BaseAdInstance> it = intersAds.iterator(); it.hasNext(); ) {
            BaseAdInstance ad = it.next();
            if (ad != null && ad.isLoading()) {
                loadingCount += 1;
                if (loadingCount > 3) {
                    Log.d("idle inters ============================== load limit");
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean canRunTask() {
        // Runs only while AppLifecycle reports the foreground, an ad is loaded, and
        // NativeAdManager reports no ad currently shown.
        return AppLifecycle.isForeground() && hasAnyLoaded() && !NativeAdManager.getInstance().hasAdShown();
    }

    public final void loadNextIdle() {
        Log.d("idle inters ============================== load size:" + idleQueue.size());
        // The unlocked emptiness check is a fast path. If the queue empties before the lock is
        // taken, pollFirst returns null and nothing loads.
        if (idleQueue.isEmpty()) {
            return;
        }
        synchronized (idleQueue) {
            currentAd = idleQueue.pollFirst();
        }
        // The polled ad leaves the queue and comes back only through addIdleAd.
        if (currentAd != null) {
            currentAd.load();
        }
    }
}
