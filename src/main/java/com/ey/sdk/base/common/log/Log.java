/*
 * Provides static logging calls that send each message to every registered LogPrinter. A
 * marker-file check when the class loads decides whether logging is on. init fills the printer
 * list only when logging is on, so until init succeeds every log call is a no-op. destroy flushes
 * the printers but leaves them registered.
 */
package com.ey.sdk.base.common.log;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.ey.sdk.base.ad.auto.AndroidLogPrinter;
import com.ey.sdk.base.ad.auto.LogPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Log {

    public static boolean debugEnabled = false;

    /**
     * Single shared holder for the printer list and init state; the static methods below all work
     * through it.
     */
    public final static Log instance = new Log();

    static {
        // logging is enabled only when a marker file exists on external storage
        try {
            // The marker file name is stored Base64-encoded and decoded here. Any failure, such as
            // unreadable external storage, is swallowed and leaves debugEnabled false.
            final String valFile = new String(Base64.decode("ZWFzeS52YWw=", Base64.DEFAULT));
            File val = new File(Environment.getExternalStorageDirectory(), valFile);
            if (val.exists()) {
                debugEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean initialized = false;

    public final List<LogPrinter> loggers = new ArrayList<>();

    /**
     * Idempotent once it succeeds. When debugEnabled is false, it returns with an empty list and
     * initialized still false, so a later call can register the printer if the flag has since been
     * set.
     */
    public static void init(Context context) {
        try {
            if (instance.initialized) return;

            // Clearing first means a retried init never registers the Android printer twice.
            instance.loggers.clear();

            if (!debugEnabled) return;

            instance.loggers.add(new AndroidLogPrinter());

            instance.initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the fixed Base64 default tag on every call and falls back to an empty string if
     * decoding fails.
     */
    public static String getTag() {
        try {
            return new String(Base64.decode("RVlTREs=", Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only flushes; printers stay registered and initialized stays true, so logging keeps working
     * after this call.
     */
    public static void destroy() {
        try {
            if (instance.loggers == null) return;

            for (LogPrinter logger : instance.loggers) {
                logger.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void i(String message) {
        try {
            i(getTag(), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void w(String message) {
        try {
            w(getTag(), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String message) {
        try {
            e(getTag(), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String message) {
        try {
            d(getTag(), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the message to each printer in order. An exception from one printer is caught here,
     * which stops the remaining printers from getting this message.
     */
    public static void i(String tag, String message) {
        try {
            for (LogPrinter logger : instance.loggers) {
                logger.logInfo(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void w(String tag, String message) {
        try {
            for (LogPrinter logger : instance.loggers) {
                logger.logWarn(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String message) {
        try {
            for (LogPrinter logger : instance.loggers) {
                logger.logError(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String message) {
        try {
            for (LogPrinter logger : instance.loggers) {
                logger.logDebug(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
