/*
 * Holds at most one push plugin and forwards permission, open and message calls to it, logging and
 * swallowing whatever the plugin throws; with no plugin each call does nothing and
 * hasPushPermission gives false. A later matching config replaces the earlier plugin.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

/**
 * Class:推送管理器
 */
public class PushManager {
    public static volatile PushManager instance = null;
    public PushPlugin pushPlugin;

    public PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gives false both when no plugin is set and when the plugin throws, so callers cannot tell
     * those cases from a denied permission.
     */
    public boolean hasPushPermission() {
        boolean flag = false;
        if (pushPlugin != null) {
            try {
                flag = pushPlugin.isPushPermission();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("push plugin isPushPermission failed." + pushPlugin.getClass().getName());
            }
        }
        return flag;
    }

    public void openPush() {
        if (pushPlugin != null) {
            try {
                pushPlugin.openPush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("push plugin openPush failed." + pushPlugin.getClass().getName());
            }
        }
    }


    public void initPlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof PushPlugin)) {
            Log.w("plugin is not implement push");
            return;
        }
        try {
            // Assigned before init, so a plugin whose init throws stays set, and later calls still
            // reach it with their exceptions caught.
            this.pushPlugin = (PushPlugin) pluginConfig.getPlugin();
            this.pushPlugin.init(context, pluginConfig.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("push initPlugin error: " + e.getMessage());
        }
    }

    public void pushMessage(String content) {
        if (pushPlugin != null) {
            try {
                pushPlugin.pushMessage(content);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("push plugin pushMessage failed." + pushPlugin.getClass().getName());
            }
        }
    }
}
