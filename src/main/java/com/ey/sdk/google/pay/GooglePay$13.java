package com.ey.sdk.google.pay;

import com.ey.sdk.google.pay.billing.ProductsInfoListener;

class GooglePay$13 implements ProductsInfoListener {
    public final GooglePay googlePay;

    public GooglePay$13(GooglePay pay) {
        this.googlePay = pay;
    }

    @Override
    public void onFetchProductsInfoResult(boolean success) {
        this.googlePay.notifyInappQueryResult(success);
    }
}
