package com.ey.sdk.ad.admob;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.SdkTestSupport;
import com.ey.sdk.base.ad.auto.AdManager;
import com.ey.sdk.base.ad.auto.BaseAdInstance;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.ads.AdView;
import com.pelrinor.spaceRacing.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.ey.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each ad job as the game runs it: EasyApplication loads the AdMob plugin from the plugin config,
 * GameActivity starts the SDK, and the script calls HelperInterface.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * Built fresh for each test; setup() runs create, start and resume, so the SDK has been
     * started before any test body runs.
     */
    private ActivityController<GameActivity> game;
    private List<String> lines;

    @Before
    public void startGame() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup();
        // The waits below read this list again, so it must be the same list that later script
        // calls append to.
        lines = game.get().scriptLines;
    }

    /**
     * The assertions compare whole strings, so quoting and spacing must match exactly, e.g.
     * ad("onAdShow", "banner") gives if(OnAdResult){
     * OnAdResult('{"eventType":"onAdShow","adType":"banner"}') }.
     */
    static String ad(String event, String type) {
        return "if(OnAdResult){ OnAdResult('{\"eventType\":\"" + event + "\",\"adType\":\"" + type + "\"}') }";
    }

    /**
     * Depth-first search for the first visible view of the type. A view that is not visible counts
     * as absent, but its children are still searched. Returns null when nothing matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View content() {
        return game.get().findViewById(android.R.id.content);
    }

    @Test
    public void bannerShowsAtConfiguredPositionAndHides() throws Exception {
        HelperInterface.showBanner();
        assertTrue(waitFor(() -> lines.contains(ad("onAdShow", "banner")), 8000));
        AdView banner = find(content(), AdView.class);
        assertNotNull(banner);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams();
        // The banner's container sits at bottom centre of the content view.
        assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, params.gravity);

        // A refresh is still pending when the game hides the banner; the reload after hiding runs.
        BaseAdInstance shown = (BaseAdInstance) AdManager.getInstance().getAds(AdInstType.Banner).get(0);
        shown.load();
        HelperInterface.hideBanner();
        SdkTestSupport.idle(300);
        assertNull(find(content(), AdView.class));
        assertTrue(lines.contains(ad("onAdClose", "banner")));
        // Becoming ready within 2 s shows that hiding did not cancel the reload that was already
        // pending.
        assertTrue(waitFor(shown::isReady, 2000));
    }

    @Test
    public void intersShowsOnceLoaded() throws Exception {
        assertTrue(waitFor(HelperInterface::getIntersFlag, 10000));
        HelperInterface.showInters("level_end");
        assertTrue(waitFor(() -> lines.contains(ad("onAdClose", "inters")), 4000));
        // onAdShow must be directly followed by onAdClose, with no other script line between them.
        assertEquals(lines.indexOf(ad("onAdShow", "inters")) + 1, lines.indexOf(ad("onAdClose", "inters")));
    }

    @Test
    public void videoRewardsOnceBeforeClose() throws Exception {
        assertTrue(waitFor(HelperInterface::getVideoFlag, 10000));
        HelperInterface.showVideo("double_coins");
        assertTrue(waitFor(() -> lines.contains(ad("onAdClose", "reward")), 4000));
        // Everything from onAdShow onward is exactly show, reward, close, so the reward is sent
        // once and before the close.
        assertEquals(List.of(ad("onAdShow", "reward"), ad("onAdReward", "reward"), ad("onAdClose", "reward")),
                lines.subList(lines.indexOf(ad("onAdShow", "reward")), lines.size()));
    }

    @Test
    public void videoClosedBeforeItsRewardGrantsNothing() throws Exception {
        assertTrue(waitFor(HelperInterface::getVideoFlag, 10000));
        BaseAdInstance video = (BaseAdInstance) AdManager.getInstance().getAds(AdInstType.Reward).get(0);
        // Calls the listener directly, so the close comes with no reward callback before it.
        video.ad.targetListener.onAdShow();
        video.ad.targetListener.onAdClose();
        assertTrue(lines.contains(ad("onAdClose", "reward")));
        assertFalse(lines.contains(ad("onAdReward", "reward")));
    }

    @Test
    public void nativeAdCountsDownThenCloses() throws Exception {
        assertTrue(waitFor(HelperInterface::getNativeFlag, 10000));
        HelperInterface.showNativeAd("pause");
        // The native view is added asynchronously, so the lookups below must wait for it.
        assertTrue(waitFor(() -> game.get().findViewById(R.id.native_dis_time) != null, 2000));
        TextView countdown = game.get().findViewById(R.id.native_dis_time);
        View close = game.get().findViewById(R.id.native_ad_close);
        // The countdown starts from the first field of ad_native_inters_style.
        assertEquals("3", countdown.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
        assertTrue(waitFor(() -> close.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, countdown.getVisibility());

        close.performClick();
        // The click removes the whole native view. Native ads report their close under the
        // "inters" ad type.
        assertNull(game.get().findViewById(R.id.native_ad_close));
        assertTrue(lines.contains(ad("onAdClose", "inters")));
    }

    @Test
    public void nativeInOutShowsWhenTheGameReturns() throws Exception {
        // Turns the in-out flag on from login day 1, so the ad may show on the first day.
        SDKManager.getInstance().applyCloudConfig(new JSONObject("{\"native_inout_style\":\"1;1\"}"));
        assertTrue(waitFor(HelperInterface::getNativeFlag, 10000));
        // Leaving and returning to the game is what triggers the in-out native ad.
        game.pause().stop();
        game.restart().start().resume();
        assertTrue(waitFor(() -> lines.contains(ad("onAdShow", "inters")), 3000));
        assertNotNull(game.get().findViewById(R.id.native_dis_time));
    }
}
