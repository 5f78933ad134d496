/*
 * Static device and app helpers used by the SDK. They read network state, memory figures, app
 * version, screen orientation and asset text, and they also decrypt AES payloads and create
 * classes by name. The network helpers stack: getNetWorkType maps the active connection and mobile
 * subtype to an int code, getNetWorkTypeName turns that code into a label, and isNetworkStrong
 * tests the label. Most helpers catch their own exceptions and return a fallback such as null, 0
 * or "0GB".
 */
package com.ey.sdk.base.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.ey.sdk.base.common.log.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUtils {

    /**
     * 获取当前网络的具体信息，可以通过isConnected()来判断当前是否已经连接网络，
     * ，通过
     * getType()判断当前网络的类型，
     * ，通过getExtraInfo()获取对应的网络名
     *
     * @param context 上下文
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        // Can return null when no network is active; callers in this class check for that before
        // using the result.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Base64-decodes sSrc and decrypts it with AES/CBC/PKCS5Padding. Returns null on empty input
     * or on any failure, including a wrong key or bad padding.
     */
    public static String decrypt(String sSrc, String sKey) {
        try {
            if (TextUtils.isEmpty(sSrc) || TextUtils.isEmpty(sKey)) return null;

            // The IV is the key's first 16 characters and the AES key is the whole key's UTF-8
            // bytes, so the key must be at least 16 characters and encode to 16, 24 or 32 bytes. A
            // shorter key throws here and yields null.
            IvParameterSpec iv = new IvParameterSpec(sKey.substring(0, 16).getBytes());
            SecretKeySpec spec = new SecretKeySpec(sKey.getBytes(StandardCharsets.UTF_8), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, spec, iv);

            byte[] xByte = Base64.decode(sSrc, Base64.DEFAULT);
            byte[] decrypted;
            try {
                decrypted = cipher.doFinal(xByte);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            String result = new String(decrypted, StandardCharsets.UTF_8);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the class by name and calls its no-argument constructor. A missing class is logged and
     * returns null; if the constructor is absent or fails, only a stack trace is printed and null
     * is returned.
     */
    public static Object doNoArgsInstance (String className) {
        Class mClass = null;
        try {
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            Log.e("doInstance failed for class:" + className);

            return null;
        }

        try {
            Constructor constructor = mClass.getDeclaredConstructor();
            return constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Rounds half up, e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
     */
    public static int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Despite the name, this returns total device memory divided by 1,000,000 (about megabytes),
     * e.g. 4,000,000,000 bytes gives 4000. On failure it falls back to the /proc/meminfo total,
     * which is on the same rough scale.
     */
    public static long getAvailRuntimeMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.totalMem / 1000000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getSystemRuntimeMemory();
    }

    public static double getAvailableMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);

            // The float multiply turns availMem into decimal gigabytes with float precision, e.g.
            // 2,147,483,648 bytes is about 2.147, then rounded half up to 2.15.
            double tem = info.availMem * 1.0f / (1000 * 1000 * 1000);
            //保留两位小数返回
            BigDecimal bf = new BigDecimal(tem);
            BigDecimal bf2 = bf.setScale(2, RoundingMode.HALF_UP);
            return bf2.doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0d;
    }

    /**
     * Returns false only when no connectivity service is available or the active network is
     * missing or not connecting. If the check throws, it returns true.
     */
    public static boolean getIsNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info == null || !info.isConnectedOrConnecting()) {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Codes: -1 means no available network, 1 WiFi, 2 to 5 mobile 2G to 5G, and 6 any other
     * transport or an unrecognised mobile subtype.
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = getNetworkInfo(context);

        int netWorkType = -1;

        if (info != null && info.isAvailable()) {

            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkType = 1;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                SubInfo subInfo = getMobileNetworkInfo(info.getSubtype());
                switch (subInfo) {
                    case TYPE_2G:
                        netWorkType = 2;
                        break;

                    case TYPE_3G:
                        netWorkType = 3;
                        break;

                    case TYPE_4G:
                        netWorkType = 4;
                        break;

                    case TYPE_5G:
                        netWorkType = 5;
                        break;

                    default: {
                        // unlisted subtypes are recognised as 3G by name, otherwise reported as other
                        String subtypeName = info.getSubtypeName();
                        // Subtypes not in getMobileNetworkInfo's table are classified by the
                        // subtype name reported by the radio.
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            netWorkType = 3;
                        } else {
                            netWorkType = 6;
                        }
                        break;
                    }
                }
            } else {
                netWorkType = 6;
            }
        }

        return netWorkType;
    }

    /**
     * Turns getNetWorkType's code into a label; code 6 and anything else unmapped becomes
     * "UNKNOWN".
     */
    public static String getNetWorkTypeName(Context context) {
        String netWork = "NO";

        int netWorkID = BaseUtils.getNetWorkType(context);

        switch (netWorkID) {
            case -1:
                netWork = "NO";
                break;

            case 1:
                netWork = "WIFI";
                break;

            case 2:
                netWork = "2G";
                break;

            case 3:
                netWork = "3G";
                break;

            case 4:
                netWork = "4G";
                break;

            case 5:
                netWork = "5G";
                break;

            default:
                netWork = "UNKNOWN";
                break;
        }

        return netWork;
    }

    /**
     * Reads only the first /proc/meminfo line, normally the MemTotal line in kB, e.g. "MemTotal:
     * 3817916 kB" splits into three tokens and 3817916 / 1000 gives 3817. Each token is logged
     * with the whole line as the tag. An IOException returns 0.
     */
    public static long getSystemRuntimeMemory() {
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String line = localBufferedReader.readLine();
            //获取MemTotal:数
            String[] array = line.split("\\s+");
            for (String num : array) {
                Log.i(line, num + "\t");
            }
            int initial_memory = Float.valueOf(array[1]).intValue() / 1000;
            localBufferedReader.close();

            return initial_memory;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static String getTotalRuntimeMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // Rounds decimal gigabytes up, e.g. 5,800,000,000 bytes is 5.8, so the result is
            // "6GB".
            int num = (int) Math.ceil(1.0f * info.totalMem / (1000 * 1000 * 1000));
            return num + "GB";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0GB";
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNetworkStrong(Context context) {
        String netWork = getNetWorkTypeName(context);

        // Substring test against the joined list: "4G", "5G" and "WIFI" match, while "3G", "2G",
        // "NO" and "UNKNOWN" do not.
        return "WIFI,5G,4G".contains(netWork);
    }

    /**
     * Detects a Unity host app by whether the Unity player class can be loaded.
     */
    public static boolean isUnityApp() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
    }

    /**
     * Reads the named asset as text with the platform default charset. Lines are joined with no
     * separators, so line breaks are lost. Returns null if the asset cannot be opened or read.
     */
    public static String loadAssetFile(Context context, String name) {
        InputStreamReader is = null;
        BufferedReader reader = null;
        String ret = null;
        try {
            is = new InputStreamReader(context.getAssets().open(name));
            reader = new BufferedReader(is);

            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            ret = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("getAssetConfigs failed. error:" + name);
        } finally {
            // Closing the BufferedReader also closes the wrapped reader, so the later close of is
            // has nothing left to do.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Inverse of dp2px with the same half-up rounding, e.g. 28px at density 2.75 gives 10.18 +
     * 0.5, truncated to 10. A density of 0 or less returns px unchanged.
     */
    public static int px2dip(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        if (scale > 0) {
            return (int) (px / scale + 0.5f);
        }
        return px;
    }

    /**
     * Returns a new object with top-level keys lower-cased in the default locale; nested objects
     * keep their keys. Keys that differ only in case collide, and the one iterated last wins. Null
     * input gives an empty object.
     */
    public static JSONObject toLowerKeyJson(JSONObject oldJson) {
        JSONObject json = new JSONObject();
        if (oldJson != null) {
            Iterator<String> it = oldJson.keys();
            while (it.hasNext()) {
                try {
                    String key = it.next();
                    json.put(key.toLowerCase(), oldJson.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    /**
     * Returns "" when the package lookup fails; PackageInfo.versionName itself may also be null.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Maps a TelephonyManager subtype to a generation. Some cases use raw numbers, as noted beside
     * them. Any other subtype gives TYPE_UNKNOWN, which getNetWorkType then resolves by subtype
     * name.
     */
    private static SubInfo getMobileNetworkInfo(int networkType) {
        SubInfo subType = SubInfo.TYPE_UNKNOWN;
        switch (networkType) {

            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case 16://TelephonyManager.NETWORK_TYPE_GSM
                subType = SubInfo.TYPE_2G;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case 17://TelephonyManager.NETWORK_TYPE_TD_SCDMA
                subType = SubInfo.TYPE_3G;
                break;

            case 13://TelephonyManager.NETWORK_TYPE_LTE
            case 18://TelephonyManager.NETWORK_TYPE_IWLAN
                subType = SubInfo.TYPE_4G;
                break;

            case 20://TelephonyManager.NETWORK_TYPE_NR
                subType = SubInfo.TYPE_5G;
                break;

            default:
                break;
        }

        return subType;
    }

    /**
     * Used only inside this class, as the link between getMobileNetworkInfo and the int codes in
     * getNetWorkType.
     */
    private enum SubInfo {
        TYPE_UNKNOWN,
        TYPE_2G,
        TYPE_3G,
        TYPE_4G,
        TYPE_5G
    }
}
