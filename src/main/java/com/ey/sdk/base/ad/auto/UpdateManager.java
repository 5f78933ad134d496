/*
 * Singleton that passes update queries and the update start to one UpdatePlugin installed by
 * initPlugin. Without a plugin, getUpdateInfo returns an empty string and startUpdate does
 * nothing. Once a plugin is installed, its exceptions reach the caller uncaught.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class UpdateManager {
    public UpdatePlugin updatePlugin;

    public volatile static UpdateManager instance = null;

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    public String getUpdateInfo() {
        if (updatePlugin == null) return "";
        return updatePlugin.getUpdateInfo();
    }

    public void startUpdate() {
        if (updatePlugin == null) return;
        updatePlugin.startUpdate();
    }

    public void initPlugin(Context context, PluginConfig config) {
        // A wrong plugin type is ignored, and any earlier plugin stays in place.
        if (!(config.getPlugin() instanceof UpdatePlugin)) {
            Log.w("plugin is not implement update");
            return;
        }
        try {
            updatePlugin = (UpdatePlugin) config.getPlugin();
            updatePlugin.init(context, config.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("update initPlugin error: " + e.getMessage());
        }
    }
}
