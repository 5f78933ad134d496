/*
 * Plain mutable holder that pairs a product id with its type; toString prints both, quoted, for
 * logging.
 */
package com.ey.sdk.google.pay.billing;

public final class GoogleProductInfo {
	public String productId;
	public String productType;

	@Override
	public String toString() {
		return "GoogleProductInfo{" +
				"productId='" + productId + '\'' +
				", productType='" + productType + '\'' +
				'}';
	}
}
