package com.ey.sdk.base.plugins.ad.cons;

/**
 * The ad formats a plugin loads; getAdInstType names them in reports and stored counters.
 */
public enum AdInstType {
    /**
     * These strings are stored and reported, so renaming one breaks saved counters and report
     * names.
     */
    Banner("banner"),
    NativeBanner("native_banner"),
    IntersVideo("inters_video"),
    NativeInters("native_inters"),
    Reward("reward"),
    Native("native");

    private final String adInstType;

    AdInstType(String adInstType) {
        this.adInstType = adInstType;
    }

    public String getAdInstType() {
        return adInstType;
    }
}
