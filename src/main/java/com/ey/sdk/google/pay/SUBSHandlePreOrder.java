/*
 * Queries the user's existing subscription purchases after product information is fetched and
 * reports the outcome through pay.notifySubQueryResult. A failed fetch, a failed connection, a
 * non-OK query or an empty purchase list each report false at once. Otherwise every purchase goes
 * to pay.handlePurchase, and the result is reported after a delay. It is true only if
 * pay.subStatusMap then holds at least as many entries as purchases were returned. The
 * queryingSubsPurchases flag blocks overlapping queries.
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
import java.util.concurrent.TimeUnit;

    class SUBSHandlePreOrder implements ProductsInfoListener {
        public final GooglePay pay;

        public SUBSHandlePreOrder(GooglePay pay) {
            this.pay = pay;
        }

        @Override
        public void onFetchProductsInfoResult(boolean success) {
            if (!success) {
                GooglePay.logInfo("queryPurchasesForSUBS FetchProductsInfoResult false");
                pay.notifySubQueryResult(false);
                return;
            }
            pay.checkBillingClient(new BillingConnectListener() {
                @Override
                public void onConnectSuccess(BillingClient client) {
                    try {
                        // This in-flight guard is separate from the in-app query's. A call made
                        // while a query is running returns without reporting any result.
                        if (pay.queryingSubsPurchases) {
                            GooglePay.logInfo("isQueryPurchasesForSUBS true");
                            return;
                        }
                        pay.queryingSubsPurchases = true;
                        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                        GooglePay.logInfo("queryPurchasesAsync subs");
                        client.queryPurchasesAsync(params, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    GooglePay.logInfo("queryPurchasesForSUBS onQueryPurchasesResponse: responseCode=OK，list.size()=" + list.size());
                                    // An empty list reports false, so having no subscriptions
                                    // counts as a failed query for the caller.
                                    if (!list.isEmpty()) {
                                        for (Purchase purchase : list) {
                                            pay.handlePurchase(purchase);
                                        }
                                        // The result is judged only after this delay, so entries
                                        // added to subStatusMap meanwhile, for example by
                                        // SubscriptionValidateCallBack.confirmPurchase, are
                                        // counted. The delay is 4 seconds per purchase, capped at
                                        // 15: one purchase waits 4 s, three wait 12 s, and five
                                        // would need 20 s but wait 15 s.
                                        pay.scheduler.schedule(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This compares counts only. The map is keyed by
                                                // product ID and is not cleared here, so entries
                                                // from earlier queries also count, and two purchases
                                                // of the same product add only one entry.
                                                pay.notifySubQueryResult(pay.subStatusMap.size() >= list.size());
                                            }
                                        }, Math.min(15L, list.size() * 4L), TimeUnit.SECONDS);
                                    } else {
                                        pay.notifySubQueryResult(false);
                                    }
                                } else {
                                    GooglePay.logInfo("queryPurchasesForSUBS onQueryPurchasesResponse: responseCode=" + billingResult.getResponseCode()
                                            + " ,debugMessage=" + billingResult.getDebugMessage());
                                    pay.notifySubQueryResult(false);
                                }
                                // The flag is cleared as soon as the response is handled, before
                                // the delayed result fires, so a new query can start while a
                                // result is still pending.
                                pay.queryingSubsPurchases = false;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clears the flag when building or sending the query throws; no result is
                        // reported on this path.
                        pay.queryingSubsPurchases = false;
                    }
                }

                @Override
                public void onConnectFailed() {
                    // A connection failure reports a failed subscription query; the flag stays as
                    // it was.
                    GooglePay.logInfo("queryPurchasesForSUBS onConnectFailed");
                    pay.notifySubQueryResult(false);
                }
            });
        }
    }
