/*
 * Chains two product-detail fetches so that the combined in-app and subscription outcome reaches
 * GooglePay.notifyInappQueryResult once.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.ey.sdk.google.pay.billing.ProductsInfoListener;

class InappAndSubsQueryListener implements ProductsInfoListener {
    public final GooglePay googlePay;

    public InappAndSubsQueryListener(GooglePay pay) {
        this.googlePay = pay;
    }

    @Override
    public void onFetchProductsInfoResult(boolean success) {
        // On success the subscription fetch runs next, and its result becomes the final one. On
        // failure the result is forwarded at once and no subscription query is made.
        if (success) {
            this.googlePay.fetchProductsInfo(BillingClient.ProductType.SUBS, new ProductsInfoListener() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    googlePay.notifyInappQueryResult(success);
                }
            });
        } else {
            this.googlePay.notifyInappQueryResult(success);
        }

    }
}
