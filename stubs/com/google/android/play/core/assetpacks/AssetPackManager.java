package com.google.android.play.core.assetpacks;

import com.google.android.gms.tasks.Task;

import java.util.List;

/** Stand-in for Play Asset Delivery's AssetPackManager. */
public interface AssetPackManager {
    void registerListener(AssetPackStateUpdateListener listener);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    Task<AssetPackStates> fetch(List<String> packNames);

    AssetPackStates cancel(List<String> packNames);

    Task<Void> removePack(String packName);

    AssetPackLocation getPackLocation(String packName);
}
