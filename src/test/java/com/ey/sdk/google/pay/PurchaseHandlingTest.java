package com.ey.sdk.google.pay;

import com.android.billingclient.api.StandInPlayStore;
import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.base.ad.auto.PayManager;
import com.ey.sdk.base.ad.auto.PluginConfig;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.google.pay.billing.BillingConnectListener;
import com.pelrinor.spaceRacing.GameActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.ey.sdk.SdkTestSupport.waitFor;
import static com.ey.sdk.google.pay.PayJobsTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * GooglePay's purchase handling: the pay server's check (a local MockWebServer named by base_url
 * in the pay params), consume and acknowledge, and subscription expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHandlingTest {
    /**
     * One mock server per test, shut down after each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * With a server, base_url is written into the pay plugin's params before the activity is
     * built, so GooglePay sends each purchase to the mock server for a check. Without one, the
     * config stays as loaded and no check is made.
     */
    private List<String> startGame(boolean withServer) throws Exception {
        if (withServer) {
            for (Object config : SDKManager.getInstance().plugins) {
                if ("pay".equals(((PluginConfig) config).getType())) {
                    ((PluginConfig) config).getParams().put("base_url", server.url("/").toString());
                }
            }
        }
        return Robolectric.buildActivity(GameActivity.class).setup().get().scriptLines;
    }

    private List<String> buy(String productId, String serverAnswer) throws Exception {
        // The answer is queued before the game starts, so it is ready for the first check request.
        server.enqueue(new MockResponse().setBody(serverAnswer).setHeader("Content-Type", "application/json"));
        List<String> lines = startGame(true);
        StandInPlayStore.buyInNextFlow();
        HelperInterface.pay("{\"productId\":\"" + productId + "\"}");
        return lines;
    }

    @Test
    public void subQueryAnswersFalseWhenTheStoreCannotConnect() throws Exception {
        List<String> lines = startGame(false);
        // The store connection fails at once, so the subscription query cannot reach the store.
        GooglePay pay = new GooglePay() {
            @Override
            public void checkBillingClient(BillingConnectListener listener) {
                listener.onConnectFailed();
            }
        };
        pay.setChannelListener(PayManager.getInstance().channelListener);
        // Marks a game request for subscription info as pending; the connection failure must
        // answer it with 'false'.
        pay.subQueryRequested = true;
        new SUBSHandlePreOrder(pay).onFetchProductsInfoResult(true);
        assertTrue(waitFor(() -> lines.contains("if(OnSubResult){ OnSubResult('false') }"), 2000));
    }

    @Test
    public void serverCheckPassingDeliversAndConsumes() throws Exception {
        // Code 200 with purchaseState 0 passes the check for an in-app product.
        List<String> lines = buy("gem_pack_small", "{\"code\":\"200\",\"data\":{\"purchaseState\":0,\"acknowledgementState\":0}}");
        JSONObject order = result(lines, "OnPaySuc");
        assertTrue(order.getBoolean("state"));

        RecordedRequest check = server.takeRequest(1, TimeUnit.SECONDS);
        // The check is posted as a form to /google/purchases/products, carrying the product id,
        // the purchase token and a signature.
        assertEquals("/google/purchases/products", check.getPath());
        String form = check.getBody().readUtf8();
        assertTrue(form, form.contains("productId=gem_pack_small") && form.contains("token=" + order.getString("token"))
                && form.contains("signature="));
        assertTrue(waitFor(() -> StandInPlayStore.ownedCount() == 0, 2000));
    }

    @Test
    public void serverCheckFailingFailsTheOrderAndKeepsThePurchase() throws Exception {
        List<String> lines = buy("gem_pack_small", "{\"code\":\"403\",\"msg\":\"unknown token\"}");
        assertFalse(result(lines, "OnPaySuc").getBoolean("state"));
        // A failed check leaves the purchase unconsumed with the store.
        assertEquals(1, StandInPlayStore.ownedCount());

        lines.clear();
        // Code 200 alone is not enough: purchaseState 1 fails with its own message.
        List<String> again = buy("gem_pack_large", "{\"code\":\"200\",\"data\":{\"purchaseState\":1}}");
        assertEquals("No valid product found", result(again, "OnPaySuc").getString("msg"));
    }

    @Test
    public void expiredSubscriptionFailsAndIsListedInvalid() throws Exception {
        // An expiry one hour (3,600,000 ms) in the past.
        long past = System.currentTimeMillis() - 3600_000L;
        List<String> lines = buy("vip_weekly", "{\"code\":\"200\",\"data\":{\"paymentState\":1,\"acknowledgementState\":0,"
                + "\"expiryTimeMillis\":" + past + "}}");
        JSONObject order = result(lines, "OnPaySuc");
        assertFalse(order.getBoolean("state"));
        assertEquals("Subscription invalid", order.getString("msg"));
        JSONObject sub = new JSONObject(HelperInterface.getAllPaySubInfo()).getJSONObject("vip_weekly");
        assertFalse(sub.getBoolean("expireVaild"));
        // expireTime is kept in seconds: an expiry of 1,700,000,000,000 ms is listed as
        // 1,700,000,000.
        assertEquals(past / 1000, sub.getLong("expireTime"));
    }

    @Test
    public void consumeFailureIsRetriedAndDeliveredOnce() throws Exception {
        List<String> lines = startGame(false);
        // The first consume fails. The SDK must retry until the purchase is gone, and the game
        // must still get exactly one OnPaySuc.
        StandInPlayStore.failNextConsume();
        StandInPlayStore.buyInNextFlow();
        HelperInterface.pay("{\"productId\":\"gem_pack_small\"}");
        assertTrue(result(lines, "OnPaySuc").getBoolean("state"));
        assertTrue(waitFor(() -> StandInPlayStore.ownedCount() == 0, 3000));
        assertEquals(1, lines.stream().filter(l -> l.startsWith("if(OnPaySuc)")).count());
    }
}
