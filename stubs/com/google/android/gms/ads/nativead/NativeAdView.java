package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.StandInAdServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' NativeAdView: the root of a native ad layout. Its registered
 * asset views take the ad's clicks; setting the ad records its paid impression.
 */
public class NativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        assetViews.add(view);
    }

    public void setHeadlineView(View view) {
        assetViews.add(view);
    }

    public void setBodyView(View view) {
        assetViews.add(view);
    }

    public void setCallToActionView(View view) {
        assetViews.add(view);
    }

    public void setStarRatingView(View view) {
        assetViews.add(view);
    }

    public void setMediaView(MediaView view) {
        assetViews.add(view);
    }

    public void setNativeAd(NativeAd nativeAd) {
        for (View view : assetViews) {
            view.setOnClickListener(v -> nativeAd.recordClick());
        }
        // Paid even off screen, unlike the real SDK, which waits for visibility.
        StandInAdServer.post(nativeAd::recordImpression, 0);
    }
}
