package com.ey.sdk.base.listener;

/**
 * Asset pack results: a status code and its data.
 */
public interface IPadListener {
    /**
     * code is text, not a number, so compare it as a string.
     */
    void onPadResult(String code, String data);
}
