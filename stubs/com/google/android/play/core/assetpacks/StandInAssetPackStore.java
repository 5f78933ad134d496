package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Asset Delivery (a store service, not served here). The store's copy of each
 * pack is the app's asset folder asset_packs/NAME; fetch "downloads" it file by file into
 * files/assetpacks/NAME/assets in steps on the main looper, reporting PENDING, DOWNLOADING,
 * TRANSFERRING and COMPLETED to the listeners. A pack the store lacks ends FAILED on fetch and NOT_INSTALLED in
 * getPackStates; cancel stops a fetch between steps; removePack deletes the installed folder.
 */
class StandInAssetPackStore implements AssetPackManager {
    private static final long STEP_MILLIS = 200;
    final Context context;
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Set<String> canceled = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    StandInAssetPackStore(Context context) {
        this.context = context;
    }

    private File installed(String name) {
        return new File(context.getFilesDir(), "assetpacks/" + name + "/assets");
    }

    private List<String> storeFiles(String name) {
        try {
            String[] files = context.getAssets().list("asset_packs/" + name);
            List<String> list = new ArrayList<>();
            if (files != null) for (String file : files) list.add(file);
            return list;
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private long size(String name, List<String> files) {
        long total = 0;
        for (String file : files) {
            try (InputStream in = context.getAssets().open("asset_packs/" + name + "/" + file)) {
                while (in.read() >= 0) total++;
            } catch (IOException e) {
                return total;
            }
        }
        return total;
    }

    @Override
    public synchronized void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    private AssetPackState stateOf(String name) {
        List<String> files = storeFiles(name);
        long total = size(name, files);
        boolean done = installed(name).isDirectory();
        return new AssetPackState(name, done ? AssetPackStatus.COMPLETED : AssetPackStatus.NOT_INSTALLED, total,
                done ? total : 0, done ? 100 : 0);
    }

    @Override
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) states.put(name, stateOf(name));
        Task<AssetPackStates> task = new Task<>();
        task.setResult(new AssetPackStates(states));
        return task;
    }

    @Override
    public Task<AssetPackStates> fetch(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            synchronized (this) {
                canceled.remove(name);
            }
            states.put(name, stateOf(name));
            download(name);
        }
        Task<AssetPackStates> task = new Task<>();
        task.setResult(new AssetPackStates(states));
        return task;
    }

    /** The download runs in steps on the main looper, STEP_MILLIS apart, one file per step. */
    private void download(String name) {
        List<String> files = storeFiles(name);
        long total = size(name, files);
        if (files.isEmpty()) {
            report(new AssetPackState(name, AssetPackStatus.FAILED, 0, 0, 0));
            return;
        }
        if (installed(name).isDirectory()) {
            report(stateOf(name));
            return;
        }
        report(new AssetPackState(name, AssetPackStatus.PENDING, total, 0, 0));
        File partial = new File(installed(name).getParentFile(), "download");
        partial.mkdirs();
        main.postDelayed(() -> copy(name, files, 0, 0, total, partial), STEP_MILLIS);
    }

    private void copy(String name, List<String> files, int index, long done, long total, File partial) {
        if (isCanceled(name)) {
            report(new AssetPackState(name, AssetPackStatus.CANCELED, total, done, 0));
            return;
        }
        if (index == files.size()) {
            report(new AssetPackState(name, AssetPackStatus.TRANSFERRING, total, total, 50));
            boolean moved = partial.renameTo(installed(name));
            report(new AssetPackState(name, moved ? AssetPackStatus.COMPLETED : AssetPackStatus.FAILED, total, total,
                    moved ? 100 : 0));
            return;
        }
        long copied = done;
        try (InputStream in = context.getAssets().open("asset_packs/" + name + "/" + files.get(index));
             OutputStream out = new FileOutputStream(new File(partial, files.get(index)))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                copied += n;
            }
        } catch (IOException e) {
            report(new AssetPackState(name, AssetPackStatus.FAILED, total, done, 0));
            return;
        }
        report(new AssetPackState(name, AssetPackStatus.DOWNLOADING, total, copied, 0));
        long next = copied;
        main.postDelayed(() -> copy(name, files, index + 1, next, total, partial), STEP_MILLIS);
    }

    private synchronized boolean isCanceled(String name) {
        return canceled.contains(name);
    }

    private synchronized void report(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : listeners) main.post(() -> listener.onStateUpdate(state));
    }

    @Override
    public AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String name : packNames) {
            synchronized (this) {
                canceled.add(name);
            }
            states.put(name, stateOf(name));
        }
        return new AssetPackStates(states);
    }

    @Override
    public Task<Void> removePack(String packName) {
        delete(installed(packName).getParentFile());
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    @Override
    public AssetPackLocation getPackLocation(String packName) {
        File assets = installed(packName);
        return assets.isDirectory() ? new AssetPackLocation(assets.getAbsolutePath()) : null;
    }
}
