package com.ey.sdk.base.ad.auto;

/**
 * Share hook called by ShareManager.
 */
public interface SharePlugin extends BasePlugin {
    /**
     * The share request arrives as one JSON string, which the plugin parses itself.
     */
    void shareMessage(String json);
}
