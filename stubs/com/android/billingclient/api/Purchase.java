package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for Play Billing's Purchase: one product bought in a StandInPlayStore billing flow. */
public class Purchase {
    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final String profileId;
    private final long purchaseTime = System.currentTimeMillis();
    boolean acknowledged = false;

    Purchase(String productId, String orderId, String purchaseToken, String profileId) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.profileId = profileId;
    }

    public int getPurchaseState() {
        // Always PURCHASED here; Play Billing also reports PENDING.
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return profileId == null ? null : new AccountIdentifiers(profileId);
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + purchaseToken + "\",\"acknowledged\":" + acknowledged + "}";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
