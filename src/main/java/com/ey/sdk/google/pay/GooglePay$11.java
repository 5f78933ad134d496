package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.ey.sdk.google.pay.billing.ProductsInfoListener;

class GooglePay$11 implements ProductsInfoListener {
    public final GooglePay googlePay;

    public GooglePay$11(GooglePay pay) {
        this.googlePay = pay;
    }

    @Override
    public void onFetchProductsInfoResult(boolean success) {
        GooglePay pay;
        if (success) {
            pay = this.googlePay;
            ProductsInfoListener listener = new ProductsInfoListener() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    GooglePay$11.this.googlePay.notifyInappQueryResult(success);
                }
            };
            pay.fetchProductsInfo(BillingClient.ProductType.SUBS, listener);
        } else {
            this.googlePay.notifyInappQueryResult(success);
        }

    }
}
