/*
 * Connects the platform's attribution plugin hooks to the attribution SDK. init creates the SDK
 * client from the app.key config. If no ad source is stored yet, it starts a one-thread scheduler
 * that polls for attribution every five seconds. handleAttribution copies the returned fields into
 * user properties, stores the ad network so later launches skip polling, and stops the scheduler.
 * Custom events and ad-impression revenue are forwarded only after init has created the client.
 */
package com.ey.sdk.impute.tenjin;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.impute.IBImpute;
import com.ey.sdk.base.pub.EasyPlatform;
import com.tenjin.android.TenjinSDK;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TenjinImpute extends IBImpute {
	public TenjinSDK tenjinSdk;
	public Context context;
	/**
	 * Counts polls across all ticks and is never reset, so each instance makes at most five
	 * attribution queries.
	 */
	public int retryCount = 0;
	public ScheduledExecutorService executor;
	public boolean reportRevenue = false;

	@Override
	public void init(Context context, JSONObject config) {
		this.context = context;
		String appkey = config.optString("app.key");
		Log.d("Tenjin init begin appkey:" + appkey);
		// Without a key, init returns before tenjinSdk is created, so onCustomEvent and
		// onDataReport then do nothing.
		if (TextUtils.isEmpty(appkey)) {
			return;
		}

		// Revenue reporting stays off unless the config explicitly contains the flag.
		if (config.has("is_report_revenue")) {
			reportRevenue = config.optBoolean("is_report_revenue");
		}

		Log.d("Tenjin StarApp ============= isReportRevenue:" + reportRevenue);

		tenjinSdk = TenjinSDK.getInstance(context, appkey);

		String userAdNetwork = StoreUtils.getString(context, "USER_AD_SOURCE");
		Log.d("Tenjin user ad network ============= :" + userAdNetwork);
		if (TextUtils.isEmpty(userAdNetwork)) { // 尚未记录广告来源，定时查询归因信息
			// The scheduler is created only here, so shutdownExecutor does nothing when an ad
			// source was already stored.
			executor = Executors.newScheduledThreadPool(1);
			scheduleAttributionQuery();
		}
	}

	public final void shutdownExecutor() {
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown(); // 关闭线程池
			try {
				// 等待所有任务完成，最多等待指定时间
				if (!executor.awaitTermination(3, TimeUnit.SECONDS)) {
					executor.shutdownNow(); // 超时后强制关闭
				}
			} catch (InterruptedException e) {
				executor.shutdownNow(); // 被中断时强制关闭
				Thread.currentThread().interrupt(); // 重设中断状态
			}
		}
	}

	public final void scheduleAttributionQuery() {
		// The first poll runs after 5 s and each later one 5 s after the previous finishes. Ticks
		// 1 to 5 query, and the sixth tick shuts the executor down, unless handleAttribution
		// stopped it earlier.
		executor.scheduleWithFixedDelay(() -> {
				Log.d("Tenjin query ============= source");
				if (retryCount < 5) {
					retryCount++;
					tenjinSdk.connect();
					tenjinSdk.getAttributionInfo(this::handleAttribution);
				} else { // 结束循环
					shutdownExecutor();
				}
			}, 5000,
			5000,
			TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs once per query. Only non-empty values of the six known keys are copied. Any pass that
	 * reaches the end shuts the executor down, even when no field was present, so one answer ends
	 * polling.
	 */
	public final void handleAttribution(Map eventParams) {
		try {
			Log.d("Tenjin query ============= onSuccess");
			JSONObject jsonObject = new JSONObject();
			if (eventParams.containsKey("ad_network")) {
				String adNetwork = (String)eventParams.get("ad_network");
				Log.d("Tenjin ad network ============= " + adNetwork);
				if (!TextUtils.isEmpty(adNetwork)) {
					jsonObject.put("ad_network", adNetwork);
					// Persisting the ad network is what makes init skip polling on later launches.
					StoreUtils.putString(context, "USER_AD_SOURCE", adNetwork);
				}
			}
			if (eventParams.containsKey("campaign_id")) {
				String campaignId = (String)eventParams.get("campaign_id");
				Log.d("Tenjin campaign id ============= " + campaignId);
				if (!TextUtils.isEmpty(campaignId)) {
					jsonObject.put("campaign_id", campaignId);
				}
			}

			if (eventParams.containsKey("campaign_name")) {
				String campaignName = (String) eventParams.get("campaign_name");
				Log.d("Tenjin campaign name ============= " + campaignName);
				if (!TextUtils.isEmpty(campaignName)) {
					jsonObject.put("campaign_name", campaignName);
				}
			}

			if (eventParams.containsKey("remote_campaign_id")) {
				String remoteCampaignId = (String) eventParams.get("remote_campaign_id");
				Log.d("Tenjin remote campaign id ============= " + remoteCampaignId);
				if (!TextUtils.isEmpty(remoteCampaignId)) {
					jsonObject.put("remote_campaign_id", remoteCampaignId);
				}
			}

			if (eventParams.containsKey("site_id")) {
				String siteId = (String)eventParams.get("site_id");
				Log.d("Tenjin site id ============= " + siteId);
				if (!TextUtils.isEmpty(siteId)) {
					jsonObject.put("site_id", siteId);
				}
			}

			if (eventParams.containsKey("creative_name")) {
				String creativeName = (String)eventParams.get("creative_name");
				Log.d("Tenjin creative name ============= " + creativeName);
				if (!TextUtils.isEmpty(creativeName)) {
					jsonObject.put("creative_name", creativeName);
				}
			}

			// User properties are sent only when at least one field was found.
			if (jsonObject.length() > 0) {
				String properties = jsonObject.toString();
				EasyPlatform.getInstance().trackUserSet(properties);
			}

			// 结束循环
			shutdownExecutor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCustomEvent(String eventName, String revenue) {
		try {
			if (tenjinSdk != null) {
				// An empty revenue string sends a plain named event; otherwise the revenue string
				// is passed along as the event value.
				if (TextUtils.isEmpty(revenue)) {
					tenjinSdk.eventWithName(eventName);
				} else {
					tenjinSdk.eventWithNameAndValue(eventName, revenue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataReport(String platform, Object data, Object object) {
		try {
			Log.d("Tenjin onDataReport ============= isReportRevenue:" + reportRevenue + ", channel:" + platform);
			if (reportRevenue && tenjinSdk != null) {
				if (TextUtils.isEmpty(platform)) {
					return;
				}

				// The channel is matched by substring in this order, so a channel containing two
				// keywords takes the earlier branch. A channel that matches none is ignored.
				if (platform.contains("max")) {
					tenjinSdk.eventAdImpressionAppLovin(data);
				} else if (platform.contains("admob")) {
					tenjinSdk.eventAdImpressionAdMob(data, object);
				} else if(platform.contains("tradplus")) {
					tenjinSdk.eventAdImpressionTradPlus(data);
				} else if(platform.contains("topon")) {
					tenjinSdk.eventAdImpressionTopOn(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
