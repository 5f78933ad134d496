/*
 * Bridges a Cocos game's script layer and the EasyPlatform/EasyAdPlaform SDKs through static
 * methods. The script side calls into it to log in, pay, query products and subscriptions, read
 * remote config, track events and show or hide ads. init must run first, because it stores the
 * activity and the HelperListener that nearly every other path needs. SDK callbacks registered in
 * init are turned into JSON strings and handed to sendCallback. sendCallback wraps them in a
 * guarded JavaScript call and pushes that call to the game through the listener. The shared static
 * state is the activity, the listener, the pending-reward flag and the last cleaned remote config.
 */
package com.dalrevex.sdk.cocos.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.pub.EasyAdPlaform;
import com.ey.sdk.base.pub.EasyPlatform;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperInterface {
    /**
     * Each CALLBACK_ constant is the name of a global script function; sendCallback calls it only
     * if the script side has defined it, so renaming one silently stops that event from reaching
     * the game.
     */
    public static final String CALLBACK_ADS = "OnAdResult";
    public static final String CALLBACK_LOGIN = "OnLoginSuc";
    public static final String CALLBACK_PAD = "onPadResult";
    public static final String CALLBACK_PAY = "OnPaySuc";
    public static final String CALLBACK_PRODUCT = "OnProductResult";
    public static final String CALLBACK_REMOTE = "OnRemoteResult";
    public static final String CALLBACK_SNAPSHOT = "OnSnapshotResult";
    public static final String CALLBACK_SUB = "OnSubResult";
    private static final String TAG = "CocosHelper";
    /**
     * Set by onAdReward and consumed by the next reward-type onAdClose, so the game learns of a
     * reward only when the ad closes.
     */
    private static boolean isReward;
    /**
     * Receives every generated script call; it is null until init runs, so sendCallback must not
     * be reached before then.
     */
    private static HelperListener listener;
    /**
     * Used for the vibrator service, the locale and UI-thread posting; only init assigns it
     * (onCreate does not).
     */
    private static Activity mActivity;
    /**
     * Holds the last remote config after reqRemoteConfig stripped its excluded keys; it stays null
     * until that request succeeds.
     */
    private static JSONObject remoteData;

    /**
     * Call this once, before any other method: it stores the activity and listener, then registers
     * the ad listener before starting the SDK, so ad events can be forwarded as soon as the SDK
     * starts.
     */
    public static void init(Activity activity, HelperListener helperListener) {
        mActivity = activity;
        listener = helperListener;
        EasyAdPlaform.getInstance().setListener(new IAdListener() {
            @Override
            public void onAdReady(String adType) {
                Log.d(HelperInterface.TAG, adType + " ============================ onAdReady");
            }

            @Override
            public void onAdFailed(String adType, String error) {
                Log.d(HelperInterface.TAG, adType + " ============================ onAdFailed");
            }

            @Override
            public void onAdClick(String adType) {
                Log.d(HelperInterface.TAG, adType + " ============================ onAdClick");
                HelperInterface.sendCallbackAd("onAdClick", adType);
            }

            @Override
            public void onAdClose(String adType) {
                Log.d(HelperInterface.TAG, adType + " ============================ onAdClose");
                // Ordering matters: for a rewarded ad that granted a reward, the script receives
                // onAdReward and then onAdClose; clearing the flag stops a later close without a
                // reward from repeating onAdReward.
                if (adType.equals(AdType.Reward.getAdType()) && HelperInterface.isReward) {
                    HelperInterface.isReward = false;
                    HelperInterface.sendCallbackAd("onAdReward", adType);
                }
                HelperInterface.sendCallbackAd("onAdClose", adType);
            }

            @Override
            public void onAdShow(String adType) {
                Log.d(HelperInterface.TAG, adType + " ============================ onAdShow");
                HelperInterface.sendCallbackAd("onAdShow", adType);
            }

            @Override
            public void onAdReward(String adType) {
                Log.d(HelperInterface.TAG, adType + " ============================ onAdReward");
                HelperInterface.isReward = true;
            }
        });
        // Pay, login, query, pad and snapshot results from the SDK arrive here and are each
        // forwarded through a send* helper as one JSON string argument.
        EasyPlatform.getInstance().initSDK(activity, new IEasyListener() {
            @Override
            public void onPaySuccess(EasyOrder easyOrder) {
                Log.d(HelperInterface.TAG, "sdk pay success. cp order id:" + easyOrder.getCpOrderID());
                HelperInterface.sendPayResult(easyOrder, true);
            }

            @Override
            public void onPayFailed(EasyOrder easyOrder) {
                HelperInterface.sendPayResult(easyOrder, false);
            }

            @Override
            public void onQueryResult(String type, boolean state) {
                Log.d(HelperInterface.TAG, "reqSubStatus ==============================type" + type + " flag:" + state);
                // Only the exact type "sub" goes to OnSubResult; any other type, including null,
                // goes to OnProductResult, and the argument is the string "true" or "false".
                if (type != null && type.equals("sub")) {
                    HelperInterface.sendCallback(HelperInterface.CALLBACK_SUB, String.valueOf(state));
                } else {
                    HelperInterface.sendCallback(HelperInterface.CALLBACK_PRODUCT, String.valueOf(state));
                }
            }

            @Override
            public void onLoginResult(UserInfo userInfo) {
                Log.d(HelperInterface.TAG, "login ============================== " + userInfo.toString());
                // An empty or null uid is replaced with "test" before forwarding, so the script
                // always receives a non-empty userId.
                if (TextUtils.isEmpty(userInfo.getUid())) {
                    userInfo.setUid("test");
                }
                HelperInterface.sendLoginResult(userInfo);
            }

            @Override
            public void onPadResult(String type, String data) {
                HelperInterface.sendPadResult(type, data);
            }

            @Override
            public void onSnapshotResult(String type, String username, String data) {
                HelperInterface.sendSnapshotResult(type, username, data);
            }
        });
    }

    public static void login() {
        Log.d(TAG, " ============================ login");
        EasyPlatform.getInstance().login();
    }

    /**
     * params must be a JSON object string; if it fails to parse, the JSONException is caught and
     * printed and nothing is tracked. An empty eventName returns before parsing.
     */
    public static void reportEvent(int level, String eventName, String params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            Log.d(TAG, "level:" + level + "reportEvent:" + eventName + ":" + jsonObject);
            EasyPlatform.getInstance().track(level, eventName, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportEvent(String eventName, String params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            Log.d(TAG, "reportEvent:" + eventName + ":" + jsonObject);
            // Same as the overload above, but the level is fixed at 10.
            EasyPlatform.getInstance().track(10, eventName, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A numeric state is taken as milliseconds, so "200" vibrates for 200 ms. If it is not a
     * number, "short" gives 50 ms and any other text gives 500 ms.
     */
    public static void phoneVibrate(String state) {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            vibrator.vibrate(Integer.parseInt(state));
        } catch (NumberFormatException e) {
            if (state.equals("short")) {
                vibrator.vibrate(50L);
            } else {
                vibrator.vibrate(500L);
            }
        }
    }

    public static String getLanguage() {
        String language = mActivity.getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, "getLanguage:" + language);
        return language;
    }

    /**
     * A missing key, where the SDK returns null, comes back as "" so the script never receives
     * null here.
     */
    public static String getRemoteConfig(String name) {
        Log.d(TAG, " ============================ getRemoteConfig name：" + name);
        String str = EasyPlatform.getInstance().getCloudConfig(name);
        if (str != null) {
            return str;
        }
        return "";
    }

    public static void reqRemoteConfig() {
        Log.d(TAG, " ============================ reqRemoteConfig");
        // The result arrives asynchronously; data is re-parsed from its string form so the
        // removals below work on a separate JSONObject.
        EasyPlatform.getInstance().reqCloudConfig(data -> {
            try {
                Log.d(TAG, "reqRemoteConfig:" + data);
                JSONObject jsonObject = new JSONObject(data.toString());
                // These three keys are dropped from what the game sees, both in the callback and
                // in the cached copy returned by getAllRemoteConfig.
                if (jsonObject.has("Direct_sold_resources")) {
                    jsonObject.remove("Direct_sold_resources");
                }
                if (jsonObject.has("Direct_sold_control")) {
                    jsonObject.remove("Direct_sold_control");
                }
                if (jsonObject.has("promote_data")) {
                    jsonObject.remove("promote_data");
                }
                // The cache is updated before the script is notified, so a getAllRemoteConfig call
                // made from within OnRemoteResult already sees the new data. A parse failure
                // leaves the previous cache in place.
                remoteData = jsonObject;
                Log.d(TAG, "reqRemoteConfig remove:" + jsonObject);
                sendCallback(CALLBACK_REMOTE, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns null, not "", until reqRemoteConfig has completed successfully at least once.
     */
    public static String getAllRemoteConfig() {
        JSONObject jsonObject = remoteData;
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return null;
    }

    public static void requestAssetDelivery(String packName) {
        EasyPlatform.getInstance().requestAssetDelivery(packName);
    }

    public static String getAssetPath(String packName) {
        return EasyPlatform.getInstance().getAssetPath(packName);
    }

    public static void removePack(String packName) {
        EasyPlatform.getInstance().removePack(packName);
    }

    public static void cancelPack(String packName) {
        EasyPlatform.getInstance().cancelPack(packName);
    }

    public static void showReviewAlert() {
        Log.d(TAG, " ============================ showReviewAlert");
        EasyPlatform.getInstance().showReviewAlert();
    }

    public static void startAppStore(String appId) {
        Log.d(TAG, "startAppStore:" + appId);
        EasyPlatform.getInstance().startAppStore(appId);
    }

    public static boolean isNetworkConnected() {
        return EasyPlatform.getInstance().isNetworkConnected();
    }

    public static void setUserProperty(String property) {
        Log.d(TAG, "setUserProperty: " + property);
        EasyPlatform.getInstance().trackUserSet(property);
    }

    /**
     * The order handed to the SDK is built by parsePayParams, which gives each call a fresh client
     * order id; the outcome comes back through onPaySuccess or onPayFailed as OnPaySuc.
     */
    public static void pay(String json) {
        Log.d(TAG, " ============================ pay json：" + json);
        EasyPlatform.getInstance().pay(parsePayParams(json));
    }

    public static void reqProductInfo() {
        Log.d(TAG, " ============================ reqProductInfo");
        EasyPlatform.getInstance().queryProducts();
    }

    public static void reqPaySubInfo() {
        Log.d(TAG, "reqPaySubInfo");
        EasyPlatform.getInstance().querySubStatus();
    }

    public static String getAllPaySubInfo() {
        Log.d(TAG, " ============================ getAllPaySubInfo");
        return EasyPlatform.getInstance().getAllSubInfo();
    }

    public static String getProductInfo() {
        Log.d(TAG, " ============================ getProductInfo");
        return EasyPlatform.getInstance().getProductInfo();
    }

    public static String getNetworkType() {
        return EasyPlatform.getInstance().getNetWorkType();
    }

    public static String getDeviceInfo() {
        return EasyPlatform.getInstance().getDeviceInfo();
    }

    public static void openWifiSettings() {
        Log.d("openWifiSettings");
        EasyPlatform.getInstance().openWifiSetting();
    }

    public static void openPhoneSettings() {
        Log.d("openPhoneSettings");
        EasyPlatform.getInstance().openPhoneSetting();
    }

    public static void showPrivacyOptions() {
        EasyPlatform.getInstance().showPrivacyOptions();
    }

    public static String getGaid() {
        return EasyPlatform.getInstance().getGaid();
    }

    public static boolean isEURegion() {
        return EasyPlatform.getInstance().isEuRegion();
    }

    public static boolean isPushPermission() {
        return EasyPlatform.getInstance().isPushPermission();
    }

    public static void openPush() {
        EasyPlatform.getInstance().openPush();
    }

    public static void pushMessage(String message) {
        EasyPlatform.getInstance().pushMessage(message);
    }

    public static String getCrossList(String game, int number) {
        return EasyPlatform.getInstance().getCrossList(game, number);
    }

    public static void crossAction(String type, String game, String gamename, String data) {
        EasyPlatform.getInstance().crossAction(type, game, gamename, data);
    }

    public static String getRewardMessage(String product) {
        return EasyPlatform.getInstance().getRewardMessage(product);
    }

    public static void loadSnapshot() {
        EasyPlatform.getInstance().loadSnapshot();
    }

    public static void saveSnapshot(String username) {
        EasyPlatform.getInstance().saveSnapshot(username);
    }

    public static String getUpdateInfo() {
        return EasyPlatform.getInstance().getUpdateInfo();
    }

    public static void startUpdate() {
        EasyPlatform.getInstance().startUpdate();
    }

    public static void shareMessage(String data) {
        EasyPlatform.getInstance().shareMessage(data);
    }

    public static void showSplash() {
        Log.d(TAG, " ============================ showSplash");
        // Whatever thread the script calls from, the show and hide requests are posted to the
        // activity's UI thread; the flag getters instead query readiness directly on the calling
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Splash and banner are shown with an empty string for the ad argument, whereas
                // the interstitial, video, native and template methods pass through the caller's
                // value.
                EasyAdPlaform.getInstance().show(AdType.Splash, "");
            }
        });
    }

    public static void showBanner() {
        Log.d(TAG, " ============================ showBanner");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyAdPlaform.getInstance().show(AdType.Banner, "");
            }
        });
    }

    public static void hideBanner() {
        Log.d(TAG, " ============================ hideBanner");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyAdPlaform.getInstance().hide(AdType.Banner);
            }
        });
    }

    public static void showInters(final String ad) {
        Log.d(TAG, " ============================ showInters");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyAdPlaform.getInstance().show(AdType.Inters, ad);
            }
        });
    }

    /**
     * Each get*Flag method reports whether an ad of that type is ready now; the script can check
     * it before calling the matching show method.
     */
    public static boolean getIntersFlag() {
        Log.d(TAG, " ============================ getIntersFlag");
        return EasyAdPlaform.getInstance().isReady(AdType.Inters);
    }

    public static void showVideo(final String ad) {
        Log.d(TAG, " ============================ showVideo");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyAdPlaform.getInstance().show(AdType.Reward, ad);
            }
        });
    }

    public static boolean getVideoFlag() {
        Log.d(TAG, " ============================ getVideoFlag");
        return EasyAdPlaform.getInstance().isReady(AdType.Reward);
    }

    public static void showNativeAd(final String ad) {
        Log.d(TAG, " ============================ showNativeAd");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyAdPlaform.getInstance().show(AdType.Native, ad);
            }
        });
    }

    public static void hideNativeAd() {
        Log.d(TAG, " ============================ hideNativeAd");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyAdPlaform.getInstance().hide(AdType.Native);
            }
        });
    }

    public static boolean getNativeFlag() {
        Log.d(TAG, " ============================ getNativeFlag");
        return EasyAdPlaform.getInstance().isReady(AdType.Native);
    }

    public static boolean getPatchFlag() {
        Log.d(TAG, "getPatchFlag ============================ ");
        // Always returns false; no SDK is queried.
        return false;
    }

    public static void showTemplateAd(final String adUnit) {
        Log.d(TAG, " ============================ showTemplateAd");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyAdPlaform.getInstance().show(AdType.Template, adUnit);
            }
        });
    }

    public static boolean getTemplateFlag() {
        Log.d(TAG, "getTemplateFlag ============================ ");
        return EasyAdPlaform.getInstance().isReady(AdType.Template);
    }

    public static void hideTemplateAd() {
        Log.d(TAG, " ============================ hideTemplateAd");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyAdPlaform.getInstance().hide(AdType.Template);
            }
        });
    }

    /**
     * Expects JSON such as {"productId":"p1","price":99}. A missing productId makes getString
     * throw, which is caught. The order is then returned with no fields set, not even the client
     * order id.
     */
    public static EasyOrder parsePayParams(String params) {
        EasyOrder easyOrder = new EasyOrder();
        try {
            JSONObject jsonObject = new JSONObject(params);
            easyOrder.setProductID(jsonObject.getString("productId"));
            easyOrder.setProductName(jsonObject.optString("productName", ""));
            easyOrder.setProductDesc(jsonObject.optString("productDesc", ""));
            // A present but non-numeric price becomes 0 through optInt; an absent key also gives
            // 0.
            easyOrder.setPrice(jsonObject.has("price") ? jsonObject.optInt("price") : 0);
            // The client order id is "ORD" followed by a random UUID with its hyphens removed,
            // making 35 characters in all; it is new for every call.
            easyOrder.setCpOrderID("ORD" + UUID.randomUUID().toString().replaceAll("-", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return easyOrder;
    }

    public static void sendLoginResult(UserInfo info) {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt leaves out any key whose value is null, so the script must treat each login
            // field as optional.
            jsonObject.putOpt("userId", info.getUid());
            jsonObject.putOpt("username", info.getName());
            jsonObject.putOpt("userpic", info.getProfilePictureUri());
            jsonObject.putOpt("token", info.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCallback(CALLBACK_LOGIN, jsonObject.toString());
    }

    public static void sendPayResult(EasyOrder order, boolean state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("productId", order.getProductID());
            jsonObject.putOpt("cpOrderId", order.getCpOrderID());
            // The "state" field is read from the order itself, while the state parameter only
            // decides whether code and msg are added.
            jsonObject.putOpt("state", order.isState());
            jsonObject.putOpt("token", order.getToken());
            // code and msg are added only for failed payments; success payloads omit them.
            if (!state) {
                jsonObject.putOpt("code", order.getCode());
                jsonObject.putOpt("msg", order.getMsg());
            }
            sendCallback(CALLBACK_PAY, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPadResult(String type, String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The pad type is sent under the key "code" and not "type".
            jsonObject.putOpt("code", type);
            jsonObject.putOpt("data", data);
            sendCallback(CALLBACK_PAD, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendSnapshotResult(String type, String username, String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("type", type);
            // The username is sent under the key "code"; type and data keep their own names.
            jsonObject.putOpt("code", username);
            jsonObject.putOpt("data", data);
            sendCallback(CALLBACK_SNAPSHOT, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendCallbackAd(String eventType, String adType) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Every ad event goes to the single OnAdResult function, and eventType tells the
            // script which event it was, for example {"eventType":"onAdShow","adType":...}.
            jsonObject.putOpt("eventType", eventType);
            jsonObject.putOpt("adType", adType);
            sendCallback(CALLBACK_ADS, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendCallback(String functionName, String params) {
        // With null or empty params the result is a call with no arguments, such as
        // if(OnLoginSuc){ OnLoginSuc() }.
        String str = "if(" + functionName + "){ " + functionName + "() }";
        if (!TextUtils.isEmpty(params)) {
            // escape for a single-quoted JS string literal
            String escaped = params.replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped, so the backslashes added for
            // quotes are not doubled again. Example: {"n":"it's"} becomes
            // OnPaySuc('{"n":"it\'s"}').
            str = "if(" + functionName + "){ " + functionName + "('" + escaped + "') }";
        }
        Log.i(TAG, "callToCocos ========================= " + str);
        // The listener decides how and on which thread the script string is run; it must have been
        // set by init.
        listener.callToCocos(str);
    }

    /**
     * The lifecycle methods below only forward the activity's callbacks to EasyPlatform; the host
     * activity has to call each one from its matching override.
     */
    public static void onCreate(Activity activity) {
        Log.d(TAG, "activity onCreate");
        EasyPlatform.getInstance().onCreate(activity);
    }

    public static void onStart() {
        Log.d(TAG, "activity onStart");
        EasyPlatform.getInstance().onStart();
    }

    public static void onRestart() {
        Log.d(TAG, "activity onRestart");
        EasyPlatform.getInstance().onRestart();
    }

    public static void onResume() {
        Log.d(TAG, "activity onResume");
        EasyPlatform.getInstance().onResume();
    }

    public static void onPause() {
        Log.d(TAG, "activity onPause");
        EasyPlatform.getInstance().onPause();
    }

    public static void onStop() {
        Log.d(TAG, "activity onStop");
        EasyPlatform.getInstance().onStop();
    }

    public static void onDestroy() {
        Log.d(TAG, "activity onDestroy");
        EasyPlatform.getInstance().onDestroy();
    }

    public static void onBackPressed() {
        Log.d(TAG, "activity onBackPressed");
        EasyPlatform.getInstance().onBackPressed();
    }

    public static void onNewIntent(Intent intent) {
        Log.d(TAG, "activity onNewIntent");
        EasyPlatform.getInstance().onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity onActivityResult");
        EasyPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "activity onRequestPermissionsResult");
        EasyPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
