/*
 * Retries an OkHttp call for at most five attempts in total. A non-2xx response is closed and
 * retried at once. An IOException first waits two seconds, and the fifth failure rethrows it.
 */
package com.ey.sdk.google.pay.billing;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RetryInterceptor implements Interceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Response response = null;
		int tryCount = 0;
		while (tryCount < 5 && (response == null || !response.isSuccessful())) {
			try {
				if (response != null) {
					// 重试前释放上一次失败的响应
					response.close();
				}
				response = chain.proceed(request);
				if (!response.isSuccessful()) {
					tryCount++;
				}
			} catch (IOException e) {
				tryCount++;
				if (tryCount >= 5) {
					throw e;
				}
				// 重试间隔（单位：毫秒）
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw new IOException("Interrupted while waiting for retry", ex);
				}
			}
		}
		// After five unsuccessful responses, the last one is returned unchanged; for example, five
		// 503 replies return the fifth 503.
		return response;
	}
}
