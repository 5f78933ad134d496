/*
 * Chooses and shows rewarded ads, using interstitials as a fallback or as competitors, and keeps
 * reward slots loading in the background. The reward slot list comes from AdManager at
 * construction and seeds a queue. A fixed-delay scheduler, started by the first isRewardReady
 * call, drains that queue one slot every 3 seconds, and enqueueRewardAd puts slots back.
 * selectRewardAd picks a ready slot by list order, or with bidding by highest revenue measured
 * against the best interstitial. showRewardAd marks a picked interstitial as rewarded before
 * showing it. A persisted counter compared with the remote num_rewardshow_user value drives
 * isShowLimited.
 */
package com.ey.sdk.base.ad.auto;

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

public class RewardManager {
    /**
     * Persisted under NUM_REWARD_FLAG: read in the constructor and written on each
     * incrementRewardFlag call.
     */
    public int rewardFlagCount;
    /**
     * Remote threshold. It stays 0 unless parseRewardConfig finds a matching key, and while it is
     * 0 isShowLimited always returns false.
     */
    public int numRewardShowUser = 0;

    public static RewardManager instance = null;

    public static RewardManager getInstance() {
        if (instance == null) {
            synchronized (RewardManager.class) {
                if (instance == null) {
                    instance = new RewardManager();
                }
            }
        }
        return instance;
    }

    public BaseAdInstance currentAd;
    public boolean idleLoadScheduled = false;
    /**
     * Slots waiting for a background load. enqueueRewardAd and loadNextIdleReward change it only
     * while holding its own monitor.
     */
    public final Deque<BaseAdInstance> pendingRewardAds = new ArrayDeque<>();
    /**
     * Field initializers run before the constructor body, so AdManager must already hold the
     * reward slots when getInstance first builds this object.
     */
    public final List<BaseAdInstance> rewardAds = AdManager.getInstance().getAds(AdInstType.Reward);
    public final ScheduledExecutorService scheduler;

    public RewardManager() {
        pendingRewardAds.addAll(rewardAds);
        scheduler = Executors.newScheduledThreadPool(2);
        // Reads the counter with the main activity as context, so that activity must be set before
        // the first getInstance call.
        rewardFlagCount = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(), "NUM_REWARD_FLAG", 0);
        Log.d("reward control init ==================== size:" + rewardAds.size());
    }

    public void parseRewardConfig(JSONObject remoteConfigs, JSONObject config) {
        try {
            Iterator<String> r_keys = remoteConfigs.keys();
            while (r_keys.hasNext()) {
                String key = r_keys.next();
                // Any key containing num_rewardshow_user matches, and when several do, the last
                // one iterated wins. Its value is also copied into config as a string.
                if (key.contains("num_rewardshow_user")) {
                    numRewardShowUser = remoteConfigs.optInt(key);
                    config.put(key, remoteConfigs.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 选择激励广告
    public final BaseAdInstance selectRewardAd() {
        BaseAdInstance reward = null;
        boolean bidding = AdManager.getInstance().isBiddingEnabled();
        // Without bidding, the first ready slot in list order wins, and an interstitial is used
        // only when no reward slot is ready.
        if (!bidding) {
            for (int i = 0; i < rewardAds.size(); i++) {
                BaseAdInstance ad = rewardAds.get(i);
                if (ad.isReadyWithoutView()) {
                    Log.d("reward select ==================== index:" + i + ", posId:" + ad.getPosId());
                    reward = ad;
                    break;
                }
            }
            if (reward == null) {
                reward = InterstitialManager.getInstance().selectBestAd();
            }
        } else {
            // Starting below zero lets a ready slot whose revenue is 0 still be chosen.
            double rewardRevenue = -1d;
            for (int i = 0; i < rewardAds.size(); i++) {
                BaseAdInstance ad = rewardAds.get(i);
                Log.i("reward bidding ad ==================== revenue:" + String.format("%.10f", ad.getRevenue()) + ", posId:" + ad.getPosId() + ", type:" + ad.getAdInstType() + ", channel:" + ad.getChannel());
                if (ad.isReadyWithoutView() && ad.getRevenue() > rewardRevenue) {
                    rewardRevenue = ad.getRevenue();
                    reward = ad;
                }
            }
            BaseAdInstance interVal = InterstitialManager.getInstance().selectBestAd();
            // The interstitial wins only if its revenue is strictly higher: a reward at 0.02
            // against an interstitial at 0.02 keeps the reward.
            if (interVal != null && interVal.getRevenue() > rewardRevenue) {
                reward = interVal;
            }
        }
        return reward;
    }

    public boolean isShowLimited() {
        Log.d("reward enable ================================ begin");
        Log.d("reward handler " + "numRewardFlag: " + rewardFlagCount + ";" + "numRewardShowUser: " + numRewardShowUser);
        // While the counter is below the threshold, each call returns true and raises the
        // persisted counter. With a threshold of 3 and a counter of 0, the first three calls
        // return true and the fourth returns false.
        if (rewardFlagCount < numRewardShowUser) {
            incrementRewardFlag();
            return true;
        }
        Log.d("reward enable ================================ true");
        return false;
    }

    public boolean isRewardReady() {
        // The first readiness check also starts the background loader.
        if (!idleLoadScheduled) {
            startScheduler();
        }
        boolean reward = false;
        for (int i = 0; i < rewardAds.size(); i++) {
            BaseAdInstance ad = rewardAds.get(i);
            if (ad.isReadyWithoutView()) {
                reward = true;
            } else if (ad.needsRefresh()) {
                ad.scheduleShow(2000 + i * 100L, true);
            }
        }
        // A loaded interstitial also counts as ready, matching the fallback in selectRewardAd.
        return reward || InterstitialManager.getInstance().hasLoadedAd();
    }

    public final void loadNextIdleReward() {
        Log.d("idle reward ============================== load size:" + pendingRewardAds.size());
        if (pendingRewardAds.isEmpty()) return;
        synchronized (pendingRewardAds) {
            // currentAd keeps the last slot handed to load. If another thread emptied the queue
            // after the check above, pollFirst gives null and nothing loads.
            currentAd = pendingRewardAds.pollFirst();
        }
        if (currentAd != null) {
            currentAd.load();
        }
    }

    public void enqueueRewardAd(BaseAdInstance ad, boolean last) {
        // The check and the insert are locked together so that a slot is queued at most once.
        // loadNextIdleReward polls under the same lock.
        synchronized (pendingRewardAds) {
            if (!pendingRewardAds.contains(ad)) {
                if (last) {
                    pendingRewardAds.addLast(ad);
                } else {
                    pendingRewardAds.addFirst(ad);
                }
            }
        }
    }

    public void showRewardAd(final String scene) {
        BaseAdInstance reward = selectRewardAd();
        if (reward != null) {
            // A pick that is not a Reward slot is an interstitial standing in for one, so it is
            // marked as rewarded and onTryShow is reported.
            if (!reward.getAdInstType().equals(AdInstType.Reward)) {
                reward.setReward(true);
                Log.d("reward turn ==================== type:" + reward.getAdInstType() + ", posId:" + reward.getPosId());
                AutoAdManager.getInstance().onTryShow();
            }
            // When no slot is picked, nothing is shown and no callback is made.
            reward.setScene(scene);
            reward.show();
        }
    }

    public void shutdownScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            try {
                // 等待最多1秒，让已提交任务结束
                if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow(); // 强制取消
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    public void startScheduler() {
        // Starts at most once. After shutdownScheduler the executor stays shut down, so the loader
        // never starts again.
        if (idleLoadScheduled || scheduler.isShutdown()) return;
        idleLoadScheduled = true;
        // Each run starts 3000 ms after the previous one ends. The catch keeps the repeating task
        // alive, because an exception escaping a fixed-delay task cancels all of its later runs.
        scheduler.scheduleWithFixedDelay(() -> {
            try {
                if (pendingRewardAds.isEmpty()) return;
                loadNextIdleReward();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 3000, 3000, TimeUnit.MILLISECONDS);
    }

    public final void incrementRewardFlag() {
        // Saved at once, so the count survives a restart of the app.
        rewardFlagCount = rewardFlagCount + 1;
        StoreUtils.putInt(SDKManager.getInstance().getMainActivity(), "NUM_REWARD_FLAG", rewardFlagCount);
    }
}
