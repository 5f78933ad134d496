package com.ey.sdk.base.listener;

/**
 * Ad events for the game, each named by the AdType string of the ad.
 */
public interface IAdListener {
    /**
     * adType is the AdType.getAdType string, such as "banner" or "reward".
     */
    void onAdReady(String adType);

    void onAdFailed(String adType, String error);

    void onAdClick(String adType);

    void onAdClose(String adType);

    void onAdShow(String adType);

    void onAdReward(String adType);
}
