package com.pelrinor.spaceRacing;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import com.dalrevex.sdk.cocos.helper.HelperInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android (Robolectric) creates EasyApplication and GameActivity, which starts the SDK;
 * a short script then calls the bridge as the game does. Every script line the SDK sends is
 * printed by GameActivity; at the end, what the stand-ins recorded in the Android log is printed.
 * Run with: mvn -q test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void play() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Gives the package a signing certificate, so code that reads the app's signature finds
        // one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        System.out.println("== start: EasyApplication and GameActivity");
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Lets queued main-looper tasks and background work run before the script starts.
        run(3000);

        System.out.println("== script: login, remote config, products, asset packs, banner");
        HelperInterface.login();
        HelperInterface.reqRemoteConfig();
        HelperInterface.reqProductInfo();
        HelperInterface.requestAssetDelivery("tracks_desert");
        HelperInterface.showBanner();
        HelperInterface.reportEvent("game_event_race_start", "{\"Track\":\"dune_run\"}");
        // These are read right after the calls above, so values that load in the background, such
        // as the GAID, may still be empty.
        System.out.println("language=" + HelperInterface.getLanguage() + " network=" + HelperInterface.getNetworkType()
                + " isEURegion=" + HelperInterface.isEURegion() + " gaid=" + HelperInterface.getGaid());
        run(5000);
        System.out.println("products=" + HelperInterface.getProductInfo());
        System.out.println("assetPath=" + HelperInterface.getAssetPath("tracks_desert"));
        System.out.println("deviceInfo=" + HelperInterface.getDeviceInfo());

        System.out.println("== script: ads when ready, then a purchase the user cancels");
        // The ad flags are printed before the wait, so ads may not be ready yet; the shows come
        // after run(4000).
        System.out.println("getIntersFlag=" + HelperInterface.getIntersFlag() + " getVideoFlag=" + HelperInterface.getVideoFlag()
                + " getNativeFlag=" + HelperInterface.getNativeFlag());
        run(4000);
        HelperInterface.showInters("level_end");
        run(3000);
        HelperInterface.showVideo("double_coins");
        run(3000);
        HelperInterface.hideBanner();
        HelperInterface.showNativeAd("pause");
        run(5000);
        HelperInterface.pay("{\"productId\":\"gem_pack_small\"}");
        run(2000);

        System.out.println("== stop");
        // Finishing the lifecycle lets the SDK shut down its ad schedulers before the log is
        // printed.
        game.pause().stop().destroy();
        run(500);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("FA") || item.tag.equals("YFDataAgent") || item.tag.equals("Tenjin")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }

    /**
     * Alternates 50 ms of main-looper time with 50 ms of real sleep. This way posted tasks and
     * real background threads both progress, and the looper advances about as far as the wall
     * clock.
     */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
