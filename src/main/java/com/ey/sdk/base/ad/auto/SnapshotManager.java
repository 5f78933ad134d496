/*
 * Singleton that passes snapshot load and save requests to one SnapshotPlugin installed by
 * initPlugin. Both requests do nothing until a plugin is installed. Unlike initPlugin, they let
 * exceptions from the plugin propagate to the caller.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class SnapshotManager {
    public SnapshotPlugin snapshotPlugin;

    /**
     * Reset to false each time a plugin is installed.
     */
    public boolean snapshotLoaded = false;

    public volatile static SnapshotManager instance = null;

    public static SnapshotManager getInstance() {
        if (instance == null) {
            synchronized (SnapshotManager.class) {
                if (instance == null) {
                    instance = new SnapshotManager();
                }
            }
        }
        return instance;
    }

    public void loadSnapshot() {
        if (snapshotPlugin == null) return;
        snapshotPlugin.loadSnapshot();
    }

    public void initPlugin(Context context, PluginConfig config) {
        if (!(config.getPlugin() instanceof SnapshotPlugin)) {
            Log.w("plugin is not implement snapshot");
            return;
        }
        try {
            // Assigned before init, so the plugin stays set even if init throws.
            snapshotPlugin = (SnapshotPlugin) config.getPlugin();
            snapshotPlugin.init(context, config.getParams());
            snapshotLoaded = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("snapshot initPlugin error: " + e.getMessage());
        }
    }

    public void sendSnapshot(String data) {
        if (snapshotPlugin == null) return;
        snapshotPlugin.saveSnapshot(data);
    }
}
