package com.ey.sdk.google.pay;

import com.ey.sdk.google.pay.billing.ProductsInfoListener;

class GooglePay$12 implements ProductsInfoListener {
    public final GooglePay googlePay;

    public GooglePay$12(GooglePay pay) {
        this.googlePay = pay;
    }

    @Override
    public void onFetchProductsInfoResult(boolean success) {
        this.googlePay.notifyInappQueryResult(success);
    }
}
