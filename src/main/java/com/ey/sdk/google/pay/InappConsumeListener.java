/*
 * Finishes a completed in-app purchase once a billing connection is ready. It starts an async
 * consume of the purchase token and acknowledges the purchase if it is not yet acknowledged. It
 * then reports the order as paid unless the token is already listed in the
 * EasyGooglePurchasedTokenTable preferences. The consume and acknowledge results only drive
 * logging and consume retries, and the success notification does not wait for them. A connection
 * failure or any exception reports the order as failed.
 */
package com.ey.sdk.google.pay;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.billing.BillingConnectListener;

class InappConsumeListener implements BillingConnectListener {
    public final Purchase purchase;
    public final EasyOrder order;
    public final GooglePay googlePay;

    public InappConsumeListener(GooglePay pay, Purchase purchase, EasyOrder order) {
        this.googlePay = pay;
        this.purchase = purchase;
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
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(this.purchase.getPurchaseToken()).build();
            client.consumeAsync(consumeParams, new ConsumeResponseListener() {
                // Retries reuse this same listener instance, so the count accumulates across
                // attempts. Failures seen with counts 0, 1 and 2 each schedule a retry, and the
                // fourth failure sees 3 and stops, giving at most three retries after the first
                // call.
                public int retryCount = 0;

                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        GooglePay.logInfo("2 handleINAPPPurchase onConsumeResponse: 消费成功 ,purchaseToken=" + s);
                    } else {
                        GooglePay.logInfo("2 handleINAPPPurchase onConsumeResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                        if (this.retryCount < 3) {
                            // retry the consumption with this same listener once the client is connected again
                            ConsumeResponseListener consumeListener = this;
                            googlePay.checkBillingClient(new BillingConnectListener() {
                                @Override
                                public void onConnectFailed() {
                                }

                                @Override
                                public void onConnectSuccess(BillingClient client) {
                                    try {
                                        client.consumeAsync(consumeParams, consumeListener);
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
            // The acknowledge step is skipped when the Purchase already reports itself
            // acknowledged, and its result is only logged.
            if (!this.purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(this.purchase.getPurchaseToken()).build();
                client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            GooglePay.logInfo("22 handleINAPPPurchase onAcknowledgePurchaseResponse: 购买确认成功");
                        } else {
                            GooglePay.logInfo("22 handleINAPPPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                        }

                    }
                });
            }

            // The preferences file acts as a record of tokens already reported. A token that is
            // delivered again therefore produces no second success notification.
            if (this.googlePay.activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Context.MODE_PRIVATE).contains(this.purchase.getPurchaseToken())) {
                GooglePay.logInfo("2 handleINAPPPurchase existPurchasedToken is true");
            } else {
                GooglePay.logInfo(this + "2 handleINAPPPurchase Pay Success " + this.googlePay.channelListener);
                // Without a channelListener, neither the notification nor markTokenPurchased
                // happens. The token then stays unrecorded, so a later delivery can still report
                // it.
                if (this.googlePay.channelListener != null) {
                    this.order.setState(true);
                    GooglePay.logInfo("2 handleINAPPPurchase onPaySuccess=" + this.order);
                    this.googlePay.notifyPaySuccess(this.order);
                    this.googlePay.markTokenPurchased(this.purchase.getPurchaseToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception message is passed on as the failure reason and may be null.
            this.googlePay.notifyPayFailed(this.order, null, e.getMessage());
        }

    }
}
