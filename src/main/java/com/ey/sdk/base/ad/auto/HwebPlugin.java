package com.ey.sdk.base.ad.auto;

import com.ey.sdk.base.listener.IHwebListener;

/**
 * Web ad hooks called by HwebManager.
 */
public interface HwebPlugin extends BasePlugin {
    /**
     * All three have no default, so a web plugin must implement them as well as init.
     */
    boolean isCanShow();
    void showWeb();
    void setHwebListener(IHwebListener listener);
}
