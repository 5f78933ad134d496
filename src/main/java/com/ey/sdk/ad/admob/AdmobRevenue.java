package com.ey.sdk.ad.admob;

import com.google.android.gms.ads.ResponseInfo;

/**
 * The ad a paid event belongs to, handed on with the event's value to the impute plugins.
 */
public class AdmobRevenue {
    /**
     * Built fresh for each paid event, holding that event's ad unit id and response info.
     */
    private String adUnitId;
    private ResponseInfo responseInfo;

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }
}
