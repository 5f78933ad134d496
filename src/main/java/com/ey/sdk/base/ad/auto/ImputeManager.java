/*
 * Singleton that keeps impute plugins keyed by class name and sends data reports to each plugin
 * that has been initialized. initPlugin records every new config, but may hold back its init
 * depending on the flag from getImputeFlag and the config's is_init_delay option. initDelayed
 * later inits everything that was held back. reportData reaches only the plugins list, so a
 * held-back plugin gets no reports until initDelayed has run.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.impute.IBImpute;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImputeManager {
    /**
     * Every accepted config by class name, held-back ones included; initDelayed walks this map.
     */
    public Map<String, PluginConfig> pluginInfos = new HashMap<>();
    /**
     * Only plugins whose init has been called, in the order they were initialized.
     */
    public final List<IBImpute> plugins = new ArrayList<>();
    public boolean initialized = false;

    public volatile static ImputeManager instance = null;

    public static ImputeManager getInstance() {
        if (instance == null) {
            synchronized (ImputeManager.class) {
                if (instance == null) {
                    instance = new ImputeManager();
                }
            }
        }
        return instance;
    }

    public void initPlugin(Context context, PluginConfig config) {
        if (!(config.getPlugin() instanceof IBImpute)) {
            Log.w("plugin is not implement IImpute");
            return;
        }
        try {
            // A second config with the same class name is ignored entirely, even when the first
            // one was held back.
            if (!pluginInfos.containsKey(config.getClassName())) {
                pluginInfos.put(config.getClassName(), config);
                int flag = SDKManager.getInstance().getImputeFlag(context);
                // The hold-back rule applies only when params contain is_init_delay; without that
                // key the plugin is initialized at once.
                if (config.getParams() != null && config.getParams().has("is_init_delay")) {
                    Log.d("Impute initPlugin ===================== index:" + flag);
                    boolean is_init_delay = config.getParams().optBoolean("is_init_delay");
                    // Held back when the flag is 2, or when it is 0 and is_init_delay is true. For
                    // example, flag 1 always inits, and flag 0 with is_init_delay false also
                    // inits.
                    if (flag == 2 || (flag == 0 && is_init_delay) ) {
                        Log.d("Impute initPlugin ===================== limit");
                        return;
                    }
                }
                IBImpute plugin = (IBImpute) config.getPlugin();
                plugins.add(plugin);
                plugin.init(context, config.getParams());
                initialized = true;
                // After an init with flag 0, the value 1 is stored under IMPUTE_INIT_FLAG.
                if (flag == 0) {
                    StoreUtils.putInt(context, "IMPUTE_INIT_FLAG", 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Impute initPlugin error:" + e.getMessage());
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initDelayed(Context context) {
        Log.d("Impute initPlugin ===================== initDelay");
        // Inits every recorded config that was held back, with no try/catch; plugins already
        // initialized are skipped.
        for (Map.Entry<String, PluginConfig> entry : pluginInfos.entrySet()) {
            IBImpute plugin = (IBImpute) entry.getValue().getPlugin();
            // The membership check on the plugins list keeps a plugin that was already initialized
            // by initPlugin from being initialized twice.
            if (plugins.contains(plugin)) continue;
            plugins.add(plugin);
            plugin.init(context, entry.getValue().getParams());
        }
        // Set even when there was nothing to initialize.
        initialized = true;
    }

    public void reportData(String reportKey, Object data, Object adRevenue) {
        // Each plugin's exception is caught and logged, so the remaining plugins still receive the
        // report.
        for (IBImpute plugin : plugins) {
            try {
                plugin.onDataReport(reportKey, data, adRevenue);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("impute plugin onRevenueReport failed." + plugin.getClass().getName());
            }
        }
    }
}
