package com.ey.sdk.base.ad.auto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * A plugin module loaded by class name from the plugin config. It is initialised with its params
 * and is handed the game activity's lifecycle; a plugin overrides only the calls it needs.
 */
public interface BasePlugin {
    void init(Context context, JSONObject params);

    /**
     * Only this hook receives the activity; the other lifecycle calls take no arguments, so a
     * plugin that needs the activity later must keep it from here.
     */
    default void onCreate(Activity activity) {
    }

    default void onStart() {
    }

    default void onRestart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onBackPressed() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
