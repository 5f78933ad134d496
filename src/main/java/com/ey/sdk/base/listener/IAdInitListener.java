package com.ey.sdk.base.listener;

/**
 * Told once an ad plugin has finished its own initialisation.
 */
public interface IAdInitListener {
    /**
     * Called once per plugin; flag carries the outcome of its initialisation.
     */
    void onInitResult(boolean flag);
}
