package com.ey.sdk.base.plugins.ump;

import com.ey.sdk.base.ad.auto.BasePlugin;

/**
 * A consent plugin.
 */
public abstract class IBUmp implements BasePlugin {
    /**
     * The region answer comes from the consent plugin itself.
     */
    public abstract boolean isEURegion();

    public abstract void showPrivacyOption();
}
