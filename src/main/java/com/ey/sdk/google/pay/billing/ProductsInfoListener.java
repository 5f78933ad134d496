/*
 * Single callback that reports as a boolean whether fetching product information succeeded.
 */
package com.ey.sdk.google.pay.billing;

public interface ProductsInfoListener {
	void onFetchProductsInfoResult(boolean success);
}
