/*
 * Wraps Play Asset Delivery for the platform's pad plugin. init obtains the AssetPackManager and
 * registers one state listener. The listener turns each listed pack status into a status code plus
 * a map string for padListener, and records an analytics event for end states.
 * requestAssetDelivery queries the current states of a ;-separated list of packs and reports the
 * installed or missing ones. It then starts the download fetch on its own thread, and progress
 * arrives through the registered listener. Every other method does nothing, or returns an empty
 * path, when the manager was not created.
 */
package com.ey.sdk.pad.google;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.pad.IBPad;
import com.ey.sdk.base.pub.EasyPlatform;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GooglePad extends IBPad {
	public AssetPackManager assetPackManager;
	/**
	 * One map is reused by every report, from both the listener and the state query. Each branch
	 * clears it, refills it and passes on its toString, so padListener receives a text snapshot
	 * whose key order follows HashMap iteration.
	 */
	public final HashMap resultMap = new HashMap<>();

	/**
	 * 监听安装包下载过程回调
	 */
	public final void registerStateListener() {
		// Each branch reports only when padListener is set, passing the numeric status as its
		// first argument in string form. Statuses not listed in the switch produce no report.
		AssetPackStateUpdateListener padLoadListener = state -> {
			switch (state.status()) {
				case AssetPackStatus.UNKNOWN:
					//未知
					Log.e(String.format("Asset Pack(%s) status UNKNOWN", state.name()));
					if (null != padListener) {
						resultMap.clear();
						resultMap.put("status", "unknown");
						resultMap.put("packName", state.name());
						padListener.onPadResult(state.status() + "", resultMap.toString());
					}
					break;
				case AssetPackStatus.PENDING:
					// 准备下载
					Log.d(String.format("Asset Pack(%s) status PENDING", state.name()));
					if (null != padListener) {
						resultMap.clear();
						resultMap.put("status", "pending");
						resultMap.put("packName", state.name());
						padListener.onPadResult(state.status() + "", resultMap.toString());
					}
					break;
				case AssetPackStatus.DOWNLOADING:
					Log.d(String.format("Asset Pack(%s) status DOWNLOADING\n%s\n%s", state.name(),
							" - totalBytesToDownload = " + state.totalBytesToDownload(),
							" - bytesDownloaded = " + state.bytesDownloaded()));
					// 下载过程
					if (null != padListener) {
						resultMap.clear();
						resultMap.put("status", "downloading");
						resultMap.put("packName", state.name());
						// Byte counts are turned into decimal strings so that the whole map prints
						// as text.
						resultMap.put("totalBytesToDownload", state.totalBytesToDownload() + "");
						resultMap.put("bytesDownloaded", state.bytesDownloaded() + "");
						padListener.onPadResult(state.status() + "", resultMap.toString());
					}
					break;
				case AssetPackStatus.TRANSFERRING:
					Log.d(String.format("Asset Pack(%s) status TRANSFERRING\n%s", state.name(),
							" - transferProgressPercentage = " + state.transferProgressPercentage()));

					//  下载完毕，开始安装
					if (null != padListener) {
						resultMap.clear();
						resultMap.put("status", "transferring");
						resultMap.put("packName", state.name());
						resultMap.put("transferProgressPercentage", state.transferProgressPercentage() + "");
						padListener.onPadResult(state.status() + "", resultMap.toString());
					}
					break;
				case AssetPackStatus.COMPLETED:
					Log.d(String.format("Asset Pack(%s) status COMPLETED\n%s\n%s\n%s", state.name(),
							" - totalBytesToDownload = " + state.totalBytesToDownload(),
							" - bytesDownloaded = " + state.bytesDownloaded(),
							" - transferProgressPercentage = " + state.transferProgressPercentage()));

					// 安装完成，可以使用资源包来访问asset，回调结果
					if (null != padListener) {
						resultMap.clear();
						resultMap.put("status", "completed");
						resultMap.put("packName", state.name());
						resultMap.put("totalBytesToDownload", state.totalBytesToDownload() + "");
						resultMap.put("bytesDownloaded", state.bytesDownloaded() + "");
						resultMap.put("transferProgressPercentage", state.transferProgressPercentage() + "");
						padListener.onPadResult(state.status() + "", resultMap.toString());

						// Analytics are recorded only for the completed, failed, canceled and
						// not-installed states. Because the call sits inside the padListener
						// check, nothing is tracked when no listener is set.
						trackPackEvent(state.name(), "completed", state.status() + "");
					}
					break;
				case AssetPackStatus.FAILED:
					Log.d(String.format("Asset Pack(%s) status FAILED", state.name()));
					// 失败
					if (null != padListener) {
						resultMap.clear();
						resultMap.put("status", "failed");
						resultMap.put("packName", state.name());
						padListener.onPadResult(state.status() + "", resultMap.toString());

						trackPackEvent(state.name(), "failed", state.status() + "");
					}
					break;
				case AssetPackStatus.CANCELED:
					Log.e(String.format("Asset Pack(%s) status CANCELED", state.name()));
					// 取消
					if (null != padListener) {
						resultMap.clear();
						resultMap.put("status", "cancel");
						resultMap.put("packName", state.name());
						padListener.onPadResult(state.status() + "", resultMap.toString());

						trackPackEvent(state.name(), "cancel", state.status() + "");
					}
					break;
				case AssetPackStatus.WAITING_FOR_WIFI:
					Log.e(String.format("Asset Pack(%s) status WAITING_FOR_WIFI", state.name()));
					// 等待wifi
					if (null != padListener) {
						resultMap.clear();
						resultMap.put("status", "wait wifi");
						resultMap.put("packName", state.name());
						padListener.onPadResult(state.status() + "", resultMap.toString());
					}
					break;
				case AssetPackStatus.NOT_INSTALLED:
					Log.d(String.format("Asset Pack(%s) status NOT_INSTALLED", state.name()));
					// 未安装
					if (null != padListener) {
						resultMap.clear();
						resultMap.put("status", "not installed");
						resultMap.put("packName", state.name());
						padListener.onPadResult(state.status() + "", resultMap.toString());

						trackPackEvent(state.name(), "not installed", state.status() + "");
					}
					break;
			}
		};

		assetPackManager.registerListener(padLoadListener);
	}

	/**
	 * Builds a pad_event with the pack name, state label and raw status code, and passes 10 as the
	 * first track argument. Any JSON or tracking exception is printed and swallowed.
	 */
	public static void trackPackEvent(String packName, String state, String msg) {
		try {
			JSONObject params = new JSONObject();
			params.putOpt("pad_pack_name", packName);
			params.putOpt("pad_state", state);
			params.putOpt("pad_msg", msg);
			Log.i("pad event ================================== param : " + params);
			EasyPlatform.getInstance().track(10, "pad_event", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancelPack(String packName) {
		Log.d("asset pack manager =================  cancel pack");
		if (assetPackManager != null) {
			// cancel takes a list, so the single name is wrapped in one.
			assetPackManager.cancel(Collections.singletonList(packName));
		}
	}

	@Override
	public String getAssetPath(String packName) {
		Log.d("pad asset pack getPath ================= packName:" + packName);
		// An empty string, not null, is returned when the manager is missing or the pack has no
		// location yet.
		String path = "";
		if (assetPackManager == null) {
			Log.w("asset pack manager is null");
		} else {
			AssetPackLocation packPath = assetPackManager.getPackLocation(packName);
			if (packPath != null) {
				Log.d("pad asset pack ================= path:" + packPath.assetsPath());
				path = packPath.assetsPath();
			} else {
				Log.w("asset pack path is null");
			}
		}
		return path;
	}

	@Override
	public void init(Context context, JSONObject config) {
		// Any failure is swallowed and leaves assetPackManager null, so the other methods then do
		// nothing.
		try {
			Log.i("pad ========================= ========================== ============================ init");
			// Uses the application context so that the manager does not keep the caller's context.
			assetPackManager = AssetPackManagerFactory.getInstance(context.getApplicationContext());
			registerStateListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removePack(String packName) {
		Log.d("asset pack manager =================  remove pack");
		if (assetPackManager != null) {
			assetPackManager.removePack(packName);
		}
	}

	/**
	 * 获取资源包状态，并根据各种状态采取不同处理
	 *
	 * @param packNames 多个资源包之间用 ; 分隔
	 */
	@Override
	public void requestAssetDelivery(String packNames) {
		Log.d("pad download ========================= asset pack name " + packNames);
		if (assetPackManager != null) {
			if (!TextUtils.isEmpty(packNames)) {

				// The names are split on ";", so "a;b" queries packs a and b. An empty or null
				// input skips both the query and the fetch.
				assetPackManager
						.getPackStates(Arrays.asList(packNames.split(";")))
						.addOnCompleteListener(task -> {
							// packFalseName starts as the whole input and then becomes the last
							// pack examined. The -1 report therefore names the full list, and the
							// -100 report names the pack being handled when the exception
							// occurred.
							String packFalseName = packNames;
							try {
								Log.i("pad get asset pack states on complete");
								AssetPackStates packStates = task.getResult();
								Map<String, AssetPackState> packStateMap = packStates.packStates();
								// Only COMPLETED and NOT_INSTALLED are reported here; other states
								// are left to the registered listener.
								if (packStateMap != null && packStateMap.size() > 0) {
									//遍历资源包
									for (Map.Entry<String, AssetPackState> item : packStateMap.entrySet()) {
										AssetPackState state = item.getValue();
										packFalseName = state.name();
										Log.e("pack data msg :" + String.format("asset pack(%s) status = %d\n%s\n%s\n%s", state.name(), state.status(),
												" - totalBytesToDownload = " + state.totalBytesToDownload(),
												" - bytesDownloaded = " + state.bytesDownloaded(),
												" - transferProgressPercentage = " + state.transferProgressPercentage()));
										switch (state.status()) {
											case AssetPackStatus.COMPLETED:

												Log.i("asset pack downloaded and transfer");
												if (null != padListener) {
													resultMap.clear();
													resultMap.put("status", "completed");
													resultMap.put("packName", state.name());
													resultMap.put("totalBytesToDownload", state.totalBytesToDownload() + "");
													resultMap.put("bytesDownloaded", state.bytesDownloaded() + "");
													resultMap.put("transferProgressPercentage", state.transferProgressPercentage() + "");
													padListener.onPadResult(state.status() + "", resultMap.toString());

													trackPackEvent(state.name(), "completed", state.status() + "");
												}
												break;
											case AssetPackStatus.NOT_INSTALLED:
												// 未安装，需要重新下载资源包
												Log.i("asset pack not installed");
												if (null != padListener) {
													resultMap.clear();
													resultMap.put("packName", state.name());
													resultMap.put("status", "not installed");
													padListener.onPadResult(state.status() + "", resultMap.toString());

													trackPackEvent(state.name(), "not installed", state.status() + "");
												}
												break;
										}
									}
								} else {
									// An empty or null state map is reported with code -1 and
									// status "size 0".
									if (null != padListener) {
										resultMap.clear();
										resultMap.put("packName", packFalseName);
										resultMap.put("status", "size 0");
										padListener.onPadResult("-1", resultMap.toString());
									}
								}
							} catch (Exception e) {
								// A failed query throws from getResult, and the failure lands here
								// and is reported with code -100.
								e.printStackTrace();
								//获取资源包状态失败
								if (null != padListener) {
									resultMap.clear();
									resultMap.put("packName", packFalseName);
									resultMap.put("status", "exception");
									padListener.onPadResult("-100", resultMap.toString());
								}
							}
						});

				// fetch starts right away without waiting for the state query, so the same pack
				// can be reported both by the completion callback above and by the state listener.
				new Thread(() -> assetPackManager.fetch(Arrays.asList(packNames.split(";")))).start();
			}
		}
	}
}
