/*
 * Handles the server's answer to a subscription check for one purchase and order. The HTTP call is
 * retried on network failure. A successful body is read for payment state, acknowledgement state
 * and expiry. Then, once the billing client connects, an unacknowledged paid purchase is
 * acknowledged with Google Play, and confirmPurchase records a GoogleSubscriptionInfo in
 * pay.subStatusMap and reports the order as paid or failed.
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

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

    class SubscriptionValidateCallBack implements Callback<Map<String, Object>> {
        public final GooglePay pay;
        public final String productId;
        public final EasyOrder order;
        public final Purchase purchase;
        /**
         * Counts network failures; this same instance is passed to each retried call, so the count
         * carries across attempts.
         */
        public int retryCount;

        public SubscriptionValidateCallBack(Purchase purchase, EasyOrder order, GooglePay pay, String productId) {
            this.pay = pay;
            this.productId = productId;
            this.order = order;
            this.purchase = purchase;
            retryCount = 0;
        }

        @Override
        public void onFailure(Call<Map<String, Object>> call, Throwable throwable) {
            GooglePay.logInfo("handlePurchase getSubscription onFailure=" + throwable.toString());
            throwable.printStackTrace();
            // Trace: the first failure sees 0 and retries, the second sees 1 and retries, and the
            // third sees 2 and reports failure, so at most three attempts are made.
            if (retryCount > 1) {
                GooglePay.logInfo("handlePurchase getInAppPurchases onFailure 请求服务端校验失败，请检查网络");
                pay.notifyPayFailed(order, null, "Request for server verification failed, please check the network");
            } else {
                // A Retrofit Call can run only once, so the retry enqueues a fresh clone with this
                // same callback.
                call.clone().enqueue(this);
            }
            retryCount++;
        }

        @Override
        public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
            try {
                Map<String, Object> bodyMap = response.body();
                GooglePay.logInfo("getSubscription onResponse=" + bodyMap);
                String code = null;
                Map data = null;
                if (bodyMap != null) {
                    code = (String) bodyMap.get("code");
                    data = (Map) bodyMap.get("data");
                }
                // An HTTP error, a missing body, a missing data map or a code other than the
                // string "200" fails with response.message(). A code that is not a String fails
                // the cast above and ends in the catch block instead.
                if (!response.isSuccessful() || code == null || !code.equals("200") || data == null) {
                    GooglePay.logInfo("handlePurchase getInAppPurchases onResponse is not successful: " + response.message());
                    pay.notifyPayFailed(order, null, response.message());
                    return;
                }
                // Numbers are cast to Double, so a value of another type throws and ends in the
                // catch block. Missing states become -1, which is never accepted below, and a
                // missing expiry becomes 0, which confirmPurchase treats as expired.
                Double paymentStateD = (Double) data.get("paymentState");
                double paymentState = paymentStateD == null ? -1 : paymentStateD;
                Double acknowledgementStateD = (Double) data.get("acknowledgementState");
                double acknowledgementState = acknowledgementStateD == null ? -1 : acknowledgementStateD;
                Double expiryMD = (Double) data.get("expiryTimeMillis");
                long expiryTime = expiryMD == null ? 0 : expiryMD.longValue();
                double state = paymentState;
                pay.checkBillingClient(new BillingConnectListener() {
                    @Override
                    public void onConnectSuccess(BillingClient client) {
                        try {
                            // Only payment states 1 and 2 proceed; anything else, including the -1
                            // default, is reported as unpaid.
                            if (1.0 == state || 2.0 == state) {
                                // The purchase is acknowledged only when the server reports 0. Any
                                // other value, including the -1 default, skips the acknowledgement
                                // but still confirms.
                                if (0.0 == acknowledgementState) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                    AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                                        // Shadows the outer retryCount and counts failed
                                        // acknowledgements for this listener only; the same
                                        // listener is reused on each retry, so the count persists.
                                        public int retryCount = 0;

                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                GooglePay.logInfo("handleSUBSPurchase onAcknowledgePurchaseResponse: 购买确认成功");
                                            } else {
                                                GooglePay.logInfo("handleSUBSPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode()
                                                        + " ,debugMessage=" + billingResult.getDebugMessage());
                                                // Retries while the count is 0, 1 or 2, so up to
                                                // three re-sends follow the first attempt. Each
                                                // retry reconnects first, and a failed reconnect
                                                // ends the retries without any report.
                                                if (retryCount < 3) {
                                                    AcknowledgePurchaseResponseListener o2 = this;
                                                    pay.checkBillingClient(new BillingConnectListener() {
                                                        @Override
                                                        public void onConnectSuccess(BillingClient client) {
                                                            try {
                                                                client.acknowledgePurchase(acknowledgePurchaseParams, o2);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onConnectFailed() {

                                                        }
                                                    });
                                                }
                                                retryCount++;
                                            }
                                        }
                                    };
                                    client.acknowledgePurchase(acknowledgePurchaseParams, listener);
                                }
                                // Runs right after the acknowledgement is sent and does not wait
                                // for its result, so the order is confirmed whether or not
                                // acknowledging later succeeds.
                                this.confirmPurchase();
                            } else {
                                GooglePay.logInfo("The product has not been paid yet");
                                pay.notifyPayFailed(order, null, "The product has not been paid yet");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            pay.notifyPayFailed(order, null, e.getMessage());
                        }
                    }

                    public final void confirmPurchase() {
                        GooglePay.logInfo("handleSUBSPurchase confirmPurchase");
                        GoogleSubscriptionInfo subscriptionInfo = new GoogleSubscriptionInfo();
                        subscriptionInfo.productId = productId;
                        // expiryTime is in milliseconds and expireTime is stored in seconds; for
                        // example, 90,000 ms becomes 90 s.
                        subscriptionInfo.expireTime = expiryTime / 1000;
                        long currentTime = System.currentTimeMillis();
                        // Valid only when the expiry is strictly later than now, so the 0 default
                        // for a missing expiry is always invalid.
                        if (expiryTime > currentTime) {
                            subscriptionInfo.expireValid = true;
                        }
                        // Stored even when invalid and keyed by product ID, so a later
                        // confirmation for the same product replaces this entry;
                        // SUBSHandlePreOrder counts these entries.
                        pay.subStatusMap.put(subscriptionInfo.productId, subscriptionInfo);
                        GooglePay.logInfo(subscriptionInfo.toString());
                        if (subscriptionInfo.expireValid) {
                            GooglePay.logInfo(this + " Subscription onPaySuccess " + pay.channelListener);
                            // With no channelListener, a valid subscription is recorded but
                            // neither success nor failure is reported.
                            if (null != pay.channelListener) {
                                order.setState(true);
                                GooglePay.logInfo("handleSUBSPurchase onPaySuccess " + order);
                                pay.notifyPaySuccess(order);
                            }
                        } else {
                            GooglePay.logInfo("Subscription invalid");
                            pay.notifyPayFailed(order, null, "Subscription invalid");
                        }
                    }

                    @Override
                    public void onConnectFailed() {
                        GooglePay.logInfo("Failed to link to Google Store during consumption execution");
                        pay.notifyPayFailed(order, null, "Failed to link to Google Store during consumption execution");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Catches cast errors and other exceptions from reading the body, and reports them
                // with the exception message.
                pay.notifyPayFailed(order, null, e.getMessage());
            }
        }
    }
