package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAdServer;

/**
 * Stand-in for Google Mobile Ads' NativeAd: the stand-in server's plain test creative (headline,
 * body, call to action, a solid icon, stars and 16:9 media). Its impression is paid once it is
 * set on a NativeAdView; a click on an asset view reaches the loader's AdListener.
 */
public class NativeAd {
    private final ResponseInfo responseInfo;
    private final AdListener adListener;
    private final MediaContent mediaContent = new MediaContent(16f / 9f);
    private OnPaidEventListener paidListener;
    private boolean impressed = false;

    public NativeAd(ResponseInfo responseInfo, AdListener adListener) {
        this.responseInfo = responseInfo;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Stand-in ad";
    }

    public String getBody() {
        return "Served by the local stand-in for " + responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceName();
    }

    public String getCallToAction() {
        return "Install";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public Image getIcon() {
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.rgb(66, 133, 244));
            }
        };
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    void recordImpression() {
        // Before a paid listener is set, no impression counts here, and AdListener.onAdImpression
        // never fires.
        if (!impressed && paidListener != null) {
            impressed = true;
            paidListener.onPaidEvent(new AdValue(StandInAdServer.NATIVE_MICROS, "USD"));
        }
    }

    void recordClick() {
        if (adListener != null) adListener.onAdClicked();
    }

    public void destroy() {
        paidListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
