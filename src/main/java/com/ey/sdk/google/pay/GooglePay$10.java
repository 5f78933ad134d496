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

class GooglePay$10 implements BillingConnectListener {
    public final List products;
    public final ProductsInfoListener callback;
    public final GooglePay googlePay;

    public GooglePay$10(GooglePay pay, ArrayList arrayList, ProductsInfoListener productsInfoListener) {
        this.googlePay = pay;
        this.products = arrayList;
        this.callback = productsInfoListener;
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
            ArrayList<Product> productList = new ArrayList();
            Iterator iterator = this.products.iterator();

            while(iterator.hasNext()) {
                GoogleProductInfo product = (GoogleProductInfo)iterator.next();
                productList.add(Product.newBuilder().setProductId(product.productId).setProductType(product.productType).build());
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            GooglePay.logInfo("请求谷歌商品详情~~");
            client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    boolean exist;
                    try {
                        lookup: {
                            exist = false;
                            if (billingResult.getResponseCode() == 0) {
                                GooglePay.logInfo("onProductDetailsResponse success");
                                GooglePay$10.this.googlePay.playStoreOutdated = false;
                                if (!productDetailsList.isEmpty()) {
                                    for (ProductDetails productDetails : productDetailsList) {
                                        GooglePay$10.this.googlePay.productDetailsCache.put(productDetails.getProductId(), productDetails);
                                    }
                                    exist = true;
                                    break lookup;
                                }
                                GooglePay.logInfo("获取商品详情成功，但商品不存在");
                            } else {
                                if (billingResult.getResponseCode() == -2) {
                                    GooglePay$10.this.googlePay.playStoreOutdated = true;
                                }
                                GooglePay.logInfo("onProductDetailsResponse failed responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                            }
                        }
                        if (GooglePay$10.this.callback == null) {
                            return;
                        }
                        GooglePay$10.this.callback.onFetchProductsInfoResult(exist);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GooglePay.logInfo("获取商品详情成功但发送异常。" + e);
                        if (GooglePay$10.this.callback != null) {
                            GooglePay$10.this.callback.onFetchProductsInfoResult(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
