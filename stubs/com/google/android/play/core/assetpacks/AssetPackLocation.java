package com.google.android.play.core.assetpacks;

/** Stand-in for Play Asset Delivery's AssetPackLocation: where an installed pack's assets are. */
public class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
