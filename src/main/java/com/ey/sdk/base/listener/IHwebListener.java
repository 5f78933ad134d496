package com.ey.sdk.base.listener;

/**
 * State messages of a web ad plugin; a message containing "close" ends its showing.
 */
public interface IHwebListener {
    /**
     * Matched by substring, so any message containing "close" ends the showing.
     */
    void onResult(String msg);
}
