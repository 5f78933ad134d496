package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' VideoController; stand-in media has no video. */
public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    /**
     * Dropped here; no video events fire.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }
    }
}
