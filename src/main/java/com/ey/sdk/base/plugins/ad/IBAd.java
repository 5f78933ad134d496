package com.ey.sdk.base.plugins.ad;

import com.ey.sdk.base.ad.auto.BasePlugin;
import com.ey.sdk.base.listener.IAdInitListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

/**
 * An ad plugin: it initialises its ad network and makes one ad object per requested format.
 */
public abstract class IBAd implements BasePlugin {
    /**
     * Public so the plugin can report its init result itself; null until setInitListener is
     * called, so a plugin must not report before then.
     */
    public IAdInitListener adInitListener;

    public abstract IBBaseAd getBaseAd(AdInstType adInstType);

    /**
     * A plugin that serves one network answers every channel with its own ad object.
     */
    public IBBaseAd getBaseAd(AdInstType adInstType, String channel) {
        return getBaseAd(adInstType);
    }

    public void setInitListener(IAdInitListener listener) {
        this.adInitListener = listener;
    }
}
