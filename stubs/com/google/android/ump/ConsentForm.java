package com.google.android.ump;

/** Stand-in for the User Messaging Platform's ConsentForm, here only its dismissal listener. */
public class ConsentForm {
    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
