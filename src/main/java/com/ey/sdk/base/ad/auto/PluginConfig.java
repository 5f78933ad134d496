/*
 * Holds one plugin entry from the plugins JSON: type, name, class name, params and the instance
 * built from the class name, which parse creates at once.
 */
package com.ey.sdk.base.ad.auto;

import android.text.TextUtils;

import com.ey.sdk.base.common.utils.BaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class:自动补节点初始化参数JSON管理器
 */
public class PluginConfig {
    public String name;
    public String className;
    public JSONObject params;
    public BasePlugin plugin;
    public String type;

    public PluginConfig() {
    }

    public String getClassName() {
        return this.className;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public JSONObject getParams() {
        return this.params;
    }

    public BasePlugin getPlugin() {
        return this.plugin;
    }

    public void setPlugin(BasePlugin plugin) {
        this.plugin = plugin;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    /**
     * type, name and class are required: a missing one makes getString throw, and the result is
     * null. Missing params become an empty JSONObject. The plugin stays null when class is empty
     * or doNoArgsInstance returns null, and callers check for that. An object that is not a
     * BasePlugin makes the cast throw ClassCastException, which this catch does not handle.
     */
    public static PluginConfig parse(JSONObject object) {
        try {
            PluginConfig pluginConfig = new PluginConfig();
            pluginConfig.setType(object.getString("type"));
            pluginConfig.setName(object.getString("name"));
            pluginConfig.setClassName(object.getString("class"));
            JSONObject params = object.optJSONObject("params");
            pluginConfig.setParams(params == null ? new JSONObject() : params);
            if (!TextUtils.isEmpty(pluginConfig.getClassName())) {
                BasePlugin plugin = (BasePlugin) BaseUtils.doNoArgsInstance(pluginConfig.getClassName());
                if (plugin != null) pluginConfig.setPlugin(plugin);
            }
            return pluginConfig;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }
}
