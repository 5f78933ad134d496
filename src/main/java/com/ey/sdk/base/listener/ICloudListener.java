package com.ey.sdk.base.listener;

import org.json.JSONObject;

/**
 * Receives the whole cloud config once a cloud plugin has it.
 */
public interface ICloudListener {
    /**
     * The whole config object arrives at once, not one key's value.
     */
    void onResult(JSONObject config);
}
