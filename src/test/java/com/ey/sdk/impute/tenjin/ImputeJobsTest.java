package com.ey.sdk.impute.tenjin;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.base.ad.auto.ImputeManager;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.pelrinor.spaceRacing.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ey.sdk.SdkTestSupport.logOf;
import static com.ey.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Impute through the Tenjin plugin (is_report_revenue set in the plugin config): an ad's revenue
 * reaches Tenjin, and the install's attribution reaches the user properties.
 */
@RunWith(RobolectricTestRunner.class)
public class ImputeJobsTest {

    @Test
    public void adRevenueReachesTenjinAndAttributionTheUserProperties() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Interstitials load in the background. Wait up to 10 seconds until one is ready before
        // showing it.
        assertTrue(waitFor(HelperInterface::getIntersFlag, 10000));
        HelperInterface.showInters("level_end");
        assertTrue(waitFor(() -> logOf("Tenjin").contains("ad impression admob revenue=0.009"), 3000));

        // Here the install's attribution is organic. It must reach Firebase, the EAS agent and the
        // stored USER_AD_SOURCE.
        assertTrue(waitFor(() -> logOf("FA").contains("user property ad_network=organic"), 8000));
        assertTrue(logOf("YFDataAgent").contains("user set {\"ad_network\":\"organic\"}"));
        assertEquals("organic", StoreUtils.getString(game, "USER_AD_SOURCE"));

        ((TenjinImpute) ImputeManager.getInstance().plugins.get(0)).onCustomEvent("gems_bought", "499");
        assertTrue(logOf("Tenjin").contains("event gems_bought value=499"));
    }
}
