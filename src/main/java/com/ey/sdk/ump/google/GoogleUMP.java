/*
 * Runs the Google User Messaging Platform consent flow for an activity and reports the outcome as
 * ump_event through EasyPlatform. init obtains the ConsentInformation once. onCreate stores the
 * activity and calls showPrivacyOption, which requests a consent update. On success, that update
 * loads and shows the consent form if UMP requires it; on failure, it tracks state 0. If the
 * privacy options status is already REQUIRED, the privacy options form is also shown on the UI
 * thread and state 1 is tracked. init must run before isEURegion or showPrivacyOption, since both
 * read consentInfo.
 */
package com.ey.sdk.ump.google;

import android.app.Activity;
import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ump.IBUmp;
import com.ey.sdk.base.pub.EasyPlatform;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Locale;

import org.json.JSONObject;

public class GoogleUMP extends IBUmp {

    public Activity activity;
    public ConsentInformation consentInfo;

    @Override
    public void init(Context context, JSONObject params) {
        // Keeps the first ConsentInformation, so repeated init calls reuse it.
        if (consentInfo == null)
            consentInfo = UserMessagingPlatform.getConsentInformation(context);
    }

    @Override
    public boolean isEURegion() {
        // Treats a REQUIRED privacy options status as the EU case; any other status, including one
        // not yet known, returns false.
        return consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    @Override
    public void onCreate(Activity act) {
        this.activity = act;
        showPrivacyOption();
    }

    /**
     * 显示状态
     *
     * @param formError
     */
    private void onConsentFormError(FormError formError) {
        Log.i("showPrivacy state ======================================= no");
        Log.i("showPrivacy state ======================================= no:" + isEURegion());
        Log.w(String.format("请求错误信息：%s: %s", formError.getErrorCode(), formError.getMessage()));

        EasyPlatform platform = EasyPlatform.getInstance();
        JSONObject params = new JSONObject();
        try {
            // State 0 marks a failed consent update. The region comes from the device locale, not
            // from the consent data.
            params.put("state", 0);
            params.put("region", Locale.getDefault().getCountry());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Event type 10 is passed to EasyPlatform.track unchanged.
        platform.track(10, "ump_event", params);
    }

    /**
     * 切换到主线程显示
     */
    public final void showPrivacyFormOnUi() {
        Activity mA = this.activity;
        // Posts the form to the activity's UI thread; activity must already have been set by
        // onCreate.
        mA.runOnUiThread(this::showPrivacyForm);
    }

    /**
     * 主动弹出设置状态
     */
    private void showPrivacyForm() {
        // Form errors are only logged. The state 1 event below is tracked right after the form is
        // requested, without waiting for the user to close it.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            if (formError != null) {
                Log.d("onOptionsItemSelected: " + formError.getMessage() + "  error code:" + formError.getErrorCode());
            }
        });
        Log.i("showPrivacy state ======================================= yes");
        Log.i("showPrivacy state ======================================= yes:" + isEURegion());
        Log.d("同意表单");
        Log.d("getPrivacyOptionsRequirementStatus:" + consentInfo.getPrivacyOptionsRequirementStatus());


        EasyPlatform platform = EasyPlatform.getInstance();
        JSONObject params = new JSONObject();
        try {
            params.put("state", 1);
            params.put("region", Locale.getDefault().getCountry());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        platform.track(10, "ump_event", params);
    }


    /**
     * 动态加载显示同意表单及要不要有新的同意表单
     */
    @Override
    public void showPrivacyOption() {
        Log.d("showPrivacy =======================================");
        Log.d("showPrivacy =======================================：" + isEURegion());
        // Marks the user as not under the age of consent for this update request.
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();
        consentInfo.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, loadAndShowError -> {
                    if (loadAndShowError != null) {
                        Log.w(String.format("表单错误信息：%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));

                    }
                    // Consent has been gathered.
                }), this::onConsentFormError);

        // Runs right after the update request is started, so the status reflects data held before
        // this update completes; only a known REQUIRED status triggers the form.
        if (consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            showPrivacyFormOnUi();
        }
    }
}
