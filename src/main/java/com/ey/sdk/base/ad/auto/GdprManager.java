/*
 * Singleton that holds at most one consent plugin, installed by initPlugin from a PluginConfig
 * whose plugin implements IBUmp. Region checks and the privacy-options call go to that plugin.
 * With no plugin, or when the plugin throws, isEuRegion answers false and showPrivacyOptions does
 * nothing.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ump.IBUmp;

public class GdprManager {
    public IBUmp gdprPlugin;

    /**
     * Double-checked locking in getInstance relies on this field being volatile, so that other
     * threads do not see a partly built instance.
     */
    public volatile static GdprManager instance = null;

    public static GdprManager getInstance() {
        if (instance == null) {
            synchronized (GdprManager.class) {
                if (instance == null) {
                    instance = new GdprManager();
                }
            }
        }
        return instance;
    }

    public boolean isEuRegion() {
        if (gdprPlugin != null) {
            try {
                return gdprPlugin.isEURegion();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("GDPR plugin isEURegion failed." + gdprPlugin.getClass().getName());
                return false;
            }
        } else {
            Log.d("GDPR plugin is not initialized.");
            return false;
        }
    }

    public void showPrivacyOptions() {
        if (gdprPlugin != null) {
            try {
                gdprPlugin.showPrivacyOption();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("GDPR plugin showPrivacyOptions failed." + gdprPlugin.getClass().getName());
            }
        }
    }
    // 初始化插件
    public void initPlugin(Context context, PluginConfig config) {
        // A config whose plugin is not an IBUmp is ignored and leaves any earlier plugin in place.
        if (!(config.getPlugin() instanceof IBUmp)) {
            Log.w("plugin is not implement GDPR");
            return;
        }
        try {
            // Assigned before init runs, so the plugin stays set even if init throws, and later
            // calls still reach it.
            gdprPlugin = (IBUmp) config.getPlugin();
            gdprPlugin.init(context, config.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GDPR initPlugin error: " + e.getMessage());
        }
    }
}
