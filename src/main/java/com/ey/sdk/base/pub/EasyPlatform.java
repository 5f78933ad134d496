package com.ey.sdk.base.pub;

import android.app.Activity;
import android.content.Intent;

import com.ey.sdk.base.ad.auto.CloudManager;
import com.ey.sdk.base.ad.auto.CrossManager;
import com.ey.sdk.base.ad.auto.GdprManager;
import com.ey.sdk.base.ad.auto.PadManager;
import com.ey.sdk.base.ad.auto.PayManager;
import com.ey.sdk.base.ad.auto.PushManager;
import com.ey.sdk.base.ad.auto.ReportManager;
import com.ey.sdk.base.ad.auto.ShareManager;
import com.ey.sdk.base.ad.auto.SnapshotManager;
import com.ey.sdk.base.ad.auto.UpdateManager;
import com.ey.sdk.base.listener.ICloudListener;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;

/**
 * The game's SDK calls, each handed on to SDKManager or to the manager that does that work.
 */
public class EasyPlatform {
    /**
     * volatile makes the double-checked lock publish a fully built instance to other threads;
     * without it another thread could see a half-built object.
     */
    public static volatile EasyPlatform instance;

    public static EasyPlatform getInstance() {
        if (instance == null) {
            synchronized (EasyPlatform.class) {
                if (instance == null) {
                    instance = new EasyPlatform();
                }
            }
        }
        return instance;
    }

    /**
     * The listener given here receives every SDK result: pay, queries, login, asset packs and
     * snapshots.
     */
    public void initSDK(Activity activity, IEasyListener listener) {
        SDKManager.getInstance().initSDK(activity, listener);
    }

    public void login() {
        PayManager.getInstance().login();
    }

    public void pay(EasyOrder order) {
        PayManager.getInstance().pay(order);
    }

    public void queryProducts() {
        PayManager.getInstance().queryProducts();
    }

    public String getProductInfo() {
        return PayManager.getInstance().getProductInfo();
    }

    public void querySubStatus() {
        PayManager.getInstance().querySubStatus();
    }

    public String getAllSubInfo() {
        return PayManager.getInstance().getAllSubInfo();
    }

    public void showReviewAlert() {
        PayManager.getInstance().showReviewAlert();
    }

    public void startAppStore(String appId) {
        PayManager.getInstance().startAppStore(appId);
    }

    public void track(int level, String eventName, JSONObject params) {
        ReportManager.getInstance().track(level, eventName, params);
    }

    public void trackUserSet(String properties) {
        ReportManager.getInstance().trackUserSet(properties);
    }

    public void reqCloudConfig(ICloudListener listener) {
        CloudManager.getInstance().requestConfig(listener);
    }

    public String getCloudConfig(String key) {
        return CloudManager.getInstance().getConfig(key);
    }

    public void requestAssetDelivery(String packName) {
        PadManager.getInstance().requestPack(packName);
    }

    public String getAssetPath(String packName) {
        return PadManager.getInstance().getAssetPath(packName);
    }

    public void removePack(String packName) {
        PadManager.getInstance().removePack(packName);
    }

    public void cancelPack(String packName) {
        PadManager.getInstance().cancelPack(packName);
    }

    public void showPrivacyOptions() {
        GdprManager.getInstance().showPrivacyOptions();
    }

    public boolean isEuRegion() {
        return GdprManager.getInstance().isEuRegion();
    }

    public boolean isPushPermission() {
        return PushManager.getInstance().hasPushPermission();
    }

    public void openPush() {
        PushManager.getInstance().openPush();
    }

    public void pushMessage(String message) {
        PushManager.getInstance().pushMessage(message);
    }

    public String getCrossList(String game, int number) {
        return CrossManager.getInstance().getCrossList(game, number);
    }

    public void crossAction(String type, String game, String gamename, String data) {
        // doCrossAction takes game before type, the reverse of this method's parameter order; keep
        // that order when editing either side.
        CrossManager.getInstance().doCrossAction(game, type, gamename, data);
    }

    public void loadSnapshot() {
        SnapshotManager.getInstance().loadSnapshot();
    }

    public void saveSnapshot(String data) {
        SnapshotManager.getInstance().sendSnapshot(data);
    }

    public String getUpdateInfo() {
        return UpdateManager.getInstance().getUpdateInfo();
    }

    public void startUpdate() {
        UpdateManager.getInstance().startUpdate();
    }

    public void shareMessage(String data) {
        ShareManager.getInstance().sendShareMessage(data);
    }

    /**
     * Network and device queries are answered by SDKManager, not by a plugin.
     */
    public boolean isNetworkConnected() {
        return SDKManager.getInstance().isNetworkConnected();
    }

    public String getNetWorkType() {
        return SDKManager.getInstance().getNetWorkType();
    }

    public String getDeviceInfo() {
        return SDKManager.getInstance().getDeviceInfo();
    }

    public String getGaid() {
        return SDKManager.getInstance().getGaid();
    }

    public String getRewardMessage(String product) {
        return SDKManager.getInstance().getRewardMessage(product);
    }

    public void openWifiSetting() {
        SDKManager.getInstance().openWifiSetting();
    }

    public void openPhoneSetting() {
        SDKManager.getInstance().openPhoneSetting();
    }

    /**
     * The game's activity must forward each lifecycle call; each goes to the SDKManager method of
     * the same name.
     */
    public void onCreate(Activity activity) {
        SDKManager.getInstance().onCreate(activity);
    }

    public void onStart() {
        SDKManager.getInstance().onStart();
    }

    public void onRestart() {
        SDKManager.getInstance().onRestart();
    }

    public void onResume() {
        SDKManager.getInstance().onResume();
    }

    public void onPause() {
        SDKManager.getInstance().onPause();
    }

    public void onStop() {
        SDKManager.getInstance().onStop();
    }

    public void onDestroy() {
        SDKManager.getInstance().onDestroy();
    }

    public void onBackPressed() {
        SDKManager.getInstance().onBackPressed();
    }

    public void onNewIntent(Intent intent) {
        SDKManager.getInstance().onNewIntent(intent);
    }

    /**
     * The request code, result code and intent are passed on unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
