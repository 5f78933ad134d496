package com.ey.sdk.base.plugins.ad.cons;

/**
 * The ad kinds the game asks for; getAdType is the name sent to the script.
 */
public enum AdType {
    /**
     * These strings reach the script, so changing one changes what the game sees.
     */
    Banner("banner"),
    Inters("inters"),
    Reward("reward"),
    Native("native"),
    Splash("splash"),
    Template("template");

    private final String adType;

    AdType(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }
}
