/*
 * Builds a Play Billing product-details query from a list of product id and type pairs once
 * GooglePay hands over a connected BillingClient. Each returned ProductDetails is cached in
 * googlePay.productDetailsCache, keyed by product id, and a single boolean is reported to the
 * optional ProductsInfoListener. A connection failure, a non-OK response, an OK response with an
 * empty list and an exception in the response handler all report false. The flag playStoreOutdated
 * is cleared on an OK response and set on FEATURE_NOT_SUPPORTED.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.ey.sdk.google.pay.billing.BillingConnectListener;
import com.ey.sdk.google.pay.billing.GoogleProductInfo;
import com.ey.sdk.google.pay.billing.ProductsInfoListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * GooglePay runs this listener once a billing connection is available, and the listener holds no
 * mutable state of its own.
 */
class FetchProductsInfoListener implements BillingConnectListener {
    public final List<GoogleProductInfo> products;
    public final ProductsInfoListener callback;
    public final GooglePay googlePay;

    public FetchProductsInfoListener(GooglePay pay, ArrayList<GoogleProductInfo> products, ProductsInfoListener callback) {
        this.googlePay = pay;
        // The caller's list is stored by reference rather than copied, so it is read at connection
        // time and not at construction.
        this.products = products;
        this.callback = callback;
    }

    @Override
    public void onConnectFailed() {
        GooglePay.logInfo("拉取商品信息失败，链接Google商店失败");
        if (this.callback != null) {
            this.callback.onFetchProductsInfoResult(false);
        }

    }

    @Override
    public void onConnectSuccess(BillingClient client) {
        try {
            // Each GoogleProductInfo becomes one Product entry that carries its id and type
            // unchanged.
            ArrayList<Product> productList = new ArrayList();
            Iterator<GoogleProductInfo> iterator = this.products.iterator();

            while(iterator.hasNext()) {
                GoogleProductInfo product = iterator.next();
                productList.add(Product.newBuilder().setProductId(product.productId).setProductType(product.productType).build());
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            GooglePay.logInfo("请求谷歌商品详情~~");
            client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    boolean exist;
                    try {
                        // The labelled block lets the non-empty OK path jump past the "not found"
                        // log with exist set to true. Every other path leaves exist false. For
                        // example, OK with two details caches both and reports true, while OK with
                        // zero details reports false.
                        lookup: {
                            exist = false;
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                GooglePay.logInfo("onProductDetailsResponse success");
                                googlePay.playStoreOutdated = false;
                                if (!productDetailsList.isEmpty()) {
                                    for (ProductDetails productDetails : productDetailsList) {
                                        // A later entry with the same product id replaces an
                                        // earlier one in the cache.
                                        googlePay.productDetailsCache.put(productDetails.getProductId(), productDetails);
                                    }
                                    exist = true;
                                    break lookup;
                                }
                                GooglePay.logInfo("获取商品详情成功，但商品不存在");
                            } else {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                                    googlePay.playStoreOutdated = true;
                                }
                                GooglePay.logInfo("onProductDetailsResponse failed responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                            }
                        }
                        if (callback == null) {
                            return;
                        }
                        callback.onFetchProductsInfoResult(exist);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GooglePay.logInfo("获取商品详情成功但发送异常。" + e);
                        if (callback != null) {
                            callback.onFetchProductsInfoResult(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building the params or starting the query is only printed here,
            // so the callback receives no result on this path.
            e.printStackTrace();
        }

    }
}
