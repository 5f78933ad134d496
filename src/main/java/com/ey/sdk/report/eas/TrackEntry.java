package com.ey.sdk.report.eas;

import org.json.JSONObject;

/**
 * One event that EasReport holds until the data agent is ready.
 */
public class TrackEntry {
    public final int type;
    public final String eventName;
    public final JSONObject params;

    /**
     * params is stored as given, so later changes to that JSONObject show up here.
     */
    public TrackEntry(int type, String eventName, JSONObject params) {
        this.type = type;
        this.eventName = eventName;
        this.params = params;
    }
}
