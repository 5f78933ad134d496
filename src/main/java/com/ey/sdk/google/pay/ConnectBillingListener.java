/*
 * Starts a Google Play purchase for one order once the billing client is connected. It looks up
 * the order's product in the pay object's productDetailsCache, builds billing flow parameters from
 * it, and launches the flow on the activity's UI thread. An OK launch records the order as
 * pay.pendingOrder. A missing product, a failed connection, a failed launch or an exception
 * reports the order through notifyPayFailed.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.billing.BillingConnectListener;

import java.util.ArrayList;

    class ConnectBillingListener implements BillingConnectListener {
        public final GooglePay pay;
        public final EasyOrder order;

        public ConnectBillingListener(GooglePay pay, EasyOrder order) {
            this.pay = pay;
            this.order = order;
        }

        @Override
        public void onConnectFailed() {
            pay.notifyPayFailed(order, null, "Failed to link to Google Store");
        }

        @Override
        public void onConnectSuccess(BillingClient client) {
            try {
                // The cache is keyed by product ID and filled by CacheProductInfoListener; if the
                // product was never cached, the purchase fails here and no new query is made.
                ProductDetails productDetails = pay.productDetailsCache.get(order.getProductID());
                if (productDetails != null) {
                    String offerToken = null;
                    // Only the first subscription offer is used. A product whose offer list is
                    // null or empty gets no offer token, which is the case for in-app products.
                    if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                        offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                    }
                    BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails);
                    // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                    // for a list of offers that are available to the user
                    if (offerToken != null) {
                        builder.setOfferToken(offerToken);
                    }
                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(builder.build());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                            .setIsOfferPersonalized(true)
                            .setObfuscatedAccountId(order.getCpOrderID())
                            .setObfuscatedProfileId(order.getCpOrderID())
                            .build();
                    // launchBillingFlow must be called on the UI thread; the Runnable captures
                    // client and the finished params.
                    pay.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Launch the billing flow
                            BillingResult billingResult = client.launchBillingFlow(pay.activity, billingFlowParams);
                            int responseCode = billingResult.getResponseCode();
                            String debugMessage = billingResult.getDebugMessage();
                            GooglePay.logInfo("launchBillingFlow: responseCode=" + responseCode + " ,debugMessage=" + debugMessage);
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                // An OK code only means the flow opened and the purchase outcome
                                // is not known yet, so the order is kept as pendingOrder rather
                                // than reported.
                                pay.pendingOrder = order;
                            } else {
                                pay.notifyPayFailed(order, responseCode + "", debugMessage);
                            }
                        }
                    });
                } else {
                    GooglePay.logInfo("Unable to obtain Google product details");
                    pay.notifyPayFailed(order, null, "Unable to obtain Google product details");
                }
            } catch (Exception e) {
                e.printStackTrace();
                pay.notifyPayFailed(order, null, e.getMessage());
            }
        }
    }
