package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's billing service (not served here): its own small catalogue of
 * products, the purchases it owns for this user, and the billing flow. A flow ends unpaid, as the
 * user cancelling it, unless a test's own call to buyInNextFlow() makes the next flow deliver a
 * purchase. Answers arrive on the main looper, as Play Billing sends them.
 */
public final class StandInPlayStore {
    static final Map<String, ProductDetails> CATALOGUE = new LinkedHashMap<>();
    static final List<Purchase> OWNED = new ArrayList<>();
    private static boolean buyInNextFlow = false;
    private static boolean failNextConsume = false;

    static {
        add(new ProductDetails("gem_pack_small", BillingClient.ProductType.INAPP, "Small gem pack", "120 gems", 990000L, null));
        add(new ProductDetails("gem_pack_large", BillingClient.ProductType.INAPP, "Large gem pack", "800 gems", 4990000L, null));
        add(new ProductDetails("vip_weekly", BillingClient.ProductType.SUBS, "VIP weekly", "No ads and double coins", 1990000L,
                Arrays.asList(new ProductDetails.PricingPhase(0L, "P1W"), new ProductDetails.PricingPhase(1990000L, "P1W"))));
    }

    private StandInPlayStore() {
    }

    private static void add(ProductDetails details) {
        CATALOGUE.put(details.getProductId(), details);
    }

    /** Test's own call: the user pays in the next billing flow instead of cancelling it. */
    public static synchronized void buyInNextFlow() {
        buyInNextFlow = true;
    }

    /** Test's own call: the next consume is refused with an error. */
    public static synchronized void failNextConsume() {
        failNextConsume = true;
    }

    /** How many purchases the store owns for this user (not yet consumed). */
    public static synchronized int ownedCount() {
        return OWNED.size();
    }

    /** Test's own call: the store forgets every purchase and pending choice, as for a new user. */
    public static synchronized void reset() {
        OWNED.clear();
        buyInNextFlow = false;
        failNextConsume = false;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static synchronized Purchase flow(String productId, String profileId) {
        if (!buyInNextFlow) {
            return null;
        }
        buyInNextFlow = false;
        Purchase purchase = new Purchase(productId, "GPA.stand-in-" + (OWNED.size() + 1), UUID.randomUUID().toString(),
                profileId);
        OWNED.add(purchase);
        return purchase;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : OWNED) {
            if (CATALOGUE.get(purchase.getProducts().get(0)).getProductType().equals(productType)) list.add(purchase);
        }
        return list;
    }

    static synchronized int consume(String token) {
        if (failNextConsume) {
            failNextConsume = false;
            return BillingClient.BillingResponseCode.ERROR;
        }
        return OWNED.removeIf(p -> p.getPurchaseToken().equals(token)) ? BillingClient.BillingResponseCode.OK
                : BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }

    static synchronized int acknowledge(String token) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(token)) {
                purchase.acknowledged = true;
                return BillingClient.BillingResponseCode.OK;
            }
        }
        return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }
}
