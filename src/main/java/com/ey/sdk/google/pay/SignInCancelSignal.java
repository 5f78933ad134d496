/*
 * Reports a cancelled Google sign-in request as an empty login through the pay object, after
 * logging the cancellation.
 */
package com.ey.sdk.google.pay;

import android.os.CancellationSignal;

    class SignInCancelSignal implements CancellationSignal.OnCancelListener {
        public final GooglePay pay;

        public SignInCancelSignal(GooglePay pay) {
            this.pay = pay;
        }

        @Override
        public void onCancel() {
            GooglePay.logInfo("google login canceled");
            pay.notifyEmptyLogin();
        }
    }
