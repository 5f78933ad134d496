/*
 * Forwards each Application lifecycle callback (base-context attach, create, low memory,
 * terminate, trim memory) to the matching static AppLifecycle hook, passing this application and
 * any callback argument.
 */
package com.ey.sdk.base.app;

import android.app.Application;
import android.content.Context;

import com.ey.sdk.base.ad.auto.AppLifecycle;

public class EasyApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        // The superclass call comes first so the base context is already attached when
        // AppLifecycle receives this application.
        super.attachBaseContext(base);

        AppLifecycle.onAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLifecycle.onCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        AppLifecycle.onLowMemory(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        AppLifecycle.onTerminate(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        AppLifecycle.onTrimMemory(this, level);
    }

}
