package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

/** Stand-in for Google Mobile Ads' MediaView: shows the media as a plain solid image. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent mediaContent) {
        setBackgroundColor(Color.rgb(52, 168, 83));
    }

    /**
     * Ignored here, unlike the real MediaView.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
