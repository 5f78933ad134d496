package com.dalrevex.sdk.cocos.helper;

/**
 * Receives each script line that HelperInterface sends to the game's script engine.
 */
public interface HelperListener {
    /**
     * Called once for each script line, with the script text as the only argument.
     */
    void callToCocos(String script);
}
