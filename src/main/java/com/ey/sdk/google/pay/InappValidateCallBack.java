/*
 * Handles the server's verification reply for an in-app purchase sent through Retrofit. The reply
 * is used only when the HTTP call succeeded and the body holds code "200" and a data map. In that
 * case, once a billing connection is available, a purchaseState of 0 leads to consuming the token,
 * acknowledging it when acknowledgementState is 0, and reporting success behind the same
 * preferences-based duplicate check. Any other purchaseState reports "No valid product found".
 * Unsuccessful replies and exceptions report the order as failed, and network failures re-send the
 * call twice before failing.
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

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class InappValidateCallBack implements Callback<Map<String, Object>> {
    public final Purchase purchase;
    public final EasyOrder order;
    /**
     * Counts onFailure calls. The same callback instance is re-enqueued, so the count persists
     * across re-sent calls.
     */
    public int retryCount = 0;
    public final GooglePay googlePay;

    public InappValidateCallBack(GooglePay pay, Purchase purchase, EasyOrder order) {
        this.googlePay = pay;
        this.purchase = purchase;
        this.order = order;
    }

    @Override
    public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
        try {
            // A null body leaves code and data null, which sends the reply to the failure branch
            // below.
            Map<String, Object> responseData = response.body();
            GooglePay.logInfo("getInAppPurchases onResponse=" + responseData);
            // A -1.0 default never equals 0.0. A missing purchaseState therefore ends in "No valid
            // product found", and a missing acknowledgementState skips the acknowledge step.
            double purchaseState = -1.0;
            double acknowledgementState = -1.0;
            String code = null;
            Map<String, Object> data = null;
            if (responseData != null) {
                // The casts expect code to be a String and the states to be Double. A value of
                // another type throws ClassCastException, which the outer catch reports as a pay
                // failure.
                code = (String)responseData.get("code");
                data = (Map)responseData.get("data");
            }

            if (response.isSuccessful() && code != null && code.equals("200") && data != null) {
                Double psObj = (Double)data.get("purchaseState");
                if (psObj != null) {
                    purchaseState = psObj;
                }

                // read but not used further
                Double consumptionStateObj = (Double)data.get("consumptionState");

                psObj = (Double)data.get("acknowledgementState");
                if (psObj != null) {
                    acknowledgementState = psObj;
                }

                // These are copied into effectively final locals so that the anonymous listener
                // below can capture them.
                double finalPurchaseState = purchaseState;
                double finalAcknowledgementState = acknowledgementState;
                this.googlePay.checkBillingClient(new BillingConnectListener() {
                    @Override
                    public void onConnectFailed() {
                        GooglePay.logInfo("Failed to link to Google Store during consumption execution");
                        googlePay.notifyPayFailed(order, null, "Failed to link to Google Store during consumption execution");
                    }

                    @Override
                    public void onConnectSuccess(BillingClient client) {
                        try {
                            // Only exactly 0.0 proceeds. For example, 1.0 or the -1.0 default both
                            // report failure.
                            if (0.0 == finalPurchaseState) {
                                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                client.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                    // This count belongs to the consume listener and is separate
                                    // from the field used for network retries. Because the
                                    // listener is reused, at most three consume retries follow the
                                    // first attempt.
                                    public int retryCount = 0;

                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String s) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            GooglePay.logInfo("handleINAPPPurchase onConsumeResponse: 消费成功 ,purchaseToken=" + s);
                                        } else {
                                            GooglePay.logInfo("handleINAPPPurchase onConsumeResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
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
                                // The acknowledge step follows the server's acknowledgementState
                                // rather than Purchase.isAcknowledged(), and its result is only
                                // logged.
                                if (0.0 == finalAcknowledgementState) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                    client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                GooglePay.logInfo("handleINAPPPurchase onAcknowledgePurchaseResponse: 购买确认成功");
                                            } else {
                                                GooglePay.logInfo("handleINAPPPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                                            }

                                        }
                                    });
                                }

                                // confirmPurchase runs right after the async consume and
                                // acknowledge are started, so success is reported without waiting
                                // for either result.
                                this.confirmPurchase();
                            } else {
                                GooglePay.logInfo("No valid product found");
                                googlePay.notifyPayFailed(order, null, "No valid product found");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            googlePay.notifyPayFailed(order, null, e.getMessage());
                        }

                    }

                    // Reports success only for a token that is not yet in
                    // EasyGooglePurchasedTokenTable, and then records the token so that a repeated
                    // delivery is ignored.
                    public final void confirmPurchase() {
                        GooglePay.logInfo("handleINAPPPurchase confirmPurchase");
                        if (googlePay.activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Context.MODE_PRIVATE).contains(purchase.getPurchaseToken())) {
                            GooglePay.logInfo("handleINAPPPurchase existPurchasedToken is true");
                        } else {
                            GooglePay.logInfo(this + "handleINAPPPurchase Pay Success " + googlePay.channelListener);
                            // Without a channelListener, nothing is notified and the token is not
                            // recorded.
                            if (googlePay.channelListener != null) {
                                order.setState(true);
                                GooglePay.logInfo("handleINAPPPurchase onPaySuccess=" + order);
                                googlePay.notifyPaySuccess(order);
                                googlePay.markTokenPurchased(purchase.getPurchaseToken());
                            }
                        }

                    }
                });
            } else {
                GooglePay.logInfo("handlePurchase getInAppPurchases onResponse is not successful: " + response.message());
                // The HTTP status message becomes the failure reason, even when the HTTP call
                // itself succeeded but code or data did not match.
                this.googlePay.notifyPayFailed(this.order, null, response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.googlePay.notifyPayFailed(this.order, null, e.getMessage());
        }

    }

    @Override
    public void onFailure(Call<Map<String, Object>> call, Throwable t) {
        try {
            GooglePay.logInfo("handlePurchase getInAppPurchases onFailure=" + t);
            t.printStackTrace();
            // The trace runs as follows: the first failure (count 0) and the second failure (count
            // 1) each re-send, and the third failure (count 2) reports failure. That gives three
            // attempts in total.
            if (this.retryCount > 1) {
                GooglePay.logInfo("handlePurchase getInAppPurchases onFailure 请求服务端校验失败，请检查网络");
                this.googlePay.notifyPayFailed(this.order, null, "Request for server verification failed, please check the network");
            } else {
                // A Retrofit Call can be executed only once, so a clone is enqueued with this same
                // callback.
                call.clone().enqueue(this);
            }

            ++this.retryCount;
        } catch (Exception e) {
            e.printStackTrace();
            this.googlePay.notifyPayFailed(this.order, null, e.getMessage());
        }

    }
}
