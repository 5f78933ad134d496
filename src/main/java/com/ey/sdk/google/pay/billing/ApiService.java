package com.ey.sdk.google.pay.billing;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The pay server's purchase checks. Each takes the signed params and answers
 * {"code":"200","data":{...}} with the purchase as Google Play reports it.
 */
public interface ApiService {
	/**
	 * The paths have no leading slash, so Retrofit appends them to the path of the base URL.
	 */
	@FormUrlEncoded
	@POST("google/purchases/products")
	Call<Map<String, Object>> getInAppPurchases(@FieldMap Map<String, String> params);

	/**
	 * SubscriptionValidateCallBack reads paymentState, acknowledgementState and expiryTimeMillis
	 * from data.
	 */
	@FormUrlEncoded
	@POST("google/purchases/subscriptions")
	Call<Map<String, Object>> getSubscription(@FieldMap Map<String, String> params);
}
