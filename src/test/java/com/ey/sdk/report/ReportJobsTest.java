package com.ey.sdk.report;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.report.eas.EasReport;
import com.pelrinor.spaceRacing.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ey.sdk.SdkTestSupport.logOf;
import static com.ey.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Events, user properties and the GAID through the report plugins of the plugin config: the EAS
 * agent (log tag YFDataAgent) and Firebase Analytics (log tag FA).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    private GameActivity game;

    @Before
    public void startGame() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits for the start-up login-day event, so later log checks do not race with start-up.
        assertTrue(waitFor(() -> logOf("YFDataAgent").contains("event game_event_loginday0 {\"login_day\":1}"), 3000));
    }

    @Test
    public void reportEventReachesEasWithLowerKeysAndFirebaseForGameEvents() {
        // EAS gets the keys lower-cased. Firebase keeps their case and, in this class, gets only
        // game_event_ events.
        HelperInterface.reportEvent(5, "game_event_finish", "{\"Stage\":3,\"CarName\":\"comet\"}");
        HelperInterface.reportEvent("menu_open", "{\"Tab\":\"garage\"}");
        assertTrue(logOf("YFDataAgent").contains("event game_event_finish {\"stage\":3,\"carname\":\"comet\"}"));
        assertTrue(logOf("YFDataAgent").contains("event menu_open {\"tab\":\"garage\"}"));
        assertTrue(logOf("FA").contains("event game_event_finish {CarName=comet;Stage=3;}"));
        assertFalse(logOf("FA").toString().contains("menu_open"));
    }

    @Test
    public void userPropertyAndGaidReachThePlugins() throws Exception {
        HelperInterface.setUserProperty("{\"vip_level\":\"2\",\"empty\":\"\"}");
        assertTrue(logOf("YFDataAgent").contains("user set {\"vip_level\":\"2\",\"empty\":\"\"}"));
        assertTrue(logOf("FA").contains("user property vip_level=2"));
        // An empty value is passed on to EAS but not set as a Firebase user property.
        assertFalse(logOf("FA").toString().contains("user property empty"));

        // The GAID is fetched in the background. Once known, it appears in the device info and in
        // adid_settings under adid_key.
        assertTrue(waitFor(() -> !HelperInterface.getGaid().isEmpty(), 2000));
        String gaid = HelperInterface.getGaid();
        assertEquals(gaid, new JSONObject(HelperInterface.getDeviceInfo()).getString("gaid"));
        assertEquals(gaid, game.getSharedPreferences("adid_settings", 0).getString("adid_key", null));
    }

    @Test
    public void easHoldsBackEventsByCountryAndVersion() throws Exception {
        // With country "de", EAS holds the event back while Firebase still gets it.
        SDKManager.getInstance().setCountryCode(game, "de");
        HelperInterface.reportEvent("game_event_blocked", "{\"a\":1}");
        assertFalse(logOf("YFDataAgent").toString().contains("game_event_blocked"));
        assertTrue(logOf("FA").toString().contains("game_event_blocked"));

        // With country DE, event_version 2 holds events back from EAS and event_version 1 lets
        // them through.
        SDKManager.getInstance().applyCloudConfig(new JSONObject("{\"event_country\":\"DE\",\"event_version\":2}"));
        HelperInterface.reportEvent("game_event_old_version", "{\"a\":1}");
        SDKManager.getInstance().applyCloudConfig(new JSONObject("{\"event_version\":1}"));
        HelperInterface.reportEvent("game_event_allowed", "{\"a\":1}");
        assertFalse(logOf("YFDataAgent").toString().contains("game_event_old_version"));
        assertTrue(logOf("YFDataAgent").toString().contains("game_event_allowed"));
    }

    @Test
    public void smallAdRevenueIsCarriedUntilItAddsUp() throws Exception {
        // A revenue of 0.003 alone is not reported. A second one makes 0.006, which is sent as one
        // Ad_Impression_Revenue event.
        JSONObject revenue = new JSONObject("{\"ad_action\":\"revenue\",\"ad_revenue\":0.003,\"ad_plug_name\":\"admob\","
                + "\"ad_channel\":\"AdMob Network\",\"ad_display_name\":\"inters-unit-1\",\"ad_idea\":\"inters-unit-1\"}");
        EasyPlatform.getInstance().track(10, "sdk_ad", revenue);
        assertFalse(logOf("FA").toString().contains("Ad_Impression_Revenue"));
        EasyPlatform.getInstance().track(10, "sdk_ad", revenue);
        String event = logOf("FA").get(logOf("FA").size() - 1);
        assertTrue(event, event.startsWith("event Ad_Impression_Revenue {ad_format=inters-unit-1;ad_platform=admob;"));
        assertTrue(event, event.contains("value=0.006"));
    }

    @Test
    public void easQueuesEventsUntilItsAgentIsReady() throws Exception {
        // The agent is not initialized yet: track only queues the event, and init sends the queue
        // with lower-cased keys, then empties it.
        EasReport eas = new EasReport();
        eas.track(10, "game_event_early", new JSONObject("{\"Step\":1}"));
        assertEquals(1, eas.trackQueue.size());
        assertFalse(logOf("YFDataAgent").toString().contains("game_event_early"));
        eas.init(game.getApplication(), new JSONObject());
        assertTrue(waitFor(() -> logOf("YFDataAgent").contains("event game_event_early {\"step\":1}"), 2000));
        assertTrue(eas.trackQueue.isEmpty());
    }
}
