package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdapterResponseInfo: the source and instance of a fill. */
public class AdapterResponseInfo {
    private final String sourceName;
    private final String instanceId;
    private final String instanceName;

    public AdapterResponseInfo(String sourceName, String instanceId, String instanceName) {
        this.sourceName = sourceName;
        this.instanceId = instanceId;
        this.instanceName = instanceName;
    }

    public String getAdSourceName() {
        return sourceName;
    }

    public String getAdSourceInstanceId() {
        return instanceId;
    }

    public String getAdSourceInstanceName() {
        return instanceName;
    }
}
