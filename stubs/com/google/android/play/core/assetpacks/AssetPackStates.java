package com.google.android.play.core.assetpacks;

import java.util.Map;

/** Stand-in for Play Asset Delivery's AssetPackStates: the states of the packs asked for. */
public class AssetPackStates {
    private final Map<String, AssetPackState> states;

    AssetPackStates(Map<String, AssetPackState> states) {
        this.states = states;
    }

    public Map<String, AssetPackState> packStates() {
        return states;
    }
}
