package com.ey.sdk.base.plugins.impute;

import com.ey.sdk.base.ad.auto.BasePlugin;

/**
 * An attribution plugin that receives ad revenue data.
 */
public abstract class IBImpute implements BasePlugin {
    public abstract void onDataReport(String platform, Object data, Object revenue);

    /**
     * revenue arrives as a string here, unlike the Object in onDataReport.
     */
    public abstract void onCustomEvent(String eventName, String revenue);
}
