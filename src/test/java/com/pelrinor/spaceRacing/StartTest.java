package com.pelrinor.spaceRacing;

import com.ey.sdk.base.ad.auto.AdManager;
import com.ey.sdk.base.ad.auto.BannerController;
import com.ey.sdk.base.ad.auto.InterstitialManager;
import com.ey.sdk.base.ad.auto.NativeAdManager;
import com.ey.sdk.base.ad.auto.RewardManager;
import com.ey.sdk.base.ad.auto.BaseAdInstance;
import com.ey.sdk.base.ad.auto.PluginConfig;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.ey.sdk.SdkTestSupport.logOf;
import static com.ey.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start as Android runs it: EasyApplication loads the plugin config, GameActivity starts the SDK
 * and hands it its lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void sdkComesUpWithPluginsLoginDayAndAdLists() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        List<String> plugins = new ArrayList<>();
        for (Object config : SDKManager.getInstance().plugins) {
            // Each config entry must have its plugin created; a failure names the class.
            assertNotNull(((PluginConfig) config).getClassName(), ((PluginConfig) config).getPlugin());
            plugins.add(((PluginConfig) config).getType());
        }
        // Plugin types in the order of the plugin config.
        assertEquals(List.of("report", "report", "cloud", "ump", "impute", "ad", "pad", "pay"), plugins);
        // The first start counts as login day 1 and reports it as the game_event_loginday0 event.
        assertEquals(1, StoreUtils.getInt(game, "USER_LOGIN_DAY", 0));
        assertTrue(waitFor(() -> logOf("YFDataAgent").contains("event game_event_loginday0 {\"login_day\":1}"), 3000));
        assertTrue(logOf("FA").contains("event game_event_loginday0 {login_day=1;}"));

        // One ad unit per type, with the two arrays paired by index.
        String[] expected = {"banner-unit-1", "inters-unit-1", "native-inters-unit-1", "reward-unit-1"};
        AdInstType[] types = {AdInstType.Banner, AdInstType.IntersVideo, AdInstType.NativeInters, AdInstType.Reward};
        for (int i = 0; i < types.length; i++) {
            List ads = AdManager.getInstance().getAds(types[i]);
            assertEquals(1, ads.size());
            assertEquals(expected[i], ((BaseAdInstance) ads.get(0)).getPosId());
        }
    }

    @Test
    public void activityLifecycleReachesTheAdManagers() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        game.pause();
        // Pause locks the banner and pauses native ads, and resume undoes both.
        assertTrue(BannerController.getInstance().locked);
        assertTrue(NativeAdManager.getInstance().paused);
        game.resume();
        assertFalse(BannerController.getInstance().locked);
        assertFalse(NativeAdManager.getInstance().paused);
        game.pause().stop().destroy();
        // Destroy shuts down the interstitial and reward schedulers.
        assertTrue(InterstitialManager.getInstance().scheduler.isShutdown());
        assertTrue(RewardManager.getInstance().scheduler.isShutdown());
    }
}
