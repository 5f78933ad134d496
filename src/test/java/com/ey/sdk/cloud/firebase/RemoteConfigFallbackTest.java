package com.ey.sdk.cloud.firebase;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.SdkTestSupport;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelrinor.spaceRacing.GameActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ey.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * When the fetch fails (the config file is missing), the answer is the last cached config, or the
 * defaults with the plugin's firebase_default_config laid over them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigFallbackTest {

    @BeforeClass
    public static void pointAtMissingFile() {
        // Set before any game starts, so every fetch in this class fails. It is cleared afterwards
        // so other test classes read their own file.
        System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, "/nonexistent/remote-config.json");
    }

    @AfterClass
    public static void forgetConfigFile() {
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
    }

    /**
     * Requests the config and parses the argument of the first OnRemoteResult line, waiting up to
     * 4 s.
     */
    private static JSONObject answer(List<String> lines) throws Exception {
        HelperInterface.reqRemoteConfig();
        assertTrue(waitFor(() -> !SdkTestSupport.linesOf(lines, "OnRemoteResult").isEmpty(), 4000));
        return new JSONObject(SdkTestSupport.argument(SdkTestSupport.linesOf(lines, "OnRemoteResult").get(0)));
    }

    @Test
    public void failedFetchAnswersTheDefaults() throws Exception {
        List<String> lines = Robolectric.buildActivity(GameActivity.class).setup().get().scriptLines;
        JSONObject config = answer(lines);
        // These values come from the defaults, with the plugin's default config laid over them.
        assertEquals("3;1;1;0", config.getString("ad_native_inters_style"));
        assertEquals("Bottom", config.getString("ad_banner_pos"));
        assertEquals(10, config.getInt("banner_refresh_time"));
    }

    @Test
    public void failedFetchAnswersTheCachedConfigFirst() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The cache is written after startup but before the request. The answer is exactly the
        // cached JSON, with no defaults merged in.
        StoreUtils.putString(game, "FIREBASE_REMOTE", "{\"ad_banner_pos\":\"Top_Left\"}");
        assertEquals("{\"ad_banner_pos\":\"Top_Left\"}", answer(game.scriptLines).toString());
    }
}
