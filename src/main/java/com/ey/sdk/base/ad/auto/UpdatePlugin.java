package com.ey.sdk.base.ad.auto;

/**
 * App update hooks called by UpdateManager.
 */
public interface UpdatePlugin extends BasePlugin {
    /**
     * Update details come back as one string whose format the plugin defines.
     */
    String getUpdateInfo();
    void startUpdate();
}
