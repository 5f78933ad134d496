/*
 * Bridges an asset-pack delivery plugin to the SDK's app listener: the plugin's results go through
 * one listener that logs them and passes code and data on to SDKManager's listener. Each request
 * method first checks for a plugin and, when there is none, reports code "-200" through that same
 * listener instead of calling through. A later matching config replaces the earlier plugin.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.pad.IBPad;
import com.ey.sdk.base.listener.IPadListener;
import com.ey.sdk.base.service.SDKManager;

/**
 * Class:PAD资源管理器
 */
public class PadManager {
    public static volatile PadManager instance = null;
    public IPadListener padListener;
    public IBPad padPlugin;

    public PadManager() {
        initListener();
    }

    public static PadManager getInstance() {
        if (instance == null) {
            synchronized (PadManager.class) {
                if (instance == null) {
                    instance = new PadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built in the constructor, before any plugin exists, so initPlugin can hand it to the plugin;
     * SDKManager's listener is looked up anew on each result rather than captured.
     */
    public final void initListener() {
        padListener = (code, data) -> {
            Log.e("pad ================================== code = " + code + " data:" + data);
            SDKManager.getInstance().getListener().onPadResult(code, data);
        };
    }

    public void removePack(String packName) {
        if (padPlugin == null) {
            if (null != padListener) {
                padListener.onPadResult("-200", "pad plugin is null");
            }
            return;
        }
        this.padPlugin.removePack(packName);
    }

    public void requestPack(String packName) {
        if (padPlugin == null) {
            if (null != padListener) {
                padListener.onPadResult("-200", "pad plugin is null");
            }
            return;
        }
        Log.i("pack name ==================================" + packName);
        this.padPlugin.requestAssetDelivery(packName);
    }

    /**
     * Without a plugin this sends the "-200" result and returns an empty string, so callers must
     * treat "" as no path.
     */
    public String getAssetPath(String packName) {
        if (padPlugin == null) {
            if (null != padListener) {
                padListener.onPadResult("-200", "pad plugin is null");
            }
            return "";
        }
        return this.padPlugin.getAssetPath(packName);
    }

    public void initPlugin(Context context, PluginConfig pluginConfig) {
        // Only configs whose plugin implements IBPad are taken; a later matching config
        // replaces the earlier one.
        if (!(pluginConfig.getPlugin() instanceof IBPad)) {
            Log.w("plugin is not implement IPad");
            return;
        }
        try {
            this.padPlugin = (IBPad) pluginConfig.getPlugin();
            this.padPlugin.init(context, pluginConfig.getParams());
            // The listener is attached after init, so results the plugin emits during init are not
            // delivered.
            this.padPlugin.setPadListener(padListener);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pad initPlugin error:" + e.getMessage());
            // Cleared so a plugin whose init or listener setup failed is never called; requests
            // then get the "-200" result.
            this.padPlugin = null;
        }
    }

    public void cancelPack(String packName) {
        if (padPlugin == null) {
            if (null != padListener) {
                padListener.onPadResult("-200", "pad plugin is null");
            }
            return;
        }
        this.padPlugin.cancelPack(packName);
    }
}
