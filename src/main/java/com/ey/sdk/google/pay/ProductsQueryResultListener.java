/*
 * Forwards a product-details fetch result unchanged to GooglePay.notifyInappQueryResult, with no
 * follow-up subscription query.
 */
package com.ey.sdk.google.pay;

import com.ey.sdk.google.pay.billing.ProductsInfoListener;

class ProductsQueryResultListener implements ProductsInfoListener {
    public final GooglePay googlePay;

    public ProductsQueryResultListener(GooglePay pay) {
        this.googlePay = pay;
    }

    @Override
    public void onFetchProductsInfoResult(boolean success) {
        this.googlePay.notifyInappQueryResult(success);
    }
}
