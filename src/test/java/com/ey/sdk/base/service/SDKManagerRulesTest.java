package com.ey.sdk.base.service;

import android.app.Activity;
import android.content.Context;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.FreshApplication;
import com.ey.sdk.base.ad.auto.ReportManager;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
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
import static org.junit.Assert.assertTrue;

/**
 * Rules of SDKManager that the jobs rest on: login days, report gating and the click-close style.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class SDKManagerRulesTest {
    private static final long DAY = 24L * 3600 * 1000;
    private final List<String> tracked = new ArrayList<>();
    private Activity activity;
    private SDKManager sdk;

    @Before
    public void startGame() throws Exception {
        // Added before the activity starts, so the login-day event sent at startup is captured.
        // Each entry is the event name followed by its params JSON.
        ReportManager.getInstance().plugins.add(new IBReport() {
            @Override
            public void init(Context context, JSONObject params) {
            }

            @Override
            public void track(int type, String eventName, JSONObject params) {
                tracked.add(eventName + params);
            }

            @Override
            public void trackUserSet(String properties) {
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HelperInterface.init(activity, line -> { });
        sdk = SDKManager.getInstance();
    }

    @Test
    public void loginDaysCountCalendarDaysAndReportTheFirstFifteen() {
        // The first launch is day 1, and the event name carries the day minus one.
        assertEquals("[game_event_loginday0{\"login_day\":1}]", tracked.toString());
        assertEquals(1, sdk.getLoginDay());

        // A second call on the same calendar day changes nothing and sends nothing.
        sdk.trackLoginDay();
        assertEquals(1, sdk.getLoginDay());
        assertEquals(1, tracked.size());

        StoreUtils.putInt(activity, "INTERS_OLD_SHOW_NUM", 4);
        StoreUtils.putLong(activity, "USER_LAST_LOGIN_TIME", System.currentTimeMillis() - DAY);
        // A last login one day back makes this login day 2.
        assertEquals(2, sdk.getLoginDayForInit(activity));
        sdk.trackLoginDay();
        assertEquals(2, sdk.getLoginDay());
        assertEquals("game_event_loginday1{\"login_day\":2}", tracked.get(1));
        // A new login day resets the old-user interstitial count to 0.
        assertEquals(0, StoreUtils.getInt(activity, "INTERS_OLD_SHOW_NUM", -1));

        StoreUtils.putInt(activity, "USER_LOGIN_DAY", 15);
        StoreUtils.putLong(activity, "USER_LAST_LOGIN_TIME", System.currentTimeMillis() - 3 * DAY);
        sdk.trackLoginDay();
        // Three calendar days away still add only one login day: 15 becomes 16.
        assertEquals(16, sdk.getLoginDay());
        // No event is sent past day 15, so only two events exist.
        assertEquals(2, tracked.size());
        // isNewUser is still true on login day 16.
        assertTrue(sdk.isNewUser());
    }

    @Test
    public void reportsAreGatedByVersionAndCountryFromCloudConfig() throws Exception {
        assertTrue(sdk.isCanReport(activity));
        sdk.setCountryCode(activity, "de");
        // A country that is not in the report list blocks reports.
        assertFalse(sdk.isCanReport(activity));

        sdk.applyCloudConfig(new JSONObject("{\"event_country\":\"US;DE\"}"));
        // Countries are stored in lower case, so "US;DE" becomes "us;de".
        assertEquals("us;de", sdk.getReportCountries(activity));
        assertTrue(sdk.isCanReport(activity));

        sdk.applyCloudConfig(new JSONObject("{\"event_country\":\"all\",\"event_version\":5}"));
        assertEquals(5, sdk.getReportMinVersion(activity));
        // A minimum version of 5 blocks reports here even when all countries are allowed.
        assertFalse(sdk.isCanReport(activity));
    }

    @Test
    public void clickCloseStyleIsIntersThenReward() throws Exception {
        sdk.applyCloudConfig(new JSONObject("{\"ad_close_style\":\"1;0\"}"));
        // The first field is for interstitials and the second for rewards. Native ads never close
        // on click.
        assertTrue(sdk.getClickCloseFlag(AdInstType.IntersVideo));
        assertFalse(sdk.getClickCloseFlag(AdInstType.Reward));
        assertFalse(sdk.getClickCloseFlag(AdInstType.NativeInters));

        sdk.clickCloseStyle = "0;2";
        // Any non-zero number turns the flag on, e.g. 2.
        assertTrue(sdk.getClickCloseFlag(AdInstType.Reward));
        sdk.clickCloseStyle = "1";
        // A style with fewer than two fields, or a field that is not a number, turns it off.
        assertFalse(sdk.getClickCloseFlag(AdInstType.IntersVideo));
        sdk.clickCloseStyle = "x;1";
        assertFalse(sdk.getClickCloseFlag(AdInstType.IntersVideo));
    }
}
