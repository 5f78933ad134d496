package com.dalrevex.sdk.cocos.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.pelrinor.spaceRacing.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device jobs of the bridge: device info, network, language, vibration, settings screens and
 * the reward message of the launch intent.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * The fr-rFR locale makes getLanguage answer only the language part, fr.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void deviceInfoNetworkAndLanguage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A signing signature is installed. gameSHA1 is expected at 59 characters: 20 digest bytes
        // as two hex digits each, joined by 19 colons.
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 10})};
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        JSONObject device = new JSONObject(HelperInterface.getDeviceInfo());
        assertEquals("1.0.0", device.getString("gameVersion"));
        assertEquals(1, device.getInt("gameCode"));
        assertEquals("com.pelrinor.spaceRacing", device.getString("gamePackage"));
        assertEquals(59, device.getString("gameSHA1").length());
        assertEquals("fr", HelperInterface.getLanguage());

        // Robolectric starts with an active network. Clearing it makes the bridge report no
        // connection and the type NO.
        assertTrue(HelperInterface.isNetworkConnected());
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(HelperInterface.isNetworkConnected());
        assertEquals("NO", HelperInterface.getNetworkType());
    }

    @Test
    public void vibrationSettingsAndRewardMessage() {
        // An empty key reads REWARD_PUSH_DATA, any other key reads the extra of that name, and a
        // missing extra gives an empty string.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("REWARD_PUSH_DATA", "gems:50").putExtra("daily", "coins:10");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        assertEquals("gems:50", HelperInterface.getRewardMessage(""));
        assertEquals("coins:10", HelperInterface.getRewardMessage("daily"));
        assertEquals("", HelperInterface.getRewardMessage("weekly"));

        Vibrator vibrator = game.getSystemService(Vibrator.class);
        HelperInterface.phoneVibrate("200");
        // The shadow keeps the last duration. A numeric string is taken as milliseconds, short
        // gives 50 and long gives 500.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        HelperInterface.phoneVibrate("short");
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        HelperInterface.phoneVibrate("long");
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        HelperInterface.openWifiSettings();
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the call before it.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        HelperInterface.openPhoneSettings();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }
}
