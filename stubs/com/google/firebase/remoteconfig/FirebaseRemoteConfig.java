package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Replacement for Firebase Remote Config (not served here). The active values are the defaults
 * the app sets, laid over by the values of a local JSON file when the system property
 * "firebase.remoteconfig.file" names one. fetchAndActivate reads that file; a file that is
 * missing or not a JSON object fails the fetch, and the values stay as they were.
 */
public class FirebaseRemoteConfig {
    public static final String CONFIG_FILE_PROPERTY = "firebase.remoteconfig.file";
    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, FirebaseRemoteConfigValue> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Task<Void> task = new Task<>();
        // Settings are ignored here; the real client applies them, such as the minimum fetch
        // interval.
        task.setResult(null);
        return task;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    /** The result is true when the activated values differ from those active before. */
    public Task<Boolean> fetchAndActivate() {
        Task<Boolean> task = new Task<>();
        new Thread(() -> {
            try {
                Map<String, FirebaseRemoteConfigValue> fetched = new HashMap<>();
                synchronized (this) {
                    for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                        fetched.put(entry.getKey(), new FirebaseRemoteConfigValue(String.valueOf(entry.getValue())));
                    }
                }
                String path = System.getProperty(CONFIG_FILE_PROPERTY);
                if (path != null && !path.isEmpty()) {
                    JSONObject file = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                    for (Iterator<String> keys = file.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        fetched.put(key, new FirebaseRemoteConfigValue(String.valueOf(file.get(key))));
                    }
                }
                boolean changed;
                synchronized (this) {
                    changed = !fetched.equals(active);
                    active.clear();
                    active.putAll(fetched);
                }
                task.setResult(changed);
            } catch (Exception e) {
                task.setException(e);
            }
        }).start();
        return task;
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(active);
    }
}
