package com.ey.sdk.ump.google;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.SdkTestSupport;
import com.google.android.ump.UserMessagingPlatform;
import com.pelrinor.spaceRacing.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ey.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Consent through the UMP plugin: the privacy options are required in the EEA and the UK only.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentJobsTest {

    @Test
    public void outsideTheEeaNoFormIsShown() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Gives any consent form time to appear before asserting that none was shown.
        SdkTestSupport.idle(200);
        assertFalse(HelperInterface.isEURegion());
        assertEquals(0, UserMessagingPlatform.formsShown);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEeaTheFormIsShownAtStartAndOnRequest() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(waitFor(() -> UserMessagingPlatform.formsShown == 1, 2000));
        assertTrue(HelperInterface.isEURegion());
        HelperInterface.showPrivacyOptions();
        // The request shows two more forms, for three in all.
        assertTrue(waitFor(() -> UserMessagingPlatform.formsShown == 3, 2000));
        SdkTestSupport.idle(200);
        // After more idle time the count stays at 3, so no further form appears.
        assertEquals(3, UserMessagingPlatform.formsShown);
    }
}
