/*
 * Reprocesses the user's existing in-app purchases after product information has been fetched.
 * When the fetch succeeds, it connects the billing client, queries the INAPP purchases the library
 * reports, and passes each one to pay.handlePurchase. The pay object's queryingInappPurchases flag
 * stops a second query from starting while one is in flight.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ey.sdk.google.pay.billing.BillingConnectListener;
import com.ey.sdk.google.pay.billing.ProductsInfoListener;

import java.util.List;

    class INAPPHandlePreOrder implements ProductsInfoListener {
        public final GooglePay pay;

        public INAPPHandlePreOrder(GooglePay pay) {
            this.pay = pay;
        }

        @Override
        public void onFetchProductsInfoResult(boolean success) {
            // A failed product fetch is only logged; unlike the subscription path, no result is
            // reported to anyone.
            if (!success) {
                GooglePay.logInfo("queryPurchasesForINAPP FetchProductsInfoResult false");
                return;
            }
            pay.checkBillingClient(new BillingConnectListener() {
                @Override
                public void onConnectSuccess(BillingClient client) {
                    try {
                        // A concurrent call returns here without querying and leaves the flag to
                        // the query that is already running.
                        if (pay.queryingInappPurchases) {
                            GooglePay.logInfo("isQueryPurchasesForINAPP true");
                            return;
                        }
                        pay.queryingInappPurchases = true;
                        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                        GooglePay.logInfo("queryPurchasesAsync inapp");
                        client.queryPurchasesAsync(params, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    GooglePay.logInfo("queryPurchasesForINAPP onQueryPurchasesResponse: responseCode=OK list.size=" + list.size());
                                    // An empty list makes no handlePurchase calls; each purchase
                                    // is handled in turn and no combined result is collected here.
                                    for (Purchase purchase : list) {
                                        pay.handlePurchase(purchase);
                                    }
                                } else {
                                    GooglePay.logInfo("queryPurchasesForINAPP onQueryPurchasesResponse: responseCode=" + billingResult.getResponseCode()
                                            + " ,debugMessage=" + billingResult.getDebugMessage());
                                }
                                // Cleared after every response, OK or not, so the next call can
                                // query again.
                                pay.queryingInappPurchases = false;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clears the flag when building or sending the query throws, since the
                        // response callback may then never run.
                        pay.queryingInappPurchases = false;
                    }
                }

                @Override
                public void onConnectFailed() {
                    // Connection failure is only logged; the flag was never set on this path, so
                    // nothing needs resetting.
                    GooglePay.logInfo("queryPurchasesForINAPP onConnectFailed");
                }
            });
        }
    }
