package com.ey.sdk;

import android.content.Context;

import com.ey.sdk.base.app.EasyApplication;

/**
 * The app's EasyApplication, started as in a new process: the SDK's statics from an earlier test
 * are dropped before it attaches (robolectric.properties makes it the default application).
 */
public class FreshEasyApplication extends EasyApplication {
    @Override
    public void attachBaseContext(Context base) {
        SdkTestSupport.resetSdk();
        super.attachBaseContext(base);
    }
}
