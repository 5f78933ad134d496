package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.WeakHashMap;

/**
 * Stand-in for the User Messaging Platform: one ConsentInformation per app; a consent form is
 * shown only while privacy options are required, and each form completes as the user closes it.
 * formsShown counts the forms shown.
 */
public class UserMessagingPlatform {
    public static int formsShown = 0;
    private static final WeakHashMap<Context, ConsentInformation> INFOS = new WeakHashMap<>();

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        return INFOS.computeIfAbsent(context.getApplicationContext(), ConsentInformation::new);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        show(getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        show(true, listener);
    }

    private static void show(boolean shown, ConsentForm.OnConsentFormDismissedListener listener) {
        if (shown) {
            synchronized (UserMessagingPlatform.class) {
                formsShown++;
            }
        }
        // Always reports no error; the real platform passes a FormError when loading or showing
        // fails.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
