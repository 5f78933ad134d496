/*
 * Loads Firebase Remote Config on a background thread, seeded with defaults from the SDK manager
 * overlaid by an optional JSON string from the init params, and hands the result to listeners as a
 * JSONObject. Listeners that ask before the fetch settles wait in pendingListeners and are
 * answered once, when either the success or failure path runs, guarded by notified.
 * buildConfigJson turns each remote value into a nested JSON object, array or string and persists
 * it. init must run before queued requests can ever be answered.
 */
package com.ey.sdk.cloud.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.ICloudListener;
import com.ey.sdk.base.plugins.cloud.IBCloud;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseCloud extends IBCloud {
	public Context context;
	public boolean fetched = false;
	public boolean notified = false;
	public Map<String, FirebaseRemoteConfigValue> remoteValues = new HashMap<>();
	public final ArrayList<ICloudListener> pendingListeners = new ArrayList<>();
	public String defaultConfigJson = null;

	/**
	 * Entries parsed from defaultConfigJson overwrite same-named keys in the SDK manager's map,
	 * and empty keys are skipped; e.g. defaults {a:1} with "{\"a\":2,\"b\":3}" yield {a:2,b:3}. On
	 * a parse error the map is returned with whatever keys were added before the failure.
	 */
	public final Map mergeDefaultConfig() {
		Map defs = SDKManager.getInstance().getDefConfig();
		try {
			if (TextUtils.isEmpty(defaultConfigJson)) {
				return defs;
			}

			JSONObject cfg = new JSONObject(defaultConfigJson);
			Iterator<String> keys = cfg.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				if (TextUtils.isEmpty(k)) {
					continue;
				}
				defs.put(k, cfg.get(k));
			}

			Log.d("firebase cloud ================================ def:" + defs.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defs;
	}

	@Override
	public String getCloudConfig(String key) {
		FirebaseRemoteConfigValue value = remoteValues.get(key);
		String mValue = value != null ? value.asString() : null;
		return mValue;
	}

	@Override
	public void init(Context context, JSONObject params) {
		Log.d("firebase cloud ================================ begin");
		// This must be stored before the thread starts, because mergeDefaultConfig reads it from
		// that thread.
		if (params.has("firebase_default_config")) {
			defaultConfigJson = params.optString("firebase_default_config");
		}
		new Thread(() -> {
			try {
				this.context = context;
				final long startTime = System.currentTimeMillis();
				FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
				FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
						.setMinimumFetchIntervalInSeconds(3600)
						.build();
				remoteConfig.setConfigSettingsAsync(configSettings);
				remoteConfig.setDefaultsAsync(mergeDefaultConfig());

				// The completion callback acts only on success and the failure callback handles
				// errors; setup exceptions are also routed to onFetchFailure so queued listeners
				// still get a reply.
				remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
					onFetchComplete(startTime, remoteConfig, task);
				}).addOnFailureListener(this::onFetchFailure);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("firebase cloud ================================ error msg:" + e.getMessage());
				onFetchFailure(e);
			}
		}).start();

	}

	public String loadCache() {
		// The stored cache is read only while no remote values are held; otherwise, or when
		// nothing is stored, the result is an empty string.
		if (remoteValues.size() == 0) {
			String cache = StoreUtils.getString(context, "FIREBASE_REMOTE");
			if (!TextUtils.isEmpty(cache)) {
				return cache;
			}
		}

		return "";
	}

	@Override
	public void reqCloudConfig(ICloudListener listener) {
		// After the fetch settles the listener is answered at once on the caller's thread.
		if (!fetched) {
			pendingListeners.add(listener);
		} else {
			listener.onResult(buildConfigJson());
		}
	}

	public void saveCache(String cache) {
		StoreUtils.putString(context, "FIREBASE_REMOTE", cache);
	}

	public final void onFetchComplete(final long startTime, FirebaseRemoteConfig remoteConfig, final Task task) {
		if (task.isSuccessful()) {
			Log.i("firebase cloud ==================================== fetch time:"
					+ (System.currentTimeMillis() - startTime) / 1000);
			fetched = true;
			// This flag is only logged; remote values are read regardless.
			boolean updated = (Boolean) task.getResult();
			Log.d("firebase Config params updated flag: " + updated);
			remoteValues = remoteConfig.getAll();
			// Shares the notified guard with onFetchFailure so the queue drains a single time.
			if (!notified) {
				notified = true;
				for (ICloudListener listener : pendingListeners) {
					// Each listener gets a freshly built object, and every build rewrites the
					// cache.
					listener.onResult(buildConfigJson());
				}
			}
		}
	}

	public final void onFetchFailure(Exception e) {
		Log.d("firebase Config params onFailure: " + e.getMessage());
		fetched = true;
		if (!notified) {
			notified = true;
			for (ICloudListener listener : pendingListeners) {
				listener.onResult(buildConfigJson());
			}
		}
	}

	// Without remote values, falls back to the cached config, then to the defaults.
	public final JSONObject buildConfigJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (remoteValues.isEmpty()) {
				String cache = loadCache();
				if (!TextUtils.isEmpty(cache)) {
					return new JSONObject(cache);
				}
				return new JSONObject(mergeDefaultConfig());
			}

			for (final String key : remoteValues.keySet()) {
				FirebaseRemoteConfigValue configValue = remoteValues.get(key);
				if (configValue != null) {
					try {
						// Values starting with "{" or "[" become nested JSON, so "[1,2]" is a
						// JSONArray while "5" stays the string "5"; a value that fails to parse is
						// left out and the other keys are kept.
						if (configValue.asString().startsWith("{")) {
							jsonObject.put(key, new JSONObject(configValue.asString()));
						} else if (configValue.asString().startsWith("[")) {
							jsonObject.put(key, new JSONArray(configValue.asString()));
						} else {
							jsonObject.put(key, configValue.asString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// This saved text is what loadCache returns on a later start before remote values
			// arrive.
			saveCache(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
