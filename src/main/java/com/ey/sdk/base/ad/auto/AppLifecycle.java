/*
 * Keeps process-wide activity state in static fields and forwards Application hooks, acting only
 * in the app's main process. That process is found by matching the package name against the name
 * of the running process with this pid. onCreate initializes PluginLoader and then registers
 * activity callbacks. Those callbacks update the started count, the foreground flag, the top
 * activity and the list of live activities. When the app comes back to the foreground with exactly
 * one tracked activity, they also call AdManager.checkInOut. Other classes read this state through
 * the getters; for example, InterstitialManager checks isForeground before running its timed task.
 */
package com.ey.sdk.base.ad.auto;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ey.sdk.base.common.log.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class AppLifecycle {

    /**
     * Started minus stopped activities as seen by the registered callbacks; 0 means no activity of
     * this process is visible.
     */
    public static int activityCount = 0;
    /**
     * Activities that have started and are not yet destroyed; an activity started several times is
     * added only once.
     */
    public static List activities = new ArrayList();
    /**
     * Starts true, so the app counts as foreground before any activity callback has run.
     */
    public static boolean foreground = true;
    /**
     * The most recently started activity; stop and destroy leave it unchanged.
     */
    public static Activity topActivity;

    /**
     * Checks if running on the main process.
     */
    public static boolean isMainProcess(Context context) {
        // If the lookup throws, the default of true lets the caller proceed as the main process.
        boolean result = true;
        try {
            // The main process runs under the package name; any other process of the app has a
            // different name, so it compares unequal.
            result = context.getPackageName().equals(getCurrentProcessName(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gets the current running process name.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        // Stays empty if no running process has this pid, and then isMainProcess returns false.
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static void onAttachBaseContext(Application application, Context base) {
        // Only the main process initializes logging; other processes return before Log.init.
        if (!isMainProcess(application))
            return;
        Log.init(base);
        Log.d("application call attachBaseContext");
    }

    public static List getActivities() {
        return activities;
    }

    public static int getActivityCount(){
        return activityCount;
    }

    public static int getStartedActivityCount() {
        return activityCount;
    }

    /**
     * Increments the started activity count and returns the previous value.
     */
    public static int incrementActivityCount() {
        return activityCount++;
    }

    /**
     * Decrements the started activity count and returns the previous value.
     */
    public static int decrementActivityCount() {
        return activityCount--;
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    public static boolean isForeground(){
        return foreground;
    }

    public static void onCreate(Application application) {
        if (!isMainProcess(application)) {
            return;
        }
        Log.i("application version =============================================== EY.1.0.0");
        Log.d("application call onApplicationCreate");
        PluginLoader.getInstance().init(application);
        // Callbacks are registered last, so activities started before this call are not counted.
        registerLifecycleCallbacks(application);
    }

    public static void onTerminate(Application application) {
        if (!isMainProcess(application)) {
            return;
        }
        // Log.destroy runs only in the main process, the same process that ran Log.init.
        Log.destroy();
    }

    public static void onLowMemory(Application application) {
        Log.e("application call onLowMemory");
    }

    public static void onTrimMemory(Application application, int level) {
        Log.d("application call onTrimMemory level:" + level);
    }

    public static void registerLifecycleCallbacks(Application application) {
        // Checks the process again so a direct call from outside onCreate is also limited to the
        // main process.
        if (isMainProcess(application)) {
            Log.d("application add registerActivityLifecycle");
            ((Application) application).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    Log.d("application activity ==================== create:" + activity.getClass().getName());
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Log.d("application activity ==================== start:" + activity.getClass().getName() + " activityAount:" + activityCount + ", list:" + activities.size());
                    topActivity = activity;
                    // A count of 0 before this start means the app is returning from the
                    // background. On first launch the list is empty, so checkInOut is skipped.
                    // When a single tracked activity is restarted from the background, the list
                    // size is 1 and checkInOut runs.
                    if (activityCount == 0) {
                        AppLifecycle.setForeground(true);
                        if (activities.size() == 1) {
                            AdManager.getInstance().checkInOut();
                        }
                    }
                    // Incremented after the check, so the check sees the count from before this
                    // start.
                    activityCount++;
                    if (!activities.contains(activity)) {
                        activities.add(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Log.d("application activity ==================== resume:" + activity.getClass().getName() + " activityAount:" + activityCount);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Log.d("application activity ==================== stop:" + activity.getClass().getName() + " activityAount:" + activityCount);
                    activityCount--;
                    // When the last visible activity stops, the app is marked as background.
                    if (activityCount == 0) {
                        AppLifecycle.setForeground(false);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Log.d("application activity ==================== destroy:" + activity.getClass().getName() + " activityAount:" + activityCount + ", size:" + activities.size());
                    // Removes finished activities from the list; topActivity can still refer to a
                    // destroyed activity.
                    activities.remove(activity);
                }
            });
        }
    }

    public static boolean setForeground(boolean isForeground){
        // The assignment is itself the return value, so callers get the new flag.
        return AppLifecycle.foreground = isForeground;
    }

    public static Activity setTopActivity(Activity activity) {
        return topActivity = activity;
    }
}
