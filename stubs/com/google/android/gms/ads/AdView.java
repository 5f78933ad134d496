package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' AdView: a real view that loads from the stand-in ad server,
 * shows a plain "Ad" banner once filled, and reports the paid impression when it is on screen.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean impressed = false;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (adListener != null) adListener.onAdClicked();
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * An unset ad unit id fails the load here, where the real AdView throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        StandInAdServer.request(adUnitId, response -> {
            responseInfo = response;
            impressed = false;
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText("Ad · " + adUnitId + " · " + adSize);
            creative.setGravity(Gravity.CENTER);
            creative.setTextColor(Color.BLACK);
            creative.setBackgroundColor(Color.rgb(255, 214, 102));
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (adListener != null) adListener.onAdLoaded();
            recordImpression();
        }, error -> {
            responseInfo = null;
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (responseInfo != null && !impressed && isAttachedToWindow()) {
            impressed = true;
            StandInAdServer.post(() -> {
                if (paidListener != null) paidListener.onPaidEvent(new AdValue(StandInAdServer.BANNER_MICROS, "USD"));
            }, 0);
        }
    }

    /**
     * Empty here; the real AdView pauses its ad refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
        paidListener = null;
        removeAllViews();
    }
}
