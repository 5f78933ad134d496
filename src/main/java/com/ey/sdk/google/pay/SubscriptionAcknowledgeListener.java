/*
 * Finishes a subscription purchase once a billing connection is ready. If the purchase is not yet
 * acknowledged, it starts an acknowledge, and failed acknowledgements are retried up to three
 * times through checkBillingClient. It then stores a GoogleSubscriptionInfo for the product in
 * googlePay.subStatusMap and reports the order as paid, without waiting for the acknowledge
 * result. Unlike the in-app path, no purchased-token table is consulted, so each run can notify
 * success again. A connection failure or an exception reports the order as failed.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.billing.BillingConnectListener;
import com.ey.sdk.google.pay.billing.GoogleSubscriptionInfo;

class SubscriptionAcknowledgeListener implements BillingConnectListener {
    public final Purchase purchase;
    public final EasyOrder order;
    public final String productId;
    public final GooglePay googlePay;

    /**
     * The parameter order here is purchase, order, pay, productId, which differs from the other
     * listeners that take pay first.
     */
    public SubscriptionAcknowledgeListener(Purchase purchase, EasyOrder order, GooglePay pay, String productId) {
        this.googlePay = pay;
        this.purchase = purchase;
        this.productId = productId;
        this.order = order;
    }

    @Override
    public void onConnectFailed() {
        GooglePay.logInfo("2 Failed to link to Google Store during consumption execution");
        this.googlePay.notifyPayFailed(this.order, null, "2 Failed to link to Google Store during consumption execution");
    }

    @Override
    public void onConnectSuccess(BillingClient client) {
        try {
            if (!this.purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(this.purchase.getPurchaseToken()).build();
                client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    // The acknowledge listener is reused for each retry, so the count accumulates
                    // across attempts. Counts 0, 1 and 2 each schedule a retry, and the fourth
                    // failure stops.
                    public int retryCount = 0;

                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            GooglePay.logInfo("2 handleSUBSPurchase onAcknowledgePurchaseResponse: 购买确认成功");
                        } else {
                            GooglePay.logInfo("2 handleSUBSPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                            if (this.retryCount < 3) {
                                // retry the acknowledgement with this same listener once the client is connected again
                                AcknowledgePurchaseResponseListener acknowledgeListener = this;
                                googlePay.checkBillingClient(new BillingConnectListener() {
                                    @Override
                                    public void onConnectFailed() {
                                    }

                                    @Override
                                    public void onConnectSuccess(BillingClient client) {
                                        try {
                                            client.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }

                            ++this.retryCount;
                        }

                    }
                });
            }

            // The entry is built locally rather than from server or purchase data, with expireTime
            // 0 and expireValid true. It replaces any earlier entry for the same productId.
            GoogleSubscriptionInfo subStatus = new GoogleSubscriptionInfo();
            subStatus.productId = this.productId;
            subStatus.expireTime = 0L;
            subStatus.expireValid = true;
            this.googlePay.subStatusMap.put(subStatus.productId, subStatus);
            GooglePay.logInfo(subStatus.toString());
            // expireValid was set to true just above, so this check passes whenever the code
            // reaches it.
            if (subStatus.expireValid) {
                GooglePay.logInfo(this + "2 Subscription onPaySuccess " + this.googlePay.channelListener);
                // Without a channelListener, subStatusMap is still updated but no success is
                // notified.
                if (this.googlePay.channelListener != null) {
                    this.order.setState(true);
                    GooglePay.logInfo("2 handleSUBSPurchase onPaySuccess " + this.order);
                    this.googlePay.notifyPaySuccess(this.order);
                }
            } else {
                GooglePay.logInfo("2 Subscription invalid");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is passed on as the failure reason and may be null.
            this.googlePay.notifyPayFailed(this.order, null, e.getMessage());
        }

    }
}
