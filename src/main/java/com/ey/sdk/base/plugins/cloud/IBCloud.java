package com.ey.sdk.base.plugins.cloud;

import com.ey.sdk.base.ad.auto.BasePlugin;
import com.ey.sdk.base.listener.ICloudListener;

/**
 * A cloud config plugin.
 */
public abstract class IBCloud implements BasePlugin {
    public abstract void reqCloudConfig(ICloudListener listener);

    /**
     * Reads one key of the config fetched by reqCloudConfig.
     */
    public abstract String getCloudConfig(String key);
}
