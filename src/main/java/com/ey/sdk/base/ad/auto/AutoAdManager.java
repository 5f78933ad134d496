/*
 * Keeps one lazily created manager that counts ad show attempts, shows and summed revenue, tracks
 * online time, and saves each value through StoreUtils so it survives restarts. The expected order
 * is init(Activity) to load saved state, then applyConfig to set the enable flag, parse the eCPM
 * table and run fillPosIds. fillPosIds first asks checkNewUser whether the user still counts as
 * new. Once the user does not, it picks placement ids from the table by measured show rate and
 * eCPM, and writes them back into the config object. onTryShow, recordShow and updateNetworkState
 * feed the counters between selections, and mergeChangedConfig saves remote tuning values for the
 * next init.
 */
package com.ey.sdk.base.ad.auto;

import android.app.Activity;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoAdManager {

    /**
     * Parsed from localDataString only once, because parseLocalData returns early when this is
     * already set.
     */
    public JSONObject localDataJson;
    public String localDataString;
    /**
     * Set by applyConfig and cleared when the local data is empty or fails to parse; the counters
     * and reports only run while it is true.
     */
    public boolean enable = false;

    /**
     * lastEcpm is the eCPM used by the last selection and is reused when no fresh selection runs;
     * cpmTotal is the sum of per-show revenue since the last resetData.
     */
    public float lastEcpm = 0, cpmTotal = 0;
    /**
     * nwState turns false when there is no network or the last message named a connection error,
     * and onTryShow then skips counting.
     */
    public boolean newUser = true, nwState = true;
    /**
     * remoteAutoFlag 0 lets the config decide enable, 2 forces it off and any other value forces
     * it on; moveUp is the index shift for a show rate of 70 or more, and jumpUp sets the spacing
     * of the down steps in selectPosIds.
     */
    public int moveUp=0, jumpUp=0, remoteAutoFlag = 0;
    /**
     * downUp holds "down;up" step counts; lowInters and lowNatives are semicolon-separated ids
     * that appendLowPosIds adds to a selection.
     */
    public String downUp = "", lowInters = "", lowNatives = "";
    /**
     * Six semicolon fields read by checkNewUser in pairs: day flag and day target, show flag and
     * show target, time flag and minute target.
     */
    public String userChange = "";

    public long lastTime = 0;
    /**
     * Online time in milliseconds, saved under AUTO_USER_DURATION, measured from lastTime.
     */
    public long onlineTotal = 0;

    public static AutoAdManager instance = null;

    /**
     * resetData clears tryShowCount and showCount after each successful selection, but it does not
     * clear showCountTotal or selectCount.
     */
    public int tryShowCount=0, showCount=0, showCountTotal = 0, selectCount = 0, selectDx = 0;

    public final StringBuffer posIdLog = new StringBuffer();

    /**
     * Double-checked creation locks the class only while the instance is still null.
     */
    public static AutoAdManager getInstance() {
        if (instance == null) {
            synchronized (AutoAdManager.class) {
                if (instance == null) {
                    instance = new AutoAdManager();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enable;
    }

    public boolean isNewUser(){
        return newUser;
    }

    // 判定是否为新用户
    public final boolean checkNewUser() {
        // Returns false, meaning no longer new, when a selection has already happened or when an
        // enabled userChange condition is met. If no condition is enabled, or there is no
        // userChange data, it returns false after five show attempts. Bad data falls through to
        // true.
        try {
            // 优化选择位方案
            if (selectCount > 0) {
                return false;
            }

            if (!TextUtils.isEmpty(userChange) && userChange.contains(";")) {
                Log.d("auto =====================" + " user change data:" + userChange);
                // Example: "1;3;0;10;1;30" turns on the day check with target 3, turns off the
                // show check, and turns on the online check with target 30 minutes.
                String[] changedData = userChange.split(";");
                // 条件1
                boolean isDay = Integer.parseInt(changedData[0]) == 1;
                // 条件2
                boolean isShow = Integer.parseInt(changedData[2]) == 1;
                // 条件3
                boolean isTime = Integer.parseInt(changedData[4]) == 1;
                // 需要跳出天数
                int showDay = Integer.parseInt(changedData[1]);
                // 需要跳出显示次数
                int showCount = Integer.parseInt(changedData[3]);
                // 需要跳出在线时长,单位分钟
                int showTime = Integer.parseInt(changedData[5]);

                // 获取用户登陆天数
                double loginDay = SDKManager.getInstance().getLoginDay();
                if (isDay && loginDay >= showDay) {
                    Log.d("auto =====================" + " active on day:" + loginDay + ", target day : " + showDay);
                    // 打开新位
                    return false;
                }

                if (isShow && this.showCountTotal >= showCount) {
                    Log.d("auto =====================" + " display on show all:" + this.showCountTotal  + ", target show : " + showCount);
                    // 打开新位
                    return false;
                }

                // The minutes are converted to milliseconds, so a target of 30 needs an
                // onlineTotal of at least 1,800,000.
                if (isTime && onlineTotal >= showTime * 60 * 1000L) {
                    Log.d("auto =====================" + " time on online:" + onlineTotal / 1000);
                    // 打开新位
                    return false;
                }

                // 都无，且尝试显示达到5次，切到新位
                if (!isDay && !isShow && !isTime) {
                    // The five-attempt exit applies only when every flag is off; if a flag is on
                    // but its target is not met, the user stays new.
                    if (this.tryShowCount >= 5) {
                        return false;
                    }
                }
            } else {
                // 无在线参数，且尝试显示达到5次，切到新位
                if (this.tryShowCount >= 5) {
                    return false;
                }
            }
        } catch (Exception e) {
            // A userChange with fewer than six fields or a non-numeric field ends up here, and the
            // user stays new.
            e.printStackTrace();
        }
        return true;
    }

    // 累计在线时间
    public void accumulateOnlineTime() {
        // Counts only while enabled, still new, attached to an activity and holding userChange
        // data, which is the only case where the online condition can matter.
        if (!this.enable) {
            return;
        }

        if (!isNewUser()) {
            return;
        }

        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(userChange)) {
            return;
        }

        long curTime = System.currentTimeMillis();
        // Adds the time since the previous counted call; for example, a call 60 s after lastTime
        // adds 60000 ms.
        onlineTotal += curTime - lastTime;
        lastTime = curTime;
        StoreUtils.putLong(activity, "AUTO_USER_DURATION", onlineTotal);
        Log.d("auto =====================" + " user online time:" + onlineTotal / 1000);
    }

    public final void parseLocalData() {
        try {
            if (localDataJson != null) {
                // Parsing happens once; new config strings after the first do not replace the
                // table.
                return;
            }

            localDataJson = new JSONObject(localDataString);
            // getString throws when data_inter or data_native is missing, so a table without
            // either key also disables the manager.
            Log.i("auto ===================== inters data:" + localDataJson.getString("data_inter"));
            Log.i("auto ===================== native data:" + localDataJson.getString("data_native"));
        } catch (Exception e) {
            e.printStackTrace();
            enable = false;
        }
    }

    /**
     * Sends the buildReportString summary under show_data through ReportManager, but only while
     * enabled; errors are only printed.
     */
    public final void reportData() {
        try {
            if (!enable) {
                return;
            }

            JSONObject param = new JSONObject();
            param.put("show_data", buildReportString());
            Log.d("auto =====================" + " report:" + param);
            // track report
            ReportManager.getInstance().track(10, "admob_lt_event", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the per-round counters and their saved copies so the next show rate and eCPM cover
     * only the new placement choice.
     */
    public final void resetData() {
        Log.d("auto =====================" + " reset data");
        this.tryShowCount = 0;
        this.showCount = 0;
        this.cpmTotal = 0.0f;
        StoreUtils.putInt(activity, "TRY_SHOW_COUNT", 0);
        StoreUtils.putInt(activity, "AUTO_SHOW_COUNT", 0);
        StoreUtils.putFloat(activity, "AUTO_CPM_TOTAL", 0.0f);
    }

    /**
     * Builds comma-joined key:value pairs that cover new-user state, memory, selection and counter
     * values, and the picked indices.
     */
    public final String buildReportString() {
        return "isNewUser:" + newUser + "," +
                "sram:" + BaseUtils.getAvailableMemory(activity) + "," +
                "select:" + selectCount + "," +
                "jump:" + jumpUp + "," +
                "tryShowCnt:" + tryShowCount + "," +
                "showCnt:" + showCount + "," +
                "showCntAll:" + showCountTotal + "," +
                "cpmTotal:" + cpmTotal + "," +
                "ecpmLast:" + lastEcpm + "," +
                "selectDx:" + selectDx + "," +
                "posIds:" + posIdLog.toString();
    }

    // 准备设置更改posId
    public final void fillPosIds(JSONObject data) {
        // Builds inter and native id lists and puts them into data; errors leave data partly or
        // wholly unchanged.
        try {
            // While the user still counts as new, it only reports and does not touch data.
            if (checkNewUser()) {
                Log.w("auto =====================" + " set posId limit for new user");
                reportData();
                return;
            }
            newUser = false;
            Log.d("auto =====================" + " mew user is false");

            // 上报并重设数据
            posIdLog.setLength(0);
            float ecpm = 0f, showRate = 0f;
            List<String> inters, natives = null;
            int dx = 0;

            // A fresh selection runs after five attempts or when nothing has been selected yet;
            // otherwise the last eCPM and offset are reused.
            if (this.tryShowCount >= 5 || selectCount == 0) {
                Log.i("auto ============================" + " select new");
                // 填充显示率
                if (showCount != 0 && tryShowCount != 0) {
                    // Example: 4 shows out of 5 attempts gives 80. The cap at 100 is needed
                    // because recordShow counts shows even when onTryShow skips an attempt.
                    showRate = Math.min(showCount * 100f / (tryShowCount * 1.0f), 100);
                }
                Log.d("auto show rate =====================" + " " + showRate);
                // 计算预估ecpm
                if (cpmTotal != 0 && showCount != 0) {
                    // Revenue is summed per show, so the estimate is per thousand shows: a total
                    // of 0.02 over 4 shows gives 5.0.
                    ecpm = cpmTotal * 1000 / (showCount * 1.0f);
                }
                Log.d("auto ecpm real =====================" + " " + ecpm);
                // On the very first round a positive estimate is kept even if the selection below
                // finds nothing.
                if (selectCount == 0) {
                    if (ecpm > 0) {
                        lastEcpm = ecpm;
                    }
                }

                // 根据对应区间显示率，获取移动梯度值
                boolean isOne = showRate >= 70;
                // Show rate maps to an offset: 70 or more uses moveUp, below 40 gives -2, 40 up to
                // 60 gives -1, and 60 up to 70 leaves 0. With no attempts the rate is 0, so the
                // offset is -2.
                if (isOne) {
                    dx = moveUp;
                    Log.d("auto =====================" + " move size : " + moveUp);
                } else if (showRate >= 0 && showRate < 40) {
                    dx = -2;
                } else if (showRate >= 40 && showRate < 60) {
                    dx = -1;
                }
                Log.i("auto ============================" + " dx : " + dx);
                inters = selectPosIds(ecpm, dx, "data_inter");
                posIdLog.append("---");
                natives = selectPosIds(ecpm, dx, "data_native");
                // 选择成功，记录数据
                if (inters.size() > 0 || natives.size() > 0) {
                    // 记录
                    selectDx = dx;
                    StoreUtils.putInt(activity, "AUTO_SELECT_DX", dx);
                    lastEcpm = ecpm;
                    StoreUtils.putFloat(activity, "AUTO_LAST_ECPM", ecpm);
                    selectCount++;
                    StoreUtils.putInt(activity, "AD_SELECT_COUNT", selectCount);
                    // 上报
                    reportData();
                    // 重置
                    resetData();
                }
            } else {
                Log.i("auto ============================" + " select last");
                // The reuse path reports but does not reset counters or raise selectCount.
                inters = selectPosIds(lastEcpm, selectDx, "data_inter");
                posIdLog.append("---");
                natives = selectPosIds(lastEcpm, selectDx, "data_native");
                // 上报
                reportData();
            }

            // 设置
            if (inters.size() > 0) {
                // Joins the ids with ";", so [a, b, c] becomes "a;b;c"; an empty list leaves the
                // existing config value in place.
                StringBuilder interStr = new StringBuilder();
                for (int i = 0; i < inters.size(); i++) {
                    interStr.append(inters.get(i)).append(i != inters.size()-1 ? ";" : "");
                }
                Log.d("auto =========================================== reset inters posIds : " + interStr);
                if (!TextUtils.isEmpty(interStr.toString())) {
                    data.put("AUTO_INTER_VIDEO_POS_ID", interStr.toString());
                }
            }
            if (natives.size() > 0) {
                StringBuilder nativeStr = new StringBuilder();
                for (int i = 0; i < natives.size(); i++) {
                    nativeStr.append(natives.get(i)).append(i != natives.size()-1 ? ";" : "");
                }
                Log.d("auto =========================================== reset native posIds : " + nativeStr);
                if (!TextUtils.isEmpty(nativeStr.toString())) {
                    data.put("AUTO_NATIVE_INTERS_POS_ID", nativeStr.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each table entry has an "ecpm" range "left-right" and a "posid". The first entry whose range
     * holds ecpm is shifted by dx within bounds, and ids around it are collected as set by downUp.
     * If downUp is empty, a match still returns an empty list.
     */
    public final List<String> selectPosIds(float ecpm, int dx, String key) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray jsonArr = localDataJson.optJSONArray(key);
            if (jsonArr == null) {
                return list;
            }
            // 取出当前APP对应的广告位
            Log.i("auto =================================== select posId size:" + jsonArr.length() + ", type:" + key);

            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.getJSONObject(i);

                // 根据ECPM取得门槛值
                String ecpmCondition = obj.getString("ecpm");
                // A range like "0.5-2.0" splits into its two bounds; one without "-" throws, and
                // the catch empties the list.
                String[] ecpmArr = ecpmCondition.split("-");

                float left = Float.parseFloat(ecpmArr[0]);
                float right = Float.parseFloat(ecpmArr[1]);

                // 对比ecpm门槛
                if (ecpm >= left && ecpm < right) {
                    Log.i("auto =================================== find index:" + (i + 1));
                    // 填充梯度值
                    i = Math.min(Math.max(i + dx, 0), jsonArr.length() - 1);
                    Log.i("auto =================================== real index:" + (i + 1));
                    // 在此基础上填充降级posId
                    if (!TextUtils.isEmpty(downUp)) {
                        String[] s = downUp.split(";");
                        boolean isOther = false;
                        int movDown = Integer.parseInt(s[0]);
                        // 填充降
                        for (int down = movDown; down > 0; down--) {
                            // Down steps take indices above i, spaced jumpUp+1 apart and farthest
                            // first. With i=2, downUp "2;1" and jumpUp 1, this gives 6 then 4,
                            // then 2, then up index 1, then low ids, and posIdLog gets "7532I" for
                            // inters.
                            int index = down * (jumpUp + 1) + i;
                            // Down indices past the table end are skipped.
                            if (index < jsonArr.length()) {
                                JSONObject downJSONObj = jsonArr.getJSONObject(index);
                                list.add(downJSONObj.getString("posid"));
                                posIdLog.append(index + 1);
                            }
                        }
                        // 补自己
                        if (i == 0) {
                            isOther = true;
                            appendLowPosIds(key, list);
                        }
                        list.add(jsonArr.getJSONObject(i).getString("posid"));
                        posIdLog.append(i + 1);

                        // 填充升
                        int movUp = Integer.parseInt(s[1]);
                        for (int up = 0; up < movUp; up++) {
                            int index = i - up - 1;
                            // Up indices below 0 are skipped, and reaching index 0 puts the low
                            // ids before that entry.
                            if (index >= 0) {
                                // 补自己
                                if (index == 0) {
                                    isOther = true;
                                    appendLowPosIds(key, list);
                                }
                                list.add(jsonArr.getJSONObject(index).getString("posid"));
                                posIdLog.append(index + 1);
                            }
                        }

                        // If index 0 never appeared, the low ids are added once at the end.
                        if (!isOther) {
                            appendLowPosIds(key, list);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any error returns an empty list instead of a partial one, though posIdLog may
            // already hold some indices.
            list.clear();
        }
        return list;
    }

    // 追加低价posId
    public final void appendLowPosIds(String key, List<String> list) {
        // Any key other than data_inter uses the native list; "a;b" adds two ids.
        if (key.equals("data_inter")) {
            if (!TextUtils.isEmpty(lowInters)) {
                list.addAll(Arrays.asList(lowInters.split(";")));
                posIdLog.append("I");
            }
        } else {
            if (!TextUtils.isEmpty(lowNatives)) {
                list.addAll(Arrays.asList(lowNatives.split(";")));
                posIdLog.append("N");
            }
        }
    }

    /**
     * Set by init and passed to StoreUtils for every saved value.
     */
    public Activity activity;

    public void init(Activity act) {
        Log.d("auto ===================== init");
        this.activity = act;

        // Flag 2 stops loading here, so the counters keep their defaults and newUser stays true.
        remoteAutoFlag = StoreUtils.getInt(act, "AD_AUTO_OPEN", 0);
        Log.d("auto ===================== auto remote:" + remoteAutoFlag);

        if (remoteAutoFlag == 2) {
            return;
        }

        userChange = StoreUtils.getString(act, "AUTO_USER_CHANGE");
        downUp = StoreUtils.getString(act, "AD_AUTO_DOWNUP");
        moveUp = StoreUtils.getInt(act, "AD_AUTO_MOVEUP", 0);
        jumpUp = StoreUtils.getInt(act, "AD_AUTO_JUMPUP", 0);
        selectCount = StoreUtils.getInt(act, "AD_SELECT_COUNT", 0);

        // Online time restarts counting from launch, so time while the app was closed is not
        // added.
        lastTime = System.currentTimeMillis();
        onlineTotal = StoreUtils.getLong(act, "AUTO_USER_DURATION", 0);

        Log.d("auto ===================== downup:" + downUp);
        Log.d("auto ===================== moveup:" + moveUp);
        Log.d("auto ===================== jumpup:" + jumpUp);
        Log.d("auto ===================== user change:" + userChange);
        Log.d("auto ===================== user online:" + onlineTotal / 1000);

        tryShowCount = StoreUtils.getInt(act, "TRY_SHOW_COUNT", 0);
        showCount = StoreUtils.getInt(act, "AUTO_SHOW_COUNT", 0);
        showCountTotal = StoreUtils.getInt(act, "AUTO_SHOW_TOTAL", 0);
        cpmTotal = StoreUtils.getFloat(act, "AUTO_CPM_TOTAL", 0.0f);
        lastEcpm = StoreUtils.getFloat(act, "AUTO_LAST_ECPM", 0.0f);
        selectDx = StoreUtils.getInt(act, "AUTO_SELECT_DX", 0);
        // This needs userChange, selectCount and the show and online counters loaded first,
        // because all of them feed checkNewUser.
        newUser = checkNewUser();
        Log.d("auto ===================== init is new user:" + newUser);

        Log.d("auto try show count =====================" + " " + tryShowCount);
        Log.d("auto show count =====================" + " " + showCount);
        Log.d("auto show total =====================" + " " + showCountTotal);
        Log.d("auto cpm all =====================" + " " + String.format("%.10f", cpmTotal));
        Log.d("auto ecpm last =====================" + " " + String.format("%.3f", lastEcpm));
        Log.d("auto select dx =====================" + " " + selectDx);
    }

    public void applyConfig(JSONObject obj) {
        if (obj == null) {
            return;
        }

        if (obj.has("ad_auto_open")) {
            boolean enableFlag = obj.optBoolean("ad_auto_open");
            // Example: a saved flag of 1 enables even when the config says false. Without the
            // ad_auto_open key, enable keeps its earlier value.
            enable = remoteAutoFlag == 0 ? enableFlag : remoteAutoFlag != 2;
        }
        // 如果打开
        if (enable) {
            if (obj.has("ad_local_data")) {
                localDataString = obj.optString("ad_local_data");
                // An empty table disables the manager and skips everything below.
                if (TextUtils.isEmpty(localDataString)) {
                    enable = false;
                    return;
                }
                parseLocalData();
            }
        }

        Log.i("auto =====================" + " flag:" + enable);
        if (!enable) {
            return;
        }

        // 解析本地参数
        if (TextUtils.isEmpty(downUp) && obj.has("ad_local_downup")) {
            downUp = obj.optString("ad_local_downup");
            Log.d("auto =====================" + " local downup:" + downUp);
            StoreUtils.putString(activity, "AD_AUTO_DOWNUP", downUp);
        }
        if (obj.has("ad_low_inters")) {
            lowInters = obj.optString("ad_low_inters");
            Log.d("auto =====================" + " low inter posIds:" + lowInters);
        }
        if (obj.has("ad_low_natives")) {
            lowNatives = obj.optString("ad_low_natives");
            Log.d("auto =====================" + " low native posIds:" + lowNatives);
        }

        // 处理posId
        fillPosIds(obj);
    }

    public void mergeChangedConfig(JSONObject remote, JSONObject out) {
        try {
            // Keys match by substring, and only changed values are copied into out as strings;
            // ad_auto_open is always copied, and userChange is taken only when none is saved. The
            // new values take effect at the next init or applyConfig.
            Iterator<String> keys = remote.keys();
            while (keys.hasNext()) {
                boolean isMod = false;
                String key = keys.next();
                if (key.contains("ad_auto_open")) {
                    remoteAutoFlag = remote.optInt(key);
                    StoreUtils.putInt(activity, "AD_AUTO_OPEN", remoteAutoFlag);
                    isMod = true;
                }
                if (key.contains("ad_auto_downup")) {
                    if (!remote.optString(key).equals(downUp)) {
                        downUp = remote.optString(key) ;
                        StoreUtils.putString(activity, "AD_AUTO_DOWNUP", downUp);
                        isMod = true;
                    }
                }
                if (key.contains("ad_auto_moveup")) {
                    if (remote.optInt(key) != moveUp) {
                        moveUp = remote.optInt(key);
                        StoreUtils.putInt(activity, "AD_AUTO_MOVEUP", moveUp);
                        isMod = true;
                    }
                }
                if (key.contains("ad_auto_jumpup")) {
                    if (remote.optInt(key) != jumpUp) {
                        jumpUp = remote.optInt(key);
                        StoreUtils.putInt(activity, "AD_AUTO_JUMPUP", jumpUp);
                        isMod = true;
                    }
                }
                if (TextUtils.isEmpty(userChange) && key.contains("auto_user_change")) {
                    userChange = remote.optString(key);
                    StoreUtils.putString(activity, "AUTO_USER_CHANGE", userChange);
                    isMod = true;
                }

                if (isMod) {
                    out.put(key, remote.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An attempt counts only while enabled and the network is judged usable, so failed connections
     * do not lower the show rate.
     */
    public void onTryShow() {
        if (enable && nwState) {
            tryShowCount++;
            if (activity != null) {
                StoreUtils.putInt(activity, "TRY_SHOW_COUNT", tryShowCount);
            }
        }
        Log.d("auto =====================" + " try show : " + tryShowCount);
    }

    public void updateNetworkState(String msg) {
        // The result is false when the device reports no network, or when msg contains either
        // connection error text.
        nwState = true;
        if (activity != null) {
            nwState = BaseUtils.getIsNetworkAvailable(activity);
        }

        if (nwState) {
            nwState = !msg.contains("connecting to ad server") && !msg.contains("Network error");
        }
    }

    /**
     * Only positive revenue counts as a show; the value is added to cpmTotal as a float and saved
     * with the counts.
     */
    public void recordShow(double ecpm) {
        if (enable) {
            if (ecpm > 0) {
                showCount++;
                showCountTotal++;
                if (activity != null) {
                    StoreUtils.putInt(activity, "AUTO_SHOW_COUNT", showCount);
                    StoreUtils.putInt(activity, "AUTO_SHOW_TOTAL", showCountTotal);
                }
                cpmTotal += ecpm;
                StoreUtils.putFloat(activity, "AUTO_CPM_TOTAL", cpmTotal);
            }
        }
        Log.d("auto =====================" + " show : " + showCount);
        Log.d("auto cpm =====================" + " total:" + cpmTotal + ", revenue:" + String.format("%.10f", ecpm));
    }
}
