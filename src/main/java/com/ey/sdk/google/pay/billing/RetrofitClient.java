/*
 * Lazily builds one shared Retrofit instance and signs request parameters. On the first call,
 * getApiService builds an OkHttp client with 30-second timeouts and RetryInterceptor, then caches
 * the Retrofit built from baseUrl. So baseUrl must be set before that first call, and later
 * changes to it have no effect. Each call still returns a fresh ApiService proxy from the cached
 * instance. signParams uses none of this state.
 */
package com.ey.sdk.google.pay.billing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitClient {
	public static Retrofit retrofit = null;
	public static String baseUrl;

	public static ApiService getApiService() {
		// The null check is the only guard, so the instance is built once per process unless
		// retrofit is reset to null.
		if (retrofit == null) {
			OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(30, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.retryOnConnectionFailure(true)
					.addInterceptor(new RetryInterceptor())
					.build();

			retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.client(okHttpClient)
					.addConverterFactory(GsonConverterFactory.create())
					.build();
		}
		return retrofit.create(ApiService.class);
	}


	// 参数签名：按键名排序拼接非空参数，追加密钥后取 MD5（大写十六进制）
	public static String signParams(HashMap<String, String> params) throws NoSuchAlgorithmException {
		String[] keys = params.keySet().toArray(new String[]{});

		int length = keys.length;
		// Bubble sort puts the keys in ascending String.compareTo order, so the signature does not
		// depend on HashMap iteration order; for example, keys {b, a} become a, b.
		for (int i = 0; i < length - 1; i++) {
			for (int j = 0; j < length - 1 - i; j++) {
				String key1 = keys[j];
				String key2 = keys[j + 1];
				if (key1.compareTo(key2) > 0) {
					keys[j + 1] = key1;
					keys[j] = key2;
				}
			}
		}

		StringBuilder builder = new StringBuilder();
		for (String key : keys) {
			String val = params.get(key);
			// Null and empty values are dropped, so {a=1, b=""} contributes only "a=1&" before the
			// secret suffix.
			if (val != null && !"".equals(val)) {
				builder.append(key).append("=").append(val).append("&");
			}
		}

		builder.append("YOUR_SIGN_SECRET");

		byte[] bytes = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
		char[] hexDigits = "0123456789ABCDEF".toCharArray();
		char[] chars = new char[bytes.length * 2];
		int k = 0;
		for (byte b : bytes) {
			// Masking with 15 turns signed bytes into nibbles from 0 to 15: byte -85 (0xAB) gives
			// -85>>4 = -6, and -6 & 15 = 10, which is 'A'; -85 & 15 = 11, which is 'B'.
			chars[k++] = hexDigits[b >> 4 & 15];
			chars[k++] = hexDigits[b & 15];
		}
		return new String(chars);
	}
}
