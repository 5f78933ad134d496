package com.ey.sdk;

import android.app.Application;
import android.content.Context;

/**
 * A plain Application, which loads no plugin config, started as in a new process.
 */
public class FreshApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        // The reset runs before super.attachBaseContext, so no SDK code sees the previous test's
        // statics.
        SdkTestSupport.resetSdk();
        super.attachBaseContext(base);
    }
}
