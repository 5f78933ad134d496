/*
 * Singleton around one HwebPlugin, reached through canShow and showWeb. initPlugin installs the
 * plugin together with a listener that keeps webShowing in step with the plugin's messages. Any
 * message containing "close" marks the page closed and tells the interstitial flow that an
 * interstitial was shown. Any other message marks the page as showing.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.cons.AdType;

public class HwebManager {
    public HwebPlugin plugin;

    public volatile static HwebManager instance = null;

    public boolean isWebShowing() {
        return webShowing;
    }

    public boolean webShowing = false;

    public static HwebManager getInstance() {
        if (instance == null) {
            synchronized (HwebManager.class) {
                if (instance == null) {
                    instance = new HwebManager();
                }
            }
        }
        return instance;
    }

    public boolean canShow() {
        // With no plugin installed, canShow is always false.
        if (plugin != null) return plugin.isCanShow();
        return false;
    }

    public void showWeb() {
        if (plugin != null) {
            try {
                plugin.showWeb();
            } catch (Exception e) {
                Log.e("hweb plugin showWeb failed." + plugin.getClass().getName());
            }
        }
    }

    // 初始化插件
    public void initPlugin(Context context, PluginConfig config) {
        if (!(config.getPlugin() instanceof HwebPlugin)) {
            Log.w("plugin is not implement IHweb");
            return;
        }
        try {
            plugin = (HwebPlugin) config.getPlugin();
            plugin.init(context, config.getParams());
            plugin.setHwebListener(msg -> {
                // Matching is by substring, so any message text that includes "close" counts as a
                // close.
                if (msg.contains("close")) {
                    Log.d("hweb ============================================= onClose");
                    // A closed page is reported as a shown interstitial, and the Inters ad type is
                    // reported as not ready.
                    InterstitialManager.getInstance().onInterShown();
                    AdManager.getInstance().notifyNotReady(AdType.Inters);
                    webShowing = false;
                } else {
                    webShowing = true;
                }
            });
        } catch (Exception e) {
            Log.d("hweb initPlugin error: " + e.getMessage());
        }
    }
}
