package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' MediaContent: an image of a given aspect ratio, no video. */
public class MediaContent {
    private final float aspectRatio;
    private final VideoController videoController = new VideoController();

    public MediaContent(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
