/*
 * Singleton holding at most one SharePlugin, installed by initPlugin and used by sendShareMessage
 * to hand a JSON string to that plugin. With no plugin installed, the send is skipped without
 * notice, and exceptions from the plugin are logged instead of thrown.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class ShareManager {
    public SharePlugin sharePlugin;

    public volatile static ShareManager instance = null;

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    public void initPlugin(Context context, PluginConfig config) {
        // A wrong plugin type is ignored, and any earlier plugin stays in place.
        if (!(config.getPlugin() instanceof SharePlugin)) {
            Log.w("plugin is not implement share");
            return;
        }
        try {
            // Assigned before init, so the plugin stays set even if init throws.
            sharePlugin = (SharePlugin) config.getPlugin();
            sharePlugin.init(context, config.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("share initPlugin error: " + e.getMessage());
        }
    }

    public void sendShareMessage(String json) {
        if (sharePlugin != null) {
            try {
                sharePlugin.shareMessage(json);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("share plugin ShareMessage failed." + sharePlugin.getClass().getName());
            }
        }
    }
}
