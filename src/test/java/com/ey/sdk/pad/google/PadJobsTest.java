package com.ey.sdk.pad.google;

import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.SdkTestSupport;
import com.pelrinor.spaceRacing.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.ey.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Asset packs as the game requests them; the stand-in store holds the packs under the app's
 * assets/asset_packs.
 */
@RunWith(RobolectricTestRunner.class)
public class PadJobsTest {
    private List<String> lines;

    @Before
    public void startGame() {
        lines = Robolectric.buildActivity(GameActivity.class).setup().get().scriptLines;
    }

    /** "code:status" of each onPadResult line about the pack, in order. */
    private List<String> states(String pack) throws Exception {
        List<String> states = new ArrayList<>();
        for (String line : SdkTestSupport.linesOf(lines, "onPadResult")) {
            JSONObject result = new JSONObject(SdkTestSupport.argument(line));
            if (result.getString("data").contains("packName=" + pack)) {
                String data = result.getString("data");
                // Keeps the status text. For example, "...packName=x, status=not installed, ..."
                // gives "not installed". Matching stops at the first character that is neither a
                // lowercase letter nor a space.
                states.add(result.getString("code") + ":" + data.replaceAll(".*status=([a-z ]+).*", "$1"));
            }
        }
        return states;
    }

    @Test
    public void requestedPacksDownloadToCompletedAndCanBeRemoved() throws Exception {
        HelperInterface.requestAssetDelivery("tracks_desert;ships_classic");
        // Three pieces after splitting means two completed lines, one for each requested pack.
        assertTrue(waitFor(() -> lines.toString().split("status=completed").length == 3, 4000));
        // A fresh pack goes from 8 (not installed) through 1 to 4 (completed), in this order.
        assertEquals(List.of("8:not installed", "1:pending", "2:downloading", "3:transferring", "4:completed"),
                states("tracks_desert"));
        // The second pack passes through the same five states, so its fifth state is completed.
        assertEquals("4:completed", states("ships_classic").get(4));

        // The pack's files from assets/asset_packs are at the returned path.
        String path = HelperInterface.getAssetPath("tracks_desert");
        assertTrue(new File(path, "tracks.json").isFile());

        lines.clear();
        HelperInterface.requestAssetDelivery("tracks_desert");
        // A pack that is already completed answers at once with two completed lines and no new
        // download.
        assertTrue(waitFor(() -> lines.size() == 2, 2000));
        assertEquals(List.of("4:completed", "4:completed"), states("tracks_desert"));

        HelperInterface.removePack("tracks_desert");
        // A removed pack has an empty path; the other pack stays in place.
        assertEquals("", HelperInterface.getAssetPath("tracks_desert"));
        assertTrue(new File(HelperInterface.getAssetPath("ships_classic"), "ships.json").isFile());
    }

    @Test
    public void missingPackFailsAndCancelStopsAFetch() throws Exception {
        HelperInterface.requestAssetDelivery("no_such_pack");
        assertTrue(waitFor(() -> lines.size() == 2, 2000));
        // An unknown pack goes from 8 (not installed) straight to 5 (failed).
        assertEquals(List.of("8:not installed", "5:failed"), states("no_such_pack"));

        HelperInterface.requestAssetDelivery("ships_classic");
        // Cancel is sent only once the fetch is pending, so it stops a fetch that is running.
        assertTrue(waitFor(() -> lines.toString().contains("status=pending"), 2000));
        HelperInterface.cancelPack("ships_classic");
        assertTrue(waitFor(() -> lines.toString().contains("status=cancel"), 2000));
        assertEquals(List.of("8:not installed", "1:pending", "6:cancel"), states("ships_classic"));
        assertEquals("", HelperInterface.getAssetPath("ships_classic"));
    }
}
