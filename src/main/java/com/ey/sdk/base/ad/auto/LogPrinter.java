package com.ey.sdk.base.ad.auto;

/**
 * One log output of the SDK's Log facade.
 */
public interface LogPrinter {
    void logError(String TAG, String message);

    void logWarn(String TAG, String message);

    void logDebug(String TAG, String message);

    void logInfo(String TAG, String message);

    /**
     * flush has no default, so every printer must implement it, even as a no-op.
     */
    void flush();
}
