package com.google.android.gms.ads;

/**
 * Stand-in base of the full-screen ads (interstitial and rewarded): their callbacks, and one show
 * played by StandInAdServer.
 */
public abstract class StandInFullScreenAd {
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown = false;

    protected StandInFullScreenAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    protected void play(long micros, Runnable reward) {
        StandInAdServer.playFullScreen(shown, callback, paidListener, micros, reward);
        shown = true;
    }
}
