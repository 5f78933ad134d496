package com.fineboost.sdk.dataacqu.listener;

/** Stand-in for the YF data agent's init callback. */
public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String message);
}
