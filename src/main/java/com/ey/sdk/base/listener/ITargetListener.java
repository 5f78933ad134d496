package com.ey.sdk.base.listener;

/**
 * Events of one ad object of a plugin, sent to the ad instance that owns it.
 */
public interface ITargetListener {
    void onAdReady();

    void onAdFailed(String message);

    void onAdShow();

    void onAdClick();

    void onAdReward();

    void onAdClose();

    /**
     * Both are typed as Object so that any network's ad and revenue objects fit.
     */
    void onAdRevenue(Object ad, Object revenue);
}
