/*
 * Reads the plugin list from an asset file, turns each entry into a PluginConfig and hands each
 * one to the manager for its type, in two rounds. init, given the Application, loads the list and
 * starts the types that need only an application context; onActivityCreated later starts the
 * activity-bound types and then throws the list away. After that round pluginConfigs is null, so a
 * second onActivityCreated finds nothing to do.
 */
package com.ey.sdk.base.ad.auto;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class:自动补节点参数加载器
 */
public class PluginLoader {
    /**
     * Set to null by clearConfigs, which is why both init rounds guard against null.
     */
    public List<PluginConfig> pluginConfigs = new ArrayList<>();
    public static volatile PluginLoader instance = null;

    public static PluginLoader getInstance() {
        if (instance == null) {
            synchronized (PluginLoader.class) {
                if (instance == null) {
                    instance = new PluginLoader();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        loadPluginsJson(application);
        initFirstPlugins(application);
    }

    public final void initFirstPlugins(Application application) {
        if (pluginConfigs == null || pluginConfigs.size() == 0) return;
        // SDKManager gets a copy, so clearing this list later leaves its copy intact.
        SDKManager.getInstance().addPlugins(new ArrayList<>(pluginConfigs));
        for (PluginConfig pluginConfig : pluginConfigs) {
            // Entries with no instance are logged and skipped; unknown types are ignored, and one
            // manager's exception does not stop the loop.
            if (pluginConfig.getPlugin() == null) {
                Log.e("plugin instance failed." + pluginConfig.getClassName());
                continue;
            }
            try {
                if ("impute".equals(pluginConfig.getType())) {
                    ImputeManager.getInstance().initPlugin(application, pluginConfig);
                } else if ("report".equals(pluginConfig.getType())) {
                    ReportManager.getInstance().initPlugin(application, pluginConfig);
                } else if ("ad".equals(pluginConfig.getType())) {
                    AdManager.getInstance().initPlugin(application, pluginConfig);
                } else if ("cloud".equals(pluginConfig.getType())) {
                    CloudManager.getInstance().initPlugin(application, pluginConfig);
                } else if ("ump".equals(pluginConfig.getType())) {
                    GdprManager.getInstance().initPlugin(application, pluginConfig);
                } else if ("push".equals(pluginConfig.getType())) {
                    PushManager.getInstance().initPlugin(application, pluginConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("first initPlugin error:" + e.getMessage());
            }
        }
    }

    public final void loadPluginsJson(Application application) {
        // The asset name is kept Base64-encoded and decoded at run time; a missing or empty file
        // leaves the list empty.
        String text = BaseUtils.loadAssetFile(application, new String(Base64.decode("c2RrX3BsdWdpbnMuanNvbg==", Base64.DEFAULT)));
        if (TextUtils.isEmpty(text)) {
            Log.w("there is no file in plugins.json");
            return;
        }
        try {
            // content that is not plain JSON is stored encrypted
            if (!text.trim().startsWith("{") && !text.trim().startsWith("[")) {
                // The decryption key is also kept Base64-encoded.
                text = BaseUtils.decrypt(text, new String(Base64.decode("YTRiZDA0NzhmZmUwZGQyMDc0NWMzYjY3OGIyMjZkZjg=", Base64.DEFAULT)));
            }
            // The top level must be an array; a JSONException stops the loop and keeps the entries
            // added so far, and entries for which parse returns null are skipped.
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                PluginConfig config = PluginConfig.parse(array.getJSONObject(i));
                if (config != null) {
                    pluginConfigs.add(config);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onActivityCreated(Activity activity) {
        initActivityPlugins(activity);
    }

    /**
     * This round skips entries by empty class name rather than by null instance; each manager's
     * instanceof check then rejects configs with no plugin.
     */
    public final void initActivityPlugins(Activity activity) {
        if (pluginConfigs == null || pluginConfigs.size() == 0) return;
        for (PluginConfig pluginConfig : pluginConfigs) {
            if (TextUtils.isEmpty(pluginConfig.getClassName())) {
                Log.e("plugin instance failed, class is null.");
                continue;
            }
            try {
                if ("pad".equals(pluginConfig.getType())) {
                    PadManager.getInstance().initPlugin(activity, pluginConfig);
                } else if ("pay".equals(pluginConfig.getType())) {
                    PayManager.getInstance().initPlugin(activity, pluginConfig);
                } else if ("cross".equals(pluginConfig.getType())) {
                    CrossManager.getInstance().initPlugin(activity, pluginConfig);
                } else if ("snapshot".equals(pluginConfig.getType())) {
                    SnapshotManager.getInstance().initPlugin(activity, pluginConfig);
                } else if("update".equals(pluginConfig.getType())){
                    UpdateManager.getInstance().initPlugin(activity, pluginConfig);
                } else if("share".equals(pluginConfig.getType())){
                    ShareManager.getInstance().initPlugin(activity, pluginConfig);
                } else if("hweb".equals(pluginConfig.getType())){
                    HwebManager.getInstance().initPlugin(activity, pluginConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("initPlugin error:" + e.getMessage());
            }
        }
        clearConfigs();
    }

    public void clearConfigs() {
        if (pluginConfigs != null) {
            pluginConfigs.clear();
            pluginConfigs = null;
        }
    }
}
