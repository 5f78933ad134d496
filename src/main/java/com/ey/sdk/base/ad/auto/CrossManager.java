/*
 * Holds at most one cross-promotion plugin, taken from a plugin config, and forwards list and
 * action requests to it, catching and logging whatever the plugin throws. A later matching config
 * replaces the earlier plugin, and with no plugin the calls do nothing.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

/**
 * Class:跨量管理器
 */
public class CrossManager {
    public static volatile CrossManager instance = null;
    public CrossPlugin crossPlugin;

    public CrossManager() {

    }

    public static CrossManager getInstance() {
        if (instance == null) {
            synchronized (CrossManager.class) {
                if (instance == null) {
                    instance = new CrossManager();
                }
            }
        }
        return instance;
    }

    public void initPlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof CrossPlugin)) {
            Log.w("plugin is not implement cross");
            return;
        }
        try {
            // Assigned before init, so a plugin whose init throws is still kept and used.
            this.crossPlugin = (CrossPlugin) pluginConfig.getPlugin();
            this.crossPlugin.init(context, pluginConfig.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("cross initPlugin error: " + e.getMessage());
        }
    }

    /**
     * Gives an empty string, not null, when no plugin is set or the call throws; url and max are
     * passed through unchanged.
     */
    public String getCrossList(String url, int max) {
        if (crossPlugin != null) {
            try {
                return crossPlugin.getCrossList(url, max);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("cross plugin CrossManager failed." + crossPlugin.getClass().getName());
            }
        }
        return "";
    }

    public void doCrossAction(String packageName, String action, String title, String content) {
        if (crossPlugin != null) {
            try {
                crossPlugin.crossAction(packageName, action, title, content);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("cross plugin CrossManager failed." + crossPlugin.getClass().getName());
            }
        }
    }

}
