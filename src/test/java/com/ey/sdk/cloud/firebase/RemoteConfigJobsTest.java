package com.ey.sdk.cloud.firebase;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.SdkTestSupport;
import com.ey.sdk.base.ad.auto.BannerController;
import com.ey.sdk.base.ad.auto.InterstitialManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelrinor.spaceRacing.GameActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.ey.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Remote config as the game asks for it, with a local config file laid over the app's defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigJobsTest {

    @BeforeClass
    public static void pointAtConfigFile() throws Exception {
        // Written before any game starts, and the file is deleted when the JVM exits.
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "{\"ad_banner_pos\":\"Top\",\"time_intersshow_after_inters_newuser\":25,"
                + "\"Direct_sold_resources\":\"[1]\",\"Direct_sold_control\":\"1\",\"promote_data\":\"{}\",\"race_laps\":3}");
        System.setProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, file.getPath());
    }

    @AfterClass
    public static void forgetConfigFile() {
        System.clearProperty(FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
    }

    @Test
    public void remoteConfigAnswersWithoutRemovedKeysAndReachesTheAdRules() throws Exception {
        // Starting the game here makes it read the file named above.
        List<String> lines = Robolectric.buildActivity(GameActivity.class).setup().get().scriptLines;
        HelperInterface.reqRemoteConfig();
        assertTrue(waitFor(() -> !SdkTestSupport.linesOf(lines, "OnRemoteResult").isEmpty(), 4000));
        JSONObject config = new JSONObject(SdkTestSupport.argument(SdkTestSupport.linesOf(lines, "OnRemoteResult").get(0)));
        // These keys are stripped from the answer even though the file sets them.
        assertFalse(config.has("Direct_sold_resources") || config.has("Direct_sold_control") || config.has("promote_data"));
        // Values come back as strings, e.g. the number 3 becomes "3".
        assertEquals("3", config.getString("race_laps"));
        // A default that the file does not override is still answered.
        assertEquals("10", config.getString("banner_refresh_time"));
        assertEquals(config.toString(), HelperInterface.getAllRemoteConfig());

        assertEquals("Top", HelperInterface.getRemoteConfig("ad_banner_pos"));
        // A key that is absent answers an empty string.
        assertEquals("", HelperInterface.getRemoteConfig("no_such_key"));
        assertEquals("Top", BannerController.getInstance().getBannerPos());
        // The 25 s from the file is stored in milliseconds, as 25 000.
        assertEquals(25000, InterstitialManager.getInstance().timeShowAfterNewUser);
    }
}
