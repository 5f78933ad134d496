package com.ey.sdk.base.ad.auto;

/**
 * Push hooks called by PushManager.
 */
public interface PushPlugin extends BasePlugin {
    /**
     * Asked through PushManager; the plugin decides how the permission is checked.
     */
    boolean isPushPermission();
    void openPush();
    void pushMessage(String content);
}
