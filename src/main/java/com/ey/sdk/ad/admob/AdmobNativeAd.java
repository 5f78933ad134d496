/*
 * Loads a Google Mobile Ads native ad and shows it as an overlay in a full-screen container, with
 * a countdown before a close button appears. load() runs an AdLoader whose callbacks set the
 * loading and ready flags, swap in the new NativeAd and notify targetListener. show() attaches a
 * paid-event listener, creates the container and calls renderAd. renderAd picks a layout from the
 * loaded ad source's name, binds the assets, sizes the media view, reads the close style from
 * SDKManager and starts a one-second countdown on the main thread. hide() runs from the close
 * button, an ad click or a render failure; it removes the container, clears ready and reports the
 * close.
 */
package com.ey.sdk.ad.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.AdUtils;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.model.NativeStyle;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Objects;

import org.json.JSONObject;

public class AdmobNativeAd extends IBBaseAd {

    /**
     * The ad currently held; a new load destroys the previous one before replacing it, and show()
     * and renderAd read from it.
     */
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    /**
     * Captured on a successful load and cleared on failure; getAdInfo only adds source details
     * while this is non-null.
     */
    private ResponseInfo responseInfo;
    private JSONObject adInfo = null;
    // store the close and countdown
    private NativeStyle nativeStyle;
    /**
     * Set by renderAd to whichever close view the chosen layout and style select, then made
     * visible by startCountdown when the countdown ends.
     */
    private View closeView;
    private TextView countdownText;

    /**
     * Overwritten in renderAd with the configured delay, so this default only stands until the
     * first render.
     */
    private int countdownSeconds = 5;
    // return image url, not bytes
    private boolean returnImageUrls = true;

    @Override
    public void init(Context context, JSONObject jsonObject) {
        boolean networkStrong = BaseUtils.isNetworkStrong(context);
        long availMem = BaseUtils.getAvailRuntimeMemory(context);
        // Image URLs are requested only when the network is not strong and available memory is at
        // most 3000; in every other case image bytes are loaded.
        returnImageUrls = !networkStrong && availMem <= 3000;
    }

    @Override
    public void load(String adId) {
        // Both guards make load a no-op while a request is in flight or an ad is waiting; hide()
        // clears ready, so a new load is accepted after the ad is closed.
        if (loading) {
            Log.w("NativeAd is already loading. ignored");
            return;
        }

        if (ready) {
            Log.w("NativeAd is already loaded. ignored");
            return;
        }

        this.adPosId = adId;
        Log.d("NativeAd load begin. admob posId:" + adPosId);
        loading = true;
        ready = false;
        responseInfo = null;
        // The native-ad callback marks the ad ready and destroys any earlier ad before storing the
        // new one, so only one NativeAd is kept alive.
        AdLoader adLoader = new AdLoader.Builder(mActivity, adId).forNativeAd(nativeAd -> {
            Log.i("native load platform ============================= " + nativeAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
            loading = false;
            ready = true;
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }
            this.nativeAd = nativeAd;
            responseInfo = nativeAd.getResponseInfo();
            if (targetListener != null) {
                targetListener.onAdReady();
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
                if (targetListener != null) {
                    targetListener.onAdClick();
                }
                // A click closes the overlay right after reporting it, which also fires onAdClose.
                hide();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loading = false;
                ready = false;
                responseInfo = null;
                // This clears the field of the outer class, not the lambda parameter. The earlier
                // ad is destroyed before it is dropped.
                if (nativeAd != null) nativeAd.destroy();
                nativeAd = null;
                if (targetListener != null) {
                    targetListener.onAdFailed("Native ad is load fail msg :" + loadAdError.getMessage());
                }
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(returnImageUrls).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void show() {
        Log.d("NativeAd begin ==================== show");
        if (nativeAd != null) {
            // add revenue callback
            nativeAd.setOnPaidEventListener(value -> {
                // Converts micros to currency units, e.g. 1,500,000 micros gives 1.5; the value
                // stays until hide() resets it to 0.
                revenue = value.getValueMicros() / 1000000d;
                if (targetListener != null) {
                    AdmobRevenue admobRevenue = new AdmobRevenue();
                    admobRevenue.setAdUnitId(adPosId);
                    admobRevenue.setResponseInfo(nativeAd.getResponseInfo());
                    targetListener.onAdRevenue(value, admobRevenue);
                }
                Log.i("NativeAd revenue ============================= value:" + revenue + " code:" + value.getCurrencyCode());
            });
            // create container
            if (mContainer == null) {
                // The container is created once and reused until hide() destroys it and sets it to
                // null.
                mContainer = AdUtils.generateFullViewContainer(mActivity);
                // set the bg
                mContainer.setBackgroundResource(R.drawable.half_ad_bg);
                mContainer.setClickable(true);
            }
            renderAd(nativeAd);
        }
    }

    @Override
    public void hide() {
        // Only acts while a container exists, so onAdClose is reported once per shown container
        // even if hide is reached several times.
        if (mContainer != null) {
            revenue = 0;
            ready = false;
            mContainer.removeAllViews();
            AdUtils.destroySelf(mContainer);
            mContainer = null;
            if (targetListener != null) {
                targetListener.onAdClose();
            }
        }
    }

    @Override
    public String getAdInfo() {
        try {
            // The same JSONObject is reused and its keys are overwritten on each call; source keys
            // from an earlier ad stay if responseInfo is now null.
            if (adInfo == null) {
                adInfo = new JSONObject();
            }
            adInfo.putOpt("ad_plug_name", "admob");
            adInfo.putOpt("ad_revenue", revenue);
            if (responseInfo != null) {
                adInfo.putOpt("ad_channel", responseInfo.getLoadedAdapterResponseInfo().getAdSourceName());
                adInfo.putOpt("ad_idea", adPosId);
                adInfo.putOpt("ad_channel_idea_pos", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceId());
                adInfo.putOpt("ad_display_name", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfo.toString();
    }

    /**
     * Matches the loaded adapter's source name as a lower-cased substring; requireNonNull throws
     * if the response has no loaded adapter info.
     */
    private boolean isAdmobSource() {
        if (nativeAd.getResponseInfo() != null) {
            String sourceName = Objects.requireNonNull(nativeAd.getResponseInfo().getLoadedAdapterResponseInfo()).getAdSourceName();
            return sourceName.toLowerCase().contains("admob");
        }
        return false;
    }

    private boolean isLiftoffSource() {
        if (nativeAd.getResponseInfo() != null) {
            String sourceName = Objects.requireNonNull(nativeAd.getResponseInfo().getLoadedAdapterResponseInfo()).getAdSourceName();
            return sourceName.toLowerCase().contains("liftoff");
        }
        return false;
    }

    private boolean isMetaSource() {
        if (nativeAd.getResponseInfo() != null) {
            String sourceName = Objects.requireNonNull(nativeAd.getResponseInfo().getLoadedAdapterResponseInfo()).getAdSourceName();
            return sourceName.toLowerCase().contains("meta");
        }
        return false;
    }

    /**
     * Meta and AdMob layouts share a single close view, so this choice decides how renderAd finds
     * the close button.
     */
    private boolean isMetaOrAdmobSource() {
        return isMetaSource() || isAdmobSource();
    }

    private boolean isPangleSource() {
        if (nativeAd.getResponseInfo() != null) {
            String sourceName = Objects.requireNonNull(nativeAd.getResponseInfo().getLoadedAdapterResponseInfo()).getAdSourceName();
            return sourceName.toLowerCase().contains("pangle");
        }
        return false;
    }

    private void renderAd(NativeAd nativeAd) {
        // Style 1, used for the AdMob and Meta layouts, adds 160 dp of non-media height in the
        // sizing below; style 0 adds 130 dp.
        int style = 0;
        try {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            MediaContent mediaContent = nativeAd.getMediaContent();
            NativeAd.Image icon = nativeAd.getIcon();
            float aspectRatio = mediaContent.getAspectRatio();
            Log.i("NativeAd media aspectRatio ===================================== " + aspectRatio);
            // Clears the previous ad view before a fresh layout is inflated for this render.
            if (nativeAdView != null) {
                nativeAdView.removeAllViews();
            }

            // Layout choice: Meta and AdMob each get a media-on-top layout, Pangle a full floating
            // layout, and any other source a layout chosen by whether the icon has a drawable.
            if (isAdmobSource() || isMetaSource()) {
                style = 1;
                if (isMetaSource()) {
                    nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_half_media_top_mt, null);
                } else {
                    nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_half_media_top_am, null);
                }
            } else if (isPangleSource()) {
                nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_full_media_float, null);
            } else {
                if (icon != null && icon.getDrawable() != null) {
                    nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_half_media_top, null);
                } else {
                    nativeAdView = (NativeAdView) inflater.inflate(R.layout.native_half_media_top_site, null);
                }
            }

            // Empties the container so it holds only this ad view; Pangle's view is stretched to
            // fill it.
            mContainer.removeAllViews();
            if (isPangleSource()) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mContainer.addView(nativeAdView, layoutParams);
            } else {
                mContainer.addView(nativeAdView);
            }

            // landscape: limit the ad width
            if (BaseUtils.isLandscape(mActivity) && !isPangleSource()) {
                DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams layoutParams = nativeAdView.getLayoutParams();
                layoutParams.width = (int) (displayMetrics.widthPixels * 0.6F);
                nativeAdView.setLayoutParams(layoutParams);
            } else {
                // meta media uses 16:9
                if (isMetaSource()) {
                    aspectRatio = 16.0f / 9;
                } else if (isLiftoffSource()) {
                    aspectRatio = 2.0f;
                }
            }

            // icon
            ImageView adIconView = nativeAdView.findViewById(R.id.native_ad_icon);
            if (icon != null && icon.getDrawable() != null) {
                adIconView.setVisibility(View.VISIBLE);
                adIconView.setImageDrawable(icon.getDrawable());
                nativeAdView.setIconView(adIconView);
            } else {
                adIconView.setVisibility(View.GONE);
                Log.d("NativeAd icon =========================== miss");
            }
            // title
            TextView titleTv = nativeAdView.findViewById(R.id.native_ad_title);
            if (nativeAd.getHeadline() != null) {
                titleTv.setText(nativeAd.getHeadline());
                nativeAdView.setHeadlineView(titleTv);
            } else {
                // Missing headline, call to action or body leaves the view INVISIBLE rather than
                // GONE, so the layout keeps its space.
                titleTv.setVisibility(View.INVISIBLE);
                Log.d("NativeAd title =========================== miss");
            }
            // body
            TextView bodyTv = nativeAdView.findViewById(R.id.native_ad_body);
            if (bodyTv != null) {
                if (!TextUtils.isEmpty(nativeAd.getBody())) {
                    bodyTv.setText(nativeAd.getBody());
                    nativeAdView.setBodyView(bodyTv);
                } else {
                    bodyTv.setVisibility(View.INVISIBLE);
                    Log.d("NativeAd body =========================== miss");
                }
            }

            // call to action
            TextView callToAction = nativeAdView.findViewById(R.id.native_ad_action);
            if (nativeAd.getCallToAction() != null) {
                callToAction.setText(nativeAd.getCallToAction());
                nativeAdView.setCallToActionView(callToAction);
            } else {
                callToAction.setVisibility(View.INVISIBLE);
                Log.d("NativeAd action =========================== miss");
            }
            // rating
            RatingBar ratingBar = nativeAdView.findViewById(R.id.native_ad_rating);
            if (ratingBar != null) {
                if (nativeAd.getStarRating() != null) {
                    // The star rating is a Double, turned into a float through its string form.
                    ratingBar.setRating(Float.parseFloat(String.valueOf(nativeAd.getStarRating())));
                    nativeAdView.setStarRatingView(ratingBar);
                } else {
                    // Without a rating the bar shows five stars but is not registered as the star
                    // rating view.
                    ratingBar.setRating(5.0f);
                    Log.d("NativeAd rating bar =========================== miss");
                }
            }

            // media view
            MediaView mediaView = nativeAdView.findViewById(R.id.native_ad_media);
            mediaView.setMediaContent(mediaContent);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            nativeAdView.setMediaView(mediaView);

            // A non-positive ratio skips all media sizing, and Pangle's full layout is never
            // resized here.
            if (aspectRatio > 0) {
                if (!isPangleSource()) {
                    ConstraintSet constraintSet = new ConstraintSet();
                    // The media view's parent must be a ConstraintLayout; otherwise the cast
                    // throws and the catch below hides the ad.
                    ConstraintLayout constraintLayout = (ConstraintLayout) mediaView.getParent();
                    constraintSet.clone(constraintLayout);

                    DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
                    float screenWidth = displayMetrics.widthPixels;
                    // landscape uses 60% of the screen width
                    if (BaseUtils.isLandscape(mActivity)) {
                        screenWidth = screenWidth * 0.6f;
                    }
                    // Estimates the full ad height as media height plus a fixed dp allowance for
                    // text and buttons, using the 60% width in landscape. If that exceeds the
                    // screen height, the media height is capped at screen height minus the same
                    // allowance. Otherwise the ratio string, e.g. "1.7777778" for 16:9, becomes
                    // the media view's dimension ratio.
                    float totalHeight = screenWidth / aspectRatio + BaseUtils.dp2px(mActivity, style == 0 ? 130 : 160);
                    Log.i("NativeAd height ===================================== " + totalHeight + ", max height:" + displayMetrics.heightPixels);
                    if (totalHeight > displayMetrics.heightPixels) {
                        constraintSet.constrainHeight(mediaView.getId(), displayMetrics.heightPixels - BaseUtils.dp2px(mActivity, style == 0 ? 130 : 160));
                    } else {
                        String ratio = aspectRatio + "";
                        constraintSet.setDimensionRatio(mediaView.getId(), ratio);
                    }
                    constraintSet.applyTo(constraintLayout);
                }
            }

            // Binding the NativeAd comes after every asset view is registered on the NativeAdView.
            nativeAdView.setNativeAd(nativeAd);
            VideoController vc = nativeAd.getMediaContent().getVideoController();
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                    @Override
                    public void onVideoEnd() {
                        Log.d("NativeAd video =========================== end");
                    }

                    @Override
                    public void onVideoPause() {
                        Log.d("NativeAd video =========================== pause");
                    }

                    @Override
                    public void onVideoPlay() {
                        Log.d("NativeAd video =========================== play");
                        // Removes the media view background once video playback starts.
                        mediaView.setBackground(null);
                    }

                    @Override
                    public void onVideoStart() {
                        Log.d("NativeAd video =========================== start");
                    }
                });
            }

            // 加载关闭广告样式
            loadCloseStyle();

            // Create countdown and close
            if (isMetaOrAdmobSource()) {
                closeView = nativeAdView.findViewById(R.id.native_ad_close);
            } else {
                View closeLeft = nativeAdView.findViewById(R.id.native_ad_close_left);
                View closeFull = nativeAdView.findViewById(R.id.native_ad_close);
                // Position 0 uses the left close button and hides the right one; any other value
                // uses the right one and hides the left.
                if (nativeStyle.getPosition() == 0) {
                    closeView = closeLeft;
                    closeFull.setVisibility(View.GONE);
                } else {
                    closeView = closeFull;
                    closeLeft.setVisibility(View.GONE);
                }
            }

            // The close button stays hidden until startCountdown finishes, and clicking it calls
            // hide().
            closeView.setVisibility(View.GONE);
            closeView.setOnClickListener(view -> hide());

            // Size 0 shrinks both the close view and the countdown text to 20 dp squares; other
            // sizes keep the layout sizes.
            if (nativeStyle.getSize() == 0) {
                ViewGroup.LayoutParams lp = closeView.getLayoutParams();
                Log.d("NativeAd =========================== small 1");
                lp.width = BaseUtils.dp2px(mActivity, 20);
                lp.height = BaseUtils.dp2px(mActivity, 20);
                closeView.setLayoutParams(lp);
            }

            // The delay is at least 3 seconds, e.g. a configured 0 gives 3 and 5 gives 5.
            countdownSeconds = Math.max(nativeStyle.getDelayTime(), 3);
            countdownText = nativeAdView.findViewById(R.id.native_dis_time);
            countdownText.setText(String.format("%s", countdownSeconds));
            countdownText.setVisibility(View.VISIBLE);
            if (nativeStyle.getSize() == 0) {
                Log.d("NativeAd =========================== small 2");
                ViewGroup.LayoutParams lp = countdownText.getLayoutParams();
                lp.width = BaseUtils.dp2px(mActivity, 20);
                lp.height = BaseUtils.dp2px(mActivity, 20);
                countdownText.setLayoutParams(lp);
            }
            // onAdShow is reported only after the countdown has started, and only if every earlier
            // step succeeded.
            startCountdown();
            if (targetListener != null) {
                targetListener.onAdShow();
            }
        } catch (Exception e) {
            e.printStackTrace();
            hide();
        }
    }

    /**
     * Each tick posts itself again one second later on the main looper until the count reaches 1.
     * Starting from 3, the text reads 2 after one second and 1 after two, and after three seconds
     * it is hidden and the close button shown. Once hide() has nulled the container, the next tick
     * stops the chain.
     */
    private void startCountdown() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (mContainer != null) {
                if (countdownSeconds > 1) {
                    countdownSeconds--;
                    countdownText.setText(String.format("%s", countdownSeconds));
                    startCountdown();
                } else {
                    Log.d("NativeAd ======================== close time out");
                    countdownText.setVisibility(View.GONE);
                    closeView.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    // load close ad style
    public void loadCloseStyle() {
        if (nativeStyle == null) {
            nativeStyle = new NativeStyle();
        }
        // The style string is expected as four semicolon-separated integers: delay, close size,
        // close position and ad size, e.g. "5;0;1;0".
        String closeValue = SDKManager.getInstance().getAdNativeInterStyle();
        Log.d("NativeAd style =========================== " + closeValue);
        String[] closeArray = closeValue.split(";");
        // Any other part count falls back to a 3-second delay, a big right-side close and ad size
        // 0; a part that is not an integer makes parseInt throw, which renderAd's catch turns into
        // hide().
        if (closeArray.length == 4) {
            nativeStyle.setDelayTime(Integer.parseInt(closeArray[0]));
            nativeStyle.setSize(Integer.parseInt(closeArray[1]));
            nativeStyle.setPosition(Integer.parseInt(closeArray[2]));
            nativeStyle.setAdSize(Integer.parseInt(closeArray[3]));
        } else {
            nativeStyle.setDelayTime(3);
            //0 small,1 big
            nativeStyle.setSize(1);
            //1 right close，0 left close
            nativeStyle.setPosition(1);
            nativeStyle.setAdSize(0);
        }

    }

    @Override
    public void onDestroy() {
        // Destroys the held ad but keeps the reference, so later calls still see a non-null
        // nativeAd.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
