package com.pelrinor.spaceRacing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrevex.sdk.cocos.helper.HelperInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Example of the host's part: the game's activity. It starts the SDK bridge on itself and hands it
 * the activity lifecycle (init already gives the plugins onCreate). The script engine is played by
 * a listener that prints, and keeps, every script line the SDK sends.
 */
public class GameActivity extends Activity {
    /**
     * A synchronized list, so the listener can add lines from any thread while tests read them.
     */
    public final List<String> scriptLines = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs after super.onCreate, so the activity is fully created before the plugins get
        // their onCreate.
        HelperInterface.init(this, line -> {
            System.out.println("script <- " + line);
            scriptLines.add(line);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        HelperInterface.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        HelperInterface.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HelperInterface.onResume();
    }

    @Override
    protected void onPause() {
        // Going down, the SDK is told first and super runs after. Going up, the order is reversed.
        HelperInterface.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        HelperInterface.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        HelperInterface.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The SDK sees the back press before super, which by default finishes the activity.
        HelperInterface.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onNewIntent does not replace getIntent(), so the new intent is passed on as received.
        super.onNewIntent(intent);
        HelperInterface.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are forwarded unchanged, so plugins match them against their
        // own requests.
        super.onActivityResult(requestCode, resultCode, data);
        HelperInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HelperInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
