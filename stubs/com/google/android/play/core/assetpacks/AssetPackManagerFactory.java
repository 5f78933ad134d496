package com.google.android.play.core.assetpacks;

import android.content.Context;

/** Stand-in for Play Asset Delivery's AssetPackManagerFactory: one StandInAssetPackStore per app. */
public class AssetPackManagerFactory {
    private static StandInAssetPackStore store;

    public static synchronized AssetPackManager getInstance(Context context) {
        if (store == null || store.context != context.getApplicationContext()) {
            store = new StandInAssetPackStore(context.getApplicationContext());
        }
        return store;
    }
}
