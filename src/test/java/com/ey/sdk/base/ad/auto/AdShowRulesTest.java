package com.ey.sdk.base.ad.auto;

import android.app.Activity;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.FreshApplication;
import com.ey.sdk.base.common.utils.StoreUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The show rules of interstitials and native ads, fed the way the cloud config feeds them.
 * isShowLimited answers true while the rules hold the interstitial back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class AdShowRulesTest {
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The script sink discards lines. These tests read only the managers and stored values.
        HelperInterface.init(activity, line -> { });
    }

    @Test
    public void newUserSkipsFirstIntersThenWaitsAfterEachShow() throws Exception {
        InterstitialManager inters = InterstitialManager.getInstance();
        inters.parseConfig(new JSONObject("{\"num_intersshow_newuser\":2,\"num_intersshow_after_inters_newuser\":1,"
                + "\"time_intersshow_after_inters_newuser\":30}"), new JSONObject());
        // With num_intersshow_newuser 2, the first two checks are held back and counted under
        // NUM_INTERS_FLAG. The third passes.
        assertTrue(inters.isShowLimited());
        assertTrue(inters.isShowLimited());
        assertEquals(2, StoreUtils.getInt(activity, "NUM_INTERS_FLAG", 0));
        assertFalse(inters.isShowLimited());

        inters.onInterShown();
        // After a show, checks stay held back until the 30 s window passes.
        assertTrue(inters.isShowLimited());
        assertTrue(inters.isShowLimited());
        // 31 000 ms back is just past the 30 s (30 000 ms) window.
        inters.lastInterTime = System.currentTimeMillis() - 31000;
        assertFalse(inters.isShowLimited());

        inters.markRewardTime();
        // A reward shown just now also holds the interstitial back.
        assertTrue(inters.isShowLimited());
    }

    @Test
    public void oldUserFollowsOldUserCountsAndDayIntervals() throws Exception {
        // A first start three days back and login day 3 make this an old user.
        StoreUtils.putLong(activity, "FIRST_START_TIME", System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        StoreUtils.putInt(activity, "USER_LOGIN_DAY", 3);
        InterstitialManager inters = InterstitialManager.getInstance();
        JSONObject applied = new JSONObject();
        inters.parseConfig(new JSONObject("{\"num_intersshow_olduser\":1,\"inter_time_active_interval\":\"1,5;2-7,40\","
                + "\"unrelated\":1}"), applied);
        // Day 3 falls in the range 2-7 of "1,5;2-7,40", so the wait is 40 s, i.e. 40 000 ms.
        assertEquals(40000, inters.timeShowAfterOldUser);
        // Keys the manager does not use are not copied into the applied object.
        assertFalse(applied.has("unrelated"));
        assertTrue(inters.isShowLimited());
        assertFalse(inters.isShowLimited());
        inters.onInterShown();
        assertTrue(inters.isShowLimited());
    }

    @Test
    public void nativeSceneRulesCountStartsIntervalsAndClicks() throws Exception {
        NativeAdManager natives = NativeAdManager.getInstance();
        natives.parseConfig(new JSONObject("{\"native_ach_style\":\"1;100;1;1;2;1;0\",\"native_och_style\":\"1;100;1;0\"}"),
                new JSONObject());
        // With this style, ach_level alternates held back and allowed. After two allowed shows the
        // fifth check is held back, and the stored count reads 2.
        assertFalse(natives.canShowAd("ach_level"));
        assertTrue(natives.canShowAd("ach_level"));
        assertFalse(natives.canShowAd("ach_level"));
        assertTrue(natives.canShowAd("ach_level"));
        assertFalse(natives.canShowAd("ach_level"));
        assertEquals(2, StoreUtils.getInt(activity, "NATIVE_ACH_CLICK_NUM", 0));

        // pause follows the och style and is allowed on its first check.
        assertTrue(natives.canShowAd("pause"));
        assertFalse(natives.canShowAd("pause"));
        assertTrue(natives.canShowAd("pause"));
        // An empty scene name is never shown.
        assertFalse(natives.canShowAd(""));
    }

    @Test
    public void nativeInOutNeedsItsFlagAndDay() throws Exception {
        NativeAdManager natives = NativeAdManager.getInstance();
        // With no style set, the in-out ad stays limited.
        assertTrue(natives.isInOutLimit());
        natives.parseConfig(new JSONObject("{\"native_inout_style\":\"1;2\"}"), new JSONObject());
        assertTrue(natives.isInOutLimit());
        StoreUtils.putInt(activity, "USER_LOGIN_DAY", 2);
        // "1;2" needs login day 2, so it is allowed only once the stored day reaches 2.
        assertFalse(natives.isInOutLimit());
        natives.inOutStyle = "bad";
        // A style that cannot be parsed leaves the ad unlimited.
        assertFalse(natives.isInOutLimit());
    }
}
