/*
 * Collects every cloud-config plugin in registration order and fans requests out to them, catching
 * and logging each plugin's exceptions so one failing plugin does not stop the others.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.cloud.IBCloud;
import com.ey.sdk.base.listener.ICloudListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Class:云配置管理器
 */
public class CloudManager {
    public static volatile CloudManager instance = null;
    public final List<IBCloud> plugins = new ArrayList<>();

    public CloudManager() {
    }

    public static CloudManager getInstance() {
        if (instance == null) {
            synchronized (CloudManager.class) {
                if (instance == null) {
                    instance = new CloudManager();
                }
            }
        }
        return instance;
    }

    public void initPlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof IBCloud)) {
            Log.w("plugin is not implement ICloud");
            return;
        }
        try {
            IBCloud cloudPlugin = (IBCloud) pluginConfig.getPlugin();
            // Added before init runs, so the plugin stays in the list even if its init throws.
            plugins.add(cloudPlugin);
            cloudPlugin.init(context, pluginConfig.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Cloud initPlugin error:" + e.getMessage());
        }
    }

    public void requestConfig(ICloudListener listener) {
        for (IBCloud plugin : plugins) {
            try {
                plugin.reqCloudConfig(listener);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("cloud plugin reqRemoteConfig failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * Returns the first plugin's answer, even a null one; later plugins are asked only when
     * earlier ones throw. With no plugins, or when every plugin throws, the result is null.
     */
    public String getConfig(String key) {
        for (IBCloud plugin : plugins) {
            try {
                return plugin.getCloudConfig(key);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("cloud plugin getRemoteConfig failed." + plugin.getClass().getName());
            }
        }
        return null;
    }
}
