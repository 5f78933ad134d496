/*
 * Sends each log level of the LogPrinter interface straight to the matching android.util.Log call
 * under the caller's tag; flush has an empty body because nothing is held back here.
 */
package com.ey.sdk.base.ad.auto;

import android.util.Log;

/**
 * android log 打印接口
 */
public class AndroidLogPrinter implements LogPrinter {

    @Override
    public void logError(String TAG, String message) {
        Log.e(TAG, message);
    }

    @Override
    public void logWarn(String TAG, String message) {
        Log.w(TAG, message);
    }

    @Override
    public void logDebug(String TAG, String message) {
        Log.d(TAG, message);
    }

    @Override
    public void logInfo(String TAG, String message) {
        Log.i(TAG, message);
    }

    @Override
    public void flush() {

    }
}
