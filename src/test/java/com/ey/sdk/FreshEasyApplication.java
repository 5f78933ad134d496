package com.ey.sdk;

import android.content.Context;

import org.robolectric.shadows.ShadowServiceManager;

import com.ey.sdk.base.app.EasyApplication;

/**
 * The app's EasyApplication, started as in a new process: the SDK's statics from an earlier test
 * are dropped before it attaches (robolectric.properties makes it the default application).
 * Robolectric's own credential service never answers, so it is marked unavailable and
 * androidx.credentials uses the sign-in provider that the manifest names.
 */
public class FreshEasyApplication extends EasyApplication {
    @Override
    public void attachBaseContext(Context base) {
        SdkTestSupport.resetSdk();
        // Both steps come before super.attachBaseContext, so they already hold when
        // EasyApplication's own start code runs.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        super.attachBaseContext(base);
    }
}
