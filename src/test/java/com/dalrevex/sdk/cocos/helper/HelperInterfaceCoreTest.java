package com.dalrevex.sdk.cocos.helper;

import android.app.Activity;

import com.ey.sdk.FreshApplication;
import com.ey.sdk.SdkTestSupport;
import com.ey.sdk.base.ad.auto.ReportManager;
import com.ey.sdk.base.plugins.report.IBReport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The jobs the core answers alone: the game starts HelperInterface on its activity with no plugin
 * configured (a plain Application loads no plugin config).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class HelperInterfaceCoreTest {
    private final List<String> lines = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        // A plain Activity is used, so only init runs and no lifecycle is forwarded.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HelperInterface.init(activity, lines::add);
    }

    @Test
    public void loginWithoutChannelAnswersTestUser() {
        HelperInterface.login();
        // With no login channel the core answers at once with userId test, in a line that first
        // checks the script function exists.
        assertEquals("[if(OnLoginSuc){ OnLoginSuc('{\"userId\":\"test\"}') }]", lines.toString());
    }

    @Test
    public void payWithoutChannelFails() throws Exception {
        HelperInterface.pay("{\"productId\":\"gem_1\",\"price\":99}");
        // The failure still comes through OnPaySuc, with state false and no code field. The
        // generated cpOrderId is 35 characters.
        String line = SdkTestSupport.linesOf(lines, "OnPaySuc").get(0);
        JSONObject result = new JSONObject(SdkTestSupport.argument(line));
        assertEquals("gem_1", result.getString("productId"));
        assertFalse(result.getBoolean("state"));
        assertFalse(result.has("code"));
        assertEquals(35, result.getString("cpOrderId").length());
    }

    @Test
    public void adCallsWithoutAnyAdSendNothing() throws Exception {
        HelperInterface.showVideo("level_end");
        assertFalse(HelperInterface.getTemplateFlag());
        HelperInterface.hideTemplateAd();
        // Idling 100 ms gives any delayed or background callback time to arrive before the empty
        // check.
        SdkTestSupport.idle(100);
        assertEquals("[]", lines.toString());
    }

    @Test
    public void remoteConfigIsNullBeforeAnyRequest() {
        // The whole config is null before any request, while a single key falls back to an empty
        // string.
        assertNull(HelperInterface.getAllRemoteConfig());
        assertEquals("", HelperInterface.getRemoteConfig("ad_banner_pos"));
    }

    @Test
    public void reportEventDropsBadJsonAndForwardsGoodJson() {
        List<String> tracked = new ArrayList<>();
        // The plugin is added straight to ReportManager, so events reach it without any plugin
        // config.
        ReportManager.getInstance().plugins.add(new IBReport() {
            @Override
            public void init(android.content.Context context, JSONObject params) {
            }

            @Override
            public void track(int type, String eventName, JSONObject params) {
                tracked.add(type + ":" + eventName + ":" + params);
            }

            @Override
            public void trackUserSet(String properties) {
            }
        });
        // Malformed JSON and an empty event name are dropped. The form without a type reports with
        // type 10.
        HelperInterface.reportEvent("game_event_start", "{not json");
        HelperInterface.reportEvent(3, "", "{}");
        HelperInterface.reportEvent("game_event_start", "{\"stage\":1}");
        HelperInterface.reportEvent(3, "game_event_end", "{}");
        assertEquals("[10:game_event_start:{\"stage\":1}, 3:game_event_end:{}]", tracked.toString());
    }
}
