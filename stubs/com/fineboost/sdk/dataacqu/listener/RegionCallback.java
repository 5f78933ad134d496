package com.fineboost.sdk.dataacqu.listener;

/** Stand-in for the YF data agent's region callback. */
public interface RegionCallback {
    void onRegSuccess(String region);

    void onRegFailed(String message);
}
