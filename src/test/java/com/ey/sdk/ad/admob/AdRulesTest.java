package com.ey.sdk.ad.admob;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.SdkTestSupport;
import com.ey.sdk.base.ad.auto.AdManager;
import com.ey.sdk.base.ad.auto.AutoAdManager;
import com.ey.sdk.base.ad.auto.BaseAdInstance;
import com.ey.sdk.base.ad.auto.InterstitialManager;
import com.ey.sdk.base.ad.auto.RewardManager;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;
import com.pelrinor.spaceRacing.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.ey.sdk.SdkTestSupport.waitFor;
import static com.ey.sdk.ad.admob.AdJobsTest.ad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the ad jobs rest on: cloud-driven limits and styles, auto ad selection from the ad
 * params, the loaders' retry and reload, and the choice of ad to show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Waits up to 12 s for both flags and all three ad types, so each test starts with every ad
     * loaded.
     */
    private static GameActivity startGameWithAllAdsReady() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(waitFor(() -> HelperInterface.getIntersFlag() && HelperInterface.getVideoFlag()
                && first(AdInstType.IntersVideo).isReady() && first(AdInstType.NativeInters).isReady()
                && first(AdInstType.Reward).isReady(), 12000));
        return game;
    }

    /**
     * The first instance in list order. In auto mode that order is the tier order.
     */
    private static BaseAdInstance first(AdInstType type) {
        return (BaseAdInstance) AdManager.getInstance().getAds(type).get(0);
    }

    @Test
    public void cloudConfigLimitsIntersAndRewardAndStylesNative() throws Exception {
        GameActivity game = startGameWithAllAdsReady();
        List<String> lines = game.scriptLines;
        // With counts of 1, the first interstitial and the first video are both held back. Each
        // still answers with a close line and no show.
        SDKManager.getInstance().applyCloudConfig(new JSONObject(
                "{\"num_intersshow_newuser\":1,\"num_rewardshow_user\":1,\"ad_native_inters_style\":\"5;0;1;0\"}"));

        HelperInterface.showInters("first");
        HelperInterface.showVideo("first");
        // Gives a held-back show time to run anyway. The list must then hold only the two close
        // lines, with nothing else since startup.
        SdkTestSupport.idle(300);
        assertEquals(List.of(ad("onAdClose", "inters"), ad("onAdClose", "reward")), lines);

        HelperInterface.showNativeAd("pause");
        assertTrue(waitFor(() -> game.findViewById(R.id.native_dis_time) != null, 2000));
        TextView countdown = game.findViewById(R.id.native_dis_time);
        assertEquals("5", countdown.getText().toString());
        View close = game.findViewById(R.id.native_ad_close);
        // With this style the close button is 20 dp wide, rounded to whole pixels, e.g. 30 px at
        // density 1.5.
        assertEquals(Math.round(20 * game.getResources().getDisplayMetrics().density), close.getLayoutParams().width);
    }

    @Test
    public void autoModeSelectsIntersTiersFromTheLocalData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the game starts, so the selection at startup reads it.
        StoreUtils.putString(app, "AUTO_USER_CHANGE", "1;1;0;0;0;0");
        AdManager.getInstance().config.put("ad_auto_open", true)
                .put("ad_local_downup", "1;1")
                .put("ad_local_data", "{\"data_inter\":[{\"ecpm\":\"0-5\",\"posid\":\"inters-tier-1\"},"
                        + "{\"ecpm\":\"5-10\",\"posid\":\"inters-tier-2\"},{\"ecpm\":\"10-99\",\"posid\":\"inters-tier-3\"}],"
                        + "\"data_native\":[{\"ecpm\":\"0-99\",\"posid\":\"native-tier-1\"}]}");
        // The config above must be in place before this call, because tiers are selected while the
        // game starts.
        GameActivity game = startGameWithAllAdsReady();

        List<String> inters = new ArrayList<>();
        for (Object ad : AdManager.getInstance().getAds(AdInstType.IntersVideo)) inters.add(((BaseAdInstance) ad).getPosId());
        // With these inputs the selection yields two ids, tier 2 before tier 1.
        assertEquals(List.of("inters-tier-2", "inters-tier-1"), inters);
        assertEquals("native-tier-1", first(AdInstType.NativeInters).getPosId());
        // Exactly one selection ran during startup.
        assertEquals(1, StoreUtils.getInt(game, "AD_SELECT_COUNT", 0));

        HelperInterface.showInters("auto");
        assertTrue(waitFor(() -> game.scriptLines.contains(ad("onAdClose", "inters")), 4000));
        assertTrue(StoreUtils.getInt(game, "AUTO_SHOW_COUNT", 0) >= 1);

        // A move past the last tier stops at the last tier.
        assertEquals(List.of("inters-tier-3", "inters-tier-2"), AutoAdManager.getInstance().selectPosIds(1f, 5, "data_inter"));
    }

    @Test
    public void failedLoadsRetryWithGrowingDelaysUntilTheSixth() throws Exception {
        startGameWithAllAdsReady();
        BaseAdInstance inters = first(AdInstType.IntersVideo);
        // Cleared so any re-add seen below can only come from the retry.
        InterstitialManager.getInstance().idleQueue.clear();
        inters.ad.targetListener.onAdFailed("no fill");
        assertEquals(1, inters.failCount);
        assertFalse(waitFor(() -> InterstitialManager.getInstance().idleQueue.contains(inters), 1500));
        // Not back in the queue within 1.5 s but back within 3 s, so the first retry waits between
        // 1.5 and 3 s.
        assertTrue(waitFor(() -> InterstitialManager.getInstance().idleQueue.contains(inters), 1500));

        InterstitialManager.getInstance().idleQueue.clear();
        // Five more failures make six in a row. The ad then needs a refresh and is not queued
        // again for 2.5 s.
        for (int i = 0; i < 5; i++) inters.ad.targetListener.onAdFailed("no fill");
        assertTrue(inters.needsRefresh());
        assertFalse(waitFor(() -> InterstitialManager.getInstance().idleQueue.contains(inters), 2500));
        inters.ad.targetListener.onAdReady();
        // A successful load resets the failure count to zero.
        assertEquals(0, inters.failCount);

        BaseAdInstance reward = first(AdInstType.Reward);
        RewardManager.getInstance().pendingRewardAds.clear();
        reward.ad.targetListener.onAdClose();
        // A closed video is put back at the front of the reload queue within 3 s.
        assertTrue(waitFor(() -> RewardManager.getInstance().pendingRewardAds.peekFirst() == reward, 3000));
    }

    @Test
    public void showVideoFallsBackToALoadedInterstitialAsAReward() throws Exception {
        GameActivity game = startGameWithAllAdsReady();
        // With the video not ready, the best interstitial is chosen instead.
        first(AdInstType.Reward).ad.ready = false;
        BaseAdInstance chosen = InterstitialManager.getInstance().selectBestAd();
        assertSame(first(AdInstType.IntersVideo), chosen);

        HelperInterface.showVideo("revive");
        assertTrue(waitFor(() -> game.scriptLines.contains(ad("onAdClose", "reward")), 4000));
        // The interstitial that stands in is reported as a reward ad, with the reward event
        // between show and close.
        assertEquals(List.of(ad("onAdShow", "reward"), ad("onAdReward", "reward"), ad("onAdClose", "reward")),
                game.scriptLines);
    }

    @Test
    public void biddingChoosesTheHighestRevenueAndNativeFirstLeadsWithoutIt() throws Exception {
        startGameWithAllAdsReady();
        BaseAdInstance inters = first(AdInstType.IntersVideo);
        BaseAdInstance nativeInters = first(AdInstType.NativeInters);
        // Without native_first_show the interstitial wins. With it, the native ad leads.
        assertSame(inters, InterstitialManager.getInstance().selectBestAd());
        SDKManager.getInstance().applyCloudConfig(new JSONObject("{\"native_first_show\":true}"));
        assertSame(nativeInters, InterstitialManager.getInstance().selectBestAd());

        AdManager.getInstance().biddingEnabled = true;
        // With bidding on, revenue decides and native_first_show no longer matters: 0.004 beats
        // 0.001, then 0.01 beats 0.004.
        nativeInters.ad.revenue = 0.001;
        inters.ad.revenue = 0.004;
        assertSame(inters, InterstitialManager.getInstance().selectBestAd());
        nativeInters.ad.revenue = 0.01;
        assertSame(nativeInters, InterstitialManager.getInstance().selectBestAd());
    }
}
