package com.ey.sdk.google.pay;

import android.content.Intent;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.StandInPlayStore;
import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.SdkTestSupport;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pelrinor.spaceRacing.GameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.ey.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, pay, products, subscriptions, review and store as the game runs them, with the GooglePay
 * plugin from the plugin config (no base_url, so the server check is skipped).
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private GameActivity game;
    private List<String> lines;

    @Before
    public void startGame() {
        // setup() runs create, start and resume, so the SDK is started before a test calls the
        // bridge; each test gets a new activity.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Answers to the game arrive as the script lines the SDK sends, and the tests read them
        // from this list.
        lines = game.scriptLines;
    }

    /**
     * Waits up to 8 seconds for a line calling the function, then parses its argument as JSON.
     * Only the first such line is read, so a test that sends a second request must clear the lines
     * first.
     */
    static JSONObject result(List<String> lines, String function) throws Exception {
        assertTrue(function + " not sent", waitFor(() -> !SdkTestSupport.linesOf(lines, function).isEmpty(), 8000));
        return new JSONObject(SdkTestSupport.argument(SdkTestSupport.linesOf(lines, function).get(0)));
    }

    @Test
    public void loginWithoutAccountAnswersTestUser() throws Exception {
        HelperInterface.login();
        // With no signed-in account, login still succeeds, with the fixed user id "test" and no
        // other fields.
        assertEquals("{\"userId\":\"test\"}", result(lines, "OnLoginSuc").toString());
    }

    @Test
    public void loginWithSignedInAccountAnswersItsProfileAndToken() throws Exception {
        CredentialProviderPlayServicesImpl.signIn("109876543210", "Ada Racer", "https://example.com/ada.png");
        HelperInterface.login();
        JSONObject user = result(lines, "OnLoginSuc");
        assertEquals("109876543210", user.getString("userId"));
        assertEquals("Ada Racer", user.getString("username"));
        assertEquals("https://example.com/ada.png", user.getString("userpic"));
        // The token is a dot-separated string whose second part is URL-safe Base64 JSON claims.
        // Its aud must be the server client id.
        String claims = new String(android.util.Base64.decode(user.getString("token").split("\\.")[1], android.util.Base64.URL_SAFE));
        assertEquals("spaceracing-server-client-id", new JSONObject(claims).getString("aud"));
    }

    @Test
    public void payEndsUnpaidWhenTheUserCancels() throws Exception {
        // Without buyInNextFlow, the purchase flow ends as a user cancel. The order fails with
        // code -100 but still names the product.
        HelperInterface.pay("{\"productId\":\"gem_pack_small\",\"price\":99}");
        JSONObject order = result(lines, "OnPaySuc");
        assertFalse(order.getBoolean("state"));
        assertEquals("-100", order.getString("code"));
        assertEquals("gem_pack_small", order.getString("productId"));
    }

    @Test
    public void paidInAppPurchaseIsDeliveredAndConsumed() throws Exception {
        // Makes the next purchase flow complete with a purchase.
        StandInPlayStore.buyInNextFlow();
        HelperInterface.pay("{\"productId\":\"gem_pack_large\"}");
        JSONObject order = result(lines, "OnPaySuc");
        assertTrue(order.getBoolean("state"));
        assertFalse(order.getString("token").isEmpty());
        // cpOrderId must come without surrounding whitespace.
        assertEquals(order.getString("cpOrderId"), order.getString("cpOrderId").trim());
        // Consume runs after the game is answered, hence the wait. An owned count of 0 means the
        // in-app purchase was consumed.
        assertTrue(waitFor(() -> StandInPlayStore.ownedCount() == 0, 2000));
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndListed() throws Exception {
        StandInPlayStore.buyInNextFlow();
        HelperInterface.pay("{\"productId\":\"vip_weekly\"}");
        assertTrue(result(lines, "OnPaySuc").getBoolean("state"));
        List<Purchase> owned = new ArrayList<>();
        // A separate client reads the store's subscriptions. The subscription must still be owned,
        // not consumed, and acknowledged.
        BillingClient.newBuilder(game).build().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), (result, list) -> owned.addAll(list));
        assertTrue(waitFor(() -> owned.size() == 1 && owned.get(0).isAcknowledged(), 2000));
        JSONObject subs = new JSONObject(HelperInterface.getAllPaySubInfo());
        assertTrue(subs.getJSONObject("vip_weekly").getBoolean("expireVaild"));

        HelperInterface.reqPaySubInfo();
        // With a valid subscription held, reqPaySubInfo answers through OnSubResult with 'true'.
        assertTrue(waitFor(() -> lines.contains("if(OnSubResult){ OnSubResult('true') }"), 8000));
    }

    @Test
    public void productsAreAnsweredWithTheirPrices() throws Exception {
        HelperInterface.reqProductInfo();
        assertTrue(waitFor(() -> lines.contains("if(OnProductResult){ OnProductResult('true') }"), 4000));
        JSONArray products = new JSONArray(HelperInterface.getProductInfo());
        // Three products are answered: the two gem packs priced in dollars, and any other product
        // priced "Free".
        assertEquals(3, products.length());
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            String expected = product.getString("id").equals("gem_pack_small") ? "$0.99"
                    : product.getString("id").equals("gem_pack_large") ? "$4.99" : "Free";
            assertEquals(expected, product.getString("price"));
        }
    }

    @Test
    public void reviewFlowRunsAndStoreOpensTheAppPage() throws Exception {
        HelperInterface.showReviewAlert();
        // flowsLaunched counts the review flows launched through the review manager.
        assertTrue(waitFor(() -> ReviewManagerFactory.flowsLaunched == 1, 2000));

        HelperInterface.startAppStore("com.pelrinor.otherGame");
        // startAppStore opens the app's details page with an ACTION_VIEW intent limited to the
        // com.android.vending package.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelrinor.otherGame", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void unknownProductAndMissingProductIdFail() throws Exception {
        HelperInterface.pay("{\"productId\":\"coins_unknown\"}");
        // A product id that is not in the products list fails with this message.
        assertEquals("Failed Inconsistent product IDs", result(lines, "OnPaySuc").getString("msg"));
        // result reads only the first OnPaySuc line, so the first answer is cleared before the
        // second pay.
        lines.clear();
        HelperInterface.pay("{\"price\":5}");
        JSONObject order = result(lines, "OnPaySuc");
        assertFalse(order.getBoolean("state"));
        // A pay request without productId fails with code -200.
        assertEquals("-200", order.getString("code"));
    }
}
