/*
 * Handles the Credential Manager's answer to a Google sign-in request. A result is passed to
 * pay.handleSignInResponse, and a missing credential restarts sign-in through
 * pay.startGoogleSignIn(false). Any other error reports an empty login.
 */
package com.ey.sdk.google.pay;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

    class SignInCallBack implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
        public final GooglePay pay;

        public SignInCallBack(GooglePay pay) {
            this.pay = pay;
        }

        @Override
        public void onError(GetCredentialException e) {
            e.printStackTrace();
            GooglePay.logInfo("google getCredentialAsync failed." + e.getMessage());
            if (e instanceof NoCredentialException) {
                // noMatchedCredential is set only after startGoogleSignIn returns, so code that
                // runs synchronously inside that call still sees the old value.
                pay.startGoogleSignIn(false);
                pay.noMatchedCredential = true;
            } else {
                GooglePay.logInfo("google login failed." + e.getMessage());
                pay.notifyEmptyLogin();
            }
        }

        @Override
        public void onResult(GetCredentialResponse r) {
            GooglePay.logInfo("google getCredentialAsync success.");
            pay.handleSignInResponse(r);
        }
    }
