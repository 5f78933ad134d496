/*
 * Callback pair that reports whether connecting a billing client worked, and passes the connected
 * client on success.
 */
package com.ey.sdk.google.pay.billing;

import com.android.billingclient.api.BillingClient;

public interface BillingConnectListener {
	void onConnectSuccess(BillingClient billingClient);
	void onConnectFailed();
}
