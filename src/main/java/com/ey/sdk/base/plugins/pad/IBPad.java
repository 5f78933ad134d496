package com.ey.sdk.base.plugins.pad;

import com.ey.sdk.base.ad.auto.BasePlugin;
import com.ey.sdk.base.listener.IPadListener;

/**
 * An asset pack plugin.
 */
public abstract class IBPad implements BasePlugin {
    public IPadListener padListener;

    public void setPadListener(IPadListener listener) {
        this.padListener = listener;
    }

    /**
     * Takes packNames in one string, while the other pack calls take a single packName.
     */
    public abstract void requestAssetDelivery(String packNames);

    public abstract String getAssetPath(String packName);

    public abstract void removePack(String packName);

    public abstract void cancelPack(String packName);
}
