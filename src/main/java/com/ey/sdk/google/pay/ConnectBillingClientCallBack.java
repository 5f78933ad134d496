/*
 * Bridges the billing client's connection callbacks to one BillingConnectListener. Setup results
 * are moved onto the pay object's scheduler and become either onConnectSuccess with
 * pay.billingClient or onConnectFailed. A lost service connection hands this callback to a
 * BillingDisconnectedTask on the same scheduler.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.ey.sdk.google.pay.billing.BillingConnectListener;

    class ConnectBillingClientCallBack implements BillingClientStateListener {
        public final GooglePay pay;
        public final BillingConnectListener listener;

        public ConnectBillingClientCallBack(GooglePay pay, BillingConnectListener listener) {
            this.pay = pay;
            this.listener = listener;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // The listener runs on the scheduler rather than on the thread that delivered this
            // callback; any response code other than OK counts as a failure.
            pay.scheduler.execute(new Runnable() {
                @Override
                public void run() {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        GooglePay.logInfo("checkBillingClient onBillingSetupFinished: responseCode=OK");
                        listener.onConnectSuccess(pay.billingClient);
                    } else {
                        GooglePay.logInfo("checkBillingClient onBillingSetupFinished: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                        listener.onConnectFailed();
                    }
                }
            });
        }

        @Override
        public void onBillingServiceDisconnected() {
            GooglePay.logInfo("checkBillingClient onBillingServiceDisconnected");
            pay.scheduler.execute(new BillingDisconnectedTask(this));
        }


    }
