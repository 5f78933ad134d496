package com.pelrinor.spaceRacing;

import android.os.Looper;

import com.dalrevex.sdk.cocos.helper.HelperInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android (Robolectric) creates EasyApplication and GameActivity, which starts the SDK;
 * a short script then calls the bridge as the game does. Every script line the SDK sends is
 * printed by GameActivity. Run with: mvn -q test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void play() throws Exception {
        System.out.println("== start: EasyApplication and GameActivity");
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        run(4000);

        System.out.println("== script: login, remote config, products, banner");
        HelperInterface.login();
        HelperInterface.reqRemoteConfig();
        HelperInterface.reqProductInfo();
        HelperInterface.showBanner();
        System.out.println("language=" + HelperInterface.getLanguage() + " network=" + HelperInterface.getNetworkType()
                + " deviceInfo=" + HelperInterface.getDeviceInfo());
        run(6000);

        System.out.println("== script: ads when ready");
        System.out.println("getIntersFlag=" + HelperInterface.getIntersFlag() + " getVideoFlag=" + HelperInterface.getVideoFlag()
                + " getNativeFlag=" + HelperInterface.getNativeFlag());
        run(6000);
        HelperInterface.showInters("level_end");
        run(3000);
        HelperInterface.showVideo("double_coins");
        run(3000);

        System.out.println("== stop");
        game.pause().stop().destroy();
        run(500);
    }

    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
