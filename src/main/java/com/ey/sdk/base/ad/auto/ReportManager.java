/*
 * Singleton that fans analytics calls out to reporting plugins. initPlugin registers each IBReport
 * plugin once by class name and initializes it. The track, user and super-property methods then
 * send the same call to every registered plugin in registration order. Each call catches and logs
 * exceptions per plugin, so one failing plugin does not stop the rest. track also drops events
 * whose name contains any of several reserved substrings before any plugin sees them.
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.report.IBReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportManager {
    public volatile static ReportManager instance = null;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keyed by class name to keep duplicates out, while plugins holds the same plugins in
     * insertion order for iteration.
     */
    public final Map<String, PluginConfig> pluginsById = new HashMap<>();
    public final List<IBReport> plugins = new ArrayList<>();

    public void initPlugin(Context context, PluginConfig config) {
        if (!(config.getPlugin() instanceof IBReport)) {
            Log.w("plugin is not implement IReport");
            return;
        }
        try {
            // A repeated class name is skipped, so passing the same config twice initializes the
            // plugin only once.
            if (!pluginsById.containsKey(config.getClassName())) {
                pluginsById.put(config.getClassName(), config);
                IBReport plugin = (IBReport) config.getPlugin();
                // Added to the list before init, so a plugin whose init throws stays registered
                // and still receives later calls.
                plugins.add(plugin);
                plugin.init(context, config.getParams());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Report initPlugin error:" + e.getMessage());
        }
    }

    public void track(int type, String event, JSONObject params) {
        // Matching is by substring, so a name that merely contains a reserved part, such as
        // "x_pay_event_y", is dropped too. Null or empty event names pass the filter and go to
        // every plugin.
        if (!TextUtils.isEmpty(event) && (event.contains("ump_event") || event.contains("pad_event") || event.contains("cross_event") || event.contains("admob_lt_event") || event.contains("inout_event") || event.contains("pay_event"))) {
            Log.d("report ==================================== limit for event:" + event);
            return;
        }
        for (IBReport plugin : plugins) {
            try {
                plugin.track(type, event, params);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin track failed." + plugin.getClass().getName());
            }
        }
    }

    public void trackUserSet(String uuid) {
        for (IBReport plugin : plugins) {
            try {
                plugin.trackUserSet(uuid);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin trackUserSet failed." + plugin.getClass().getName());
            }
        }
    }

    public void setSuperProperties(JSONObject jsonObj) {
        for (IBReport plugin : plugins) {
            try {
                plugin.setSuperProperties(jsonObj);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin setSuperProperties failed." + plugin.getClass().getName());
            }
        }
    }

    public void trackUserAdd(final String propertyName, final int propertyValue) {
        for (IBReport plugin : plugins) {
            try {
                plugin.trackUserAdd(propertyName, propertyValue);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin trackUserAdd failed." + plugin.getClass().getName());
            }
        }
    }
}
