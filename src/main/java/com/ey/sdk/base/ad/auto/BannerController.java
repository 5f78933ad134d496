/*
 * Rotates a pool of banner and native-banner ad instances through two deques, driven by a shared
 * three-thread scheduler. Banners that are not ready wait in idleLoadQueue, and a fixed-delay load
 * loop loads them one at a time. Ready banners wait in idleShowQueue, and a show loop polls one
 * every three seconds and makes it the only visible container. Nothing shows until resumeLoading
 * runs, since suspended starts true. The show loop also skips while another ad is showing, the
 * controller is locked or the app is in the background.
 */
package com.ey.sdk.base.ad.auto;

import android.view.View;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BannerController {
    public static BannerController instance;
    /**
     * Holds the list AdManager returns for Banner, with the NativeBanner instances appended onto
     * that same list object. Index order sets the order of visibility updates and decides which
     * banner is banners.get(0) in setOtherAdShowing.
     */
    public final List<BaseAdInstance> banners;
    /**
     * Instances waiting for a load call. It is seeded with every banner at construction and
     * refilled by enqueueIdle, and adds and polls lock on the deque itself.
     */
    public final Deque<BaseAdInstance> idleLoadQueue;
    /**
     * Ready instances waiting for their turn on screen. Adds and polls lock on this deque.
     */
    public final Deque<BaseAdInstance> idleShowQueue;
    public String bannerPos;
    /**
     * Starts true, so the show loop displays nothing until resumeLoading clears it; suspend sets
     * it again.
     */
    public boolean suspended = true;
    /**
     * Holds the inverse of the flag passed to setOtherAdShowing; while true, isBlocked stops the
     * show loop.
     */
    public boolean otherAdShowing = false;
    /**
     * These two flags ensure each periodic task is registered at most once. Nothing here resets
     * them, so calls after suspend do not add more tasks.
     */
    public boolean loadScheduled = false;
    public boolean showScheduled = false;
    public final ScheduledExecutorService scheduler;
    public boolean locked = false;
    public int refreshTime = 10;

    public BannerController() {
        banners = AdManager.getInstance().getAds(AdInstType.Banner);
        banners.addAll(AdManager.getInstance().getAds(AdInstType.NativeBanner));
        // 双端队列（空闲+ready）
        idleLoadQueue = new ArrayDeque();
        idleLoadQueue.addAll(banners);
        idleShowQueue = new ArrayDeque();

        scheduler = Executors.newScheduledThreadPool(3);
        // Restores the position last stored by updateConfig under the same key.
        bannerPos = StoreUtils.getString(SDKManager.getInstance().getMainActivity(), "AD_BANNER_POS");
        Log.d("banner control init ==================== size:" + banners.size() + ", banner pos:" + bannerPos);
    }

    /**
     * Double-checked lazy singleton. The first caller builds the controller, which reads
     * AdManager's ads and the main activity at that moment.
     */
    public static BannerController getInstance() {
        if (instance == null) {
            synchronized (BannerController.class) {
                if (instance == null) {
                    instance = new BannerController();
                }
            }
        }
        return instance;
    }

    /**
     * Keys are matched by substring, so any key containing ad_banner_pos or banner_refresh_time is
     * applied and copied into changeAd as a string; other keys are skipped. An exception ends the
     * scan, and keys handled before it stay applied.
     */
    public void updateConfig(JSONObject jsonAd, JSONObject changeAd) {
        try {
            Iterator<String> keys = jsonAd.keys();
            String key;
            String val;
            while (keys.hasNext()) {
                key = keys.next();
                if (key.contains("ad_banner_pos")) {
                    bannerPos = jsonAd.optString(key);
                    StoreUtils.putString(SDKManager.getInstance().getMainActivity(), "AD_BANNER_POS", bannerPos);
                    val = jsonAd.getString(key);
                } else if (key.contains("banner_refresh_time")) {
                    // optInt gives 0 for a non-numeric value, e.g. "abc" sets refreshTime to 0,
                    // while "12" gives 12.
                    refreshTime = jsonAd.optInt(key);
                    Log.d("banner ==================== refresh time:" + refreshTime);
                    val = jsonAd.getString(key);
                } else {
                    continue;
                }
                changeAd.put(key, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips instances already queued and those already ready, so a ready banner never waits for a
     * load.
     */
    public void enqueueIdle(BaseAdInstance adInstance) {
        synchronized (idleLoadQueue) {
            if (!idleLoadQueue.contains(adInstance) && !adInstance.isReady()) {
                idleLoadQueue.addLast(adInstance);
                Log.d("idle banner ============================== size:" + idleLoadQueue.size() + ", posId:" + adInstance.getPosId() + ", flag:" + adInstance.isReady());
            }
        }
    }

    /**
     * Each non-target banner that needs refreshing goes to the show queue if ready, or to the load
     * queue otherwise. Every banner with a container is then made visible only if it is the
     * target, so a null target hides them all.
     */
    public final void updateVisibility(BaseAdInstance target) {
        try {
            for (int i = 0; i < banners.size(); i++) {
                BaseAdInstance b = banners.get(i);
                if (b != target && b.needsRefresh()) {
                    Log.d("idle banner max ======================================= type:" + b.getAdInstType() + ", posId:" + b.getPosId() + ", flag:" + b.isReady());
                    if (b.isReady()) {
                        enqueueShow(b);
                    } else {
                        enqueueIdle(b);
                    }
                }
                // 显示target，隐藏其他
                if (b.getContainer() != null) {
                    if (b == target) {
                        b.setVisibility(View.VISIBLE);
                    } else {
                        b.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The periodic loops keep running; the show loop skips its ticks while suspended.
     */
    public void suspend() {
        suspended = true;
        for (int i = 0; i < banners.size(); i++) {
            BaseAdInstance b = banners.get(i);
            // Suspending takes every banner off the screen and reloads it, but does not clear
            // either queue.
            b.hide();
            b.load();
        }
    }

    /**
     * Only the show loop checks this, so loading continues while banners are blocked.
     */
    public final boolean isBlocked() {
        return suspended ||
                otherAdShowing ||
                locked ||
                !AppLifecycle.isForeground();
    }

    public final void loadNextIdle() {
        // An unlocked check that avoids taking the lock when nothing is waiting.
        if (idleLoadQueue.isEmpty()) {
            return;
        }
        // The poll takes the lock that enqueueIdle holds. The null check covers a queue that
        // empties between the two calls.
        BaseAdInstance adInstance;
        synchronized (idleLoadQueue) {
            adInstance = idleLoadQueue.pollFirst();
        }
        if (adInstance != null) {
            Log.d("idle banner ============================== load posId:" + adInstance.getPosId());
            adInstance.load();
        }
    }

    /**
     * Waits up to one second for a running task and then cancels it. An interrupt during the wait
     * also cancels and restores the thread's interrupt flag.
     */
    public void shutdown() {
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

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    /**
     * 调度显示任务：每3秒检查一次
     */
    public final void scheduleShow() {
        if (showScheduled || scheduler.isShutdown()) {
            return;
        }
        showScheduled = true;

        // The first run comes after 500 ms, then 3000 ms after each run ends. A blocked or empty
        // tick does nothing and leaves the queue untouched.
        scheduler.scheduleWithFixedDelay(() -> {
            try {
                if (idleShowQueue.isEmpty() || isBlocked()) {
                    return;
                }
                BaseAdInstance adInstance;
                synchronized (idleShowQueue) {
                    adInstance = idleShowQueue.pollFirst();
                }
                if (adInstance != null) {
                    // 显示 & 隐藏
                    updateVisibility(adInstance);
                    // A banner that stopped being ready after it was queued still has its
                    // container made visible, but show is not called.
                    if (adInstance.isReady()) {
                        adInstance.show();
                    }
                    Log.i("idle banner show ======================================= type:" + adInstance.getAdInstType() + ", posId:" + adInstance.getPosId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500, 3000, TimeUnit.MILLISECONDS);
    }

    /**
     * 调度加载任务：每3秒检查一次
     */
    public void scheduleLoad() {
        if (loadScheduled || scheduler.isShutdown()) {
            return;
        }
        loadScheduled = true;

        scheduler.scheduleWithFixedDelay(() -> {
            try {
                if (idleLoadQueue.isEmpty()) {
                    return;
                }
                loadNextIdle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500, 3000, TimeUnit.MILLISECONDS);
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    /**
     * Clears suspension and starts the load loop. It queues for loading each banner that is not
     * ready but needs a refresh, and starts the show loop only if at least one banner is ready.
     * Ready banners are not put into idleShowQueue here.
     */
    public void resumeLoading(String entrance) {
        suspended = false;
        if (!loadScheduled) {
            scheduleLoad();
        }

        boolean hasReady = false;
        for (int i = 0; i < banners.size(); i++) {
            BaseAdInstance b = banners.get(i);
            if (b.isReady()) {
                hasReady = true;
            } else if (b.needsRefresh()) {
                enqueueIdle(b);
            }
        }

        if (hasReady && !showScheduled) {
            scheduleShow();
        }
    }

    public int getBannerCount() {
        return banners.size();
    }

    /**
     * Duplicates are ignored, and a new entry starts the show loop if it is not yet running.
     */
    public void enqueueShow(BaseAdInstance ad) {
        synchronized (idleShowQueue) {
            if (!idleShowQueue.contains(ad)) {
                idleShowQueue.addLast(ad);
                if (!showScheduled) {
                    scheduleShow();
                }
            }
        }
    }

    public String getBannerPos() {
        return bannerPos;
    }

    /**
     * RewardedAdLoader calls this with false when its ad shows and true when it closes. While
     * suspended, only the flag changes. With true and any count other than one banner, nothing is
     * redrawn until the next show tick. With one banner and true, that banner is shown at once.
     * With false, updateVisibility(null) hides every banner.
     */
    public void setOtherAdShowing(boolean bannersAllowed) {
        Log.d("idle banner other ==================== flag:" + bannersAllowed);
        otherAdShowing = !bannersAllowed;
        if (suspended) {
            return;
        }
        if (bannersAllowed && banners.size() != 1) {
            return;
        }
        updateVisibility((banners.size() == 1 && bannersAllowed) ? banners.get(0) : null);
    }
}
