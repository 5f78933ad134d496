package com.ey.sdk.base.ad.auto;

/**
 * Cross-promotion hooks called by CrossManager.
 */
public interface CrossPlugin extends BasePlugin {
    /**
     * Both hooks have no default, so every cross plugin must implement them as well as init.
     */
    String getCrossList(String url, int max);
    void crossAction(String packageName, String action, String title, String content);
}
