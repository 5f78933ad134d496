/*
 * Forwards analytics events, super properties and user properties to the YFDataAgent SDK, which is
 * set up on a background thread. Events tracked before setup succeeds are held in trackQueue. The
 * success callback sets reportReady, replays the queue through track, and then requests the
 * region. Both track and trackOnReport lock this instance, so queuing and replay can't interleave.
 */
package com.ey.sdk.report.eas;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.plugins.report.IBReport;
import com.ey.sdk.base.service.SDKManager;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.fineboost.sdk.dataacqu.listener.RegionCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * EAS 上报
 */
public class EasReport extends IBReport {

    public Context context;
    /**
     * Holds the events that arrive while reportReady is false. Only trackOnReport empties it,
     * after a successful init; if init fails, the entries stay here.
     */
    public final ArrayList<TrackEntry> trackQueue = new ArrayList<>();
    /**
     * Volatile because the init callback writes it from whatever thread the SDK calls back on,
     * while callers of track read it from their own threads.
     */
    public volatile boolean reportReady = false;

    @Override
    public void init(Context context, JSONObject jsonObject) {
        this.context = context;
        YFDataAgent.setLogSwitch(true);
        // The passed context must be an Application; any other Context throws ClassCastException
        // here, before the SDK thread starts.
        Application application =(Application) context;
        new Thread(() -> YFDataAgent.init(application, new AcquInitCallBack() {
            @Override
            public void onInitFailed(String s) {
                Log.d("eas onInitFailed " + s);
            }

            @Override
            public void onInitSuccess() {
                Log.d("eas onInitSuccess");
                reportReady = true;
                // Replay runs after reportReady is set, so each queued entry takes track's ready
                // branch and is sent rather than queued again.
                trackOnReport();
                setCountryCode();
            }
        })).start();

    }

    /**
     * 获取地区
     */
    public void setCountryCode() {
        // Skips the lookup once SDKManager reports a country flag. Otherwise the region string
        // from the SDK is stored through SDKManager, and a failed lookup leaves it unset.
        if (SDKManager.getInstance().isCountryFlag(context)) {
            return;
        }
        YFDataAgent.getRegion(new RegionCallback() {
            @Override
            public void onRegSuccess(String s) {
                Log.d("eas getRegion code:" + s);
                SDKManager.getInstance().setCountryCode(context, s);
            }

            @Override
            public void onRegFailed(String s) {

            }
        });
    }


    @Override
    public void setSuperProperties(JSONObject jsonObject) {
        Log.d("setSuperProperties ===================== info:" + jsonObject.toString());
        YFDataAgent.setSuperProperties(jsonObject);

    }

    @Override
    public synchronized void track(int type, String eventName, JSONObject params) {
        if (reportReady) {
            // Events with an empty name, null params or a false isCanReport are dropped, not
            // queued. Replayed entries face the same check.
            if (TextUtils.isEmpty(eventName) || params == null || !SDKManager.getInstance().isCanReport(context)) {
                Log.d("event report ====================================== limit");
                return;
            }
            // Sends the copy returned by BaseUtils.toLowerKeyJson, and the firstframe check below
            // runs on that copy, not on the caller's params.
            JSONObject eventParams = BaseUtils.toLowerKeyJson(params);

            Log.d("eventName " + eventName + " params " + eventParams);

            YFDataAgent.trackEvents(eventName, eventParams.toString());
            // When the event carries firstframe, logs the milliseconds elapsed since SDKManager's
            // last login time.
            if (eventParams.has("firstframe"))
                Log.i("game first frame ====================================== time:"
                        + ((System.currentTimeMillis() - SDKManager.getInstance().getLastLoginTime())));
        } else {
            trackQueue.add(new TrackEntry(type, eventName, params));
        }
    }

    public synchronized void trackOnReport() {
        if (trackQueue.size() > 0) {
            // No ConcurrentModificationException arises here: reportReady is already true, so the
            // nested track never adds to trackQueue, and the reentrant lock lets track run inside
            // this synchronized method.
            for (TrackEntry trackEntry : trackQueue) {
                track(trackEntry.type, trackEntry.eventName, trackEntry.params);
            }
        }
        trackQueue.clear();
    }


    @Override
    public void trackUserAdd(String key, int value) {
        try {
            // Wraps the single key and value in a map for YFDataAgent.trackUserAdd. Any exception
            // is printed and swallowed.
            HashMap map = new HashMap<String, Object>();
            map.put(key, value);
            YFDataAgent.trackUserAdd(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackUserSet(String properties) {
        Log.d("trackUserSet ===================== " + properties);
        YFDataAgent.trackUserSet(properties);
    }
}
