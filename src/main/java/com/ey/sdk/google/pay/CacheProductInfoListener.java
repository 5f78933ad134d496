/*
 * Refreshes the cached Google Play details of one product. Once a billing connection succeeds, it
 * queries details for the given product ID and type. Each returned ProductDetails is stored in the
 * pay object's productDetailsCache under its own product ID, which is where ConnectBillingListener
 * looks it up before launching a purchase.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ey.sdk.google.pay.billing.BillingConnectListener;

import java.util.ArrayList;
import java.util.List;

    class CacheProductInfoListener implements BillingConnectListener {
        /**
         * productType goes straight into the query, so it must be a BillingClient.ProductType
         * value such as INAPP or SUBS.
         */
        public final GooglePay pay;
        public final String productId;
        public final String productType;

        public CacheProductInfoListener(GooglePay pay, String productId, String productType) {
            this.pay = pay;
            this.productId = productId;
            this.productType = productType;
        }

        @Override
        public void onConnectSuccess(BillingClient client) {
            // The query names exactly one product; if the response holds no entries, the cache is
            // left unchanged.
            List<QueryProductDetailsParams.Product> list = new ArrayList<>();
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
            QueryProductDetailsParams productDetailsQueryParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(list)
                    .build();
            GooglePay.logInfo("更新商品信息，请求谷歌商品详情~~");
            client.queryProductDetailsAsync(productDetailsQueryParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    GooglePay.logInfo("更新商品信息，onProductDetailsResponse responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                    try {
                        // Only an OK result updates the cache; any other code is only logged, so
                        // entries stay as they were.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails productDetails : list) {
                                GooglePay.logInfo("新的商品信息=" + productDetails.toString());
                                // put replaces any earlier entry for the same product ID, so a
                                // refresh overwrites rather than adds.
                                pay.productDetailsCache.put(productDetails.getProductId(), productDetails);
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions while caching are printed and dropped; entries put before the
                        // failure remain.
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onConnectFailed() {
            GooglePay.logInfo("更新商品信息失败，onConnectFailed");
        }
    }
