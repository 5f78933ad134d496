/*
 * Plain mutable holder for a subscription's product id, expiry time and validity flag; toString
 * prints all three for logging, with the flag under the label expireVaild.
 */
package com.ey.sdk.google.pay.billing;

public final class GoogleSubscriptionInfo {
	public String productId;
	public long expireTime;
	public boolean expireValid;

	@Override
	public String toString() {
		return "GoogleSubscriptionInfo{" +
				"productId='" + productId + '\'' +
				", expireTime=" + expireTime +
				", expireVaild=" + expireValid +
				'}';
	}
}
