/*
 * Bridges a YouAppi interstitial video into MoPub's custom interstitial flow, following the same
 * path as the static interstitial adapter. loadInterstitial stores MoPub's listener, rejects a
 * disabled network or server extras missing the ad unit id or access token, and initializes the
 * SDK through YouAppiMoPubUtils. It then creates and loads a YAInterstitialVideoAd wired to
 * adListener. showInterstitial plays the video only while it is still available. Video start, end
 * and skip events are ignored, so MoPub's loaded, shown, clicked, dismissed and failed calls come
 * only from the generic ad and card events.
 */
package com.mopub.mobileads.enhance;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;
import com.mopub.mobileads.enhance.vendor.youappi.YouAppiMoPubUtils;
import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;
import com.youappi.sdk.ads.YAInterstitialVideoAd;

import java.util.Map;

public class CustomYouAppiInterstitialVideo extends EnhanceCustomEventInterstitial {

    public static final String ACCESS_TOKEN_ID_KEY = "accessToken";
    public static final String AD_UNIT_ID_KEY = "adUnitId";
    public static String SDK_ID = "youappi";

    /**
     * Assigned on every load before any check; each adListener callback is dropped while it is
     * null.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;
    private YAInterstitialVideoAd interstitialVideo;
    private String adUnitId;
    private String accessToken;

    /**
     * The callbacks with empty bodies, including the three video-specific ones, produce no MoPub
     * event.
     */
    private YAInterstitialVideoAd.InterstitialVideoAdListener adListener = new YAInterstitialVideoAd.InterstitialVideoAdListener() {
        @Override
        public void onVideoStart(String adUnitId) {

        }

        @Override
        public void onVideoEnd(String adUnitId) {

        }

        @Override
        public void onVideoSkipped(String adUnitId, int position) {

        }

        @Override
        public void onLoadSuccess(String adUnitId) {
            if (mInterstitialListener != null) {
                // The tracking call goes before MoPub's loaded callback, matching the order used
                // in the other callbacks.
                onAdReady(adUnitId);
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onLoadFailure(String adUnitId, YAErrorCode yaErrorCode, Exception e) {
            if (mInterstitialListener != null) {
                // Only load failures carry the SDK's mapped error code through to MoPub.
                MoPubErrorCode mopubError = YouAppiMoPubUtils.toMoPubErrorCode(yaErrorCode);
                onAdUnavailable(adUnitId);
                mInterstitialListener.onInterstitialFailed(mopubError);
            }
        }

        @Override
        public void onShowFailure(String adUnitId, YAErrorCode yaErrorCode, Exception e) {
            if (mInterstitialListener != null) {
                YouAppiMoPubUtils.toMoPubErrorCode(yaErrorCode);
                // Whatever the SDK code, a show failure reaches MoPub as INTERNAL_ERROR.
                onAdError(adUnitId, MoPubErrorCode.INTERNAL_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }

        @Override
        public void onAdStarted(String adUnitId) {

        }

        @Override
        public void onAdEnded(String adUnitId) {
            if (mInterstitialListener != null) {
                // A video is reported dismissed when the ad ends, not when the card closes or the
                // video ends.
                onAdComplete(adUnitId);
                mInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onCardShow(String adUnitId) {
            if (mInterstitialListener != null) {
                // Shown is signalled by the card appearing, not by onVideoStart or onAdStarted.
                onAdShowing(adUnitId);
                mInterstitialListener.onInterstitialShown();
            }
        }

        @Override
        public void onCardClose(String adUnitId) {

        }

        @Override
        public void onAdClick(String adUnitId) {
            if (mInterstitialListener != null) {
                onAdClicked(adUnitId);
                mInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onAdLeftApplication(String adUnitId) {

        }
    };

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before the enabled check so the disabled path and all error paths report to the
        // current listener.
        mInterstitialListener = customEventInterstitialListener;

        if (!isAdNetworkEnabled(localExtras, serverExtras)) {
            onAdNetworkDisabled(customEventInterstitialListener);
            return;
        }
        if (extrasAreValid(serverExtras)) {
            adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
            accessToken = serverExtras.get(ACCESS_TOKEN_ID_KEY);
            // initSdk receives the application context and all server extras; if it returns false,
            // no ad object is created for this load.
            boolean isInit = YouAppiMoPubUtils.initSdk(TAG, context.getApplicationContext(), serverExtras);
            if (isInit) {
                try {
                    onAdLoading(adUnitId);
                    // A new video ad object replaces any earlier one on each successful init, so
                    // showInterstitial always uses the most recent load.
                    interstitialVideo = YouAPPi.getInstance().interstitialVideoAd(adUnitId);
                    interstitialVideo.setInterstitialVideoAdListener(adListener);
                    interstitialVideo.load();

                } catch (NoClassDefFoundError ex) {
                    onAdUnavailable(adUnitId);
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }
            } else {
                onAdError(adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            // Reached when a key is missing; adUnitId was not updated, so the error is logged with
            // the previous id or null.
            onAdError(adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void showInterstitial() {
        if (!isAdNetworkEnabled()) {
            onAdNetworkDisabled();
            return;
        }

        // If no load has created the video yet, or the SDK reports it unavailable, the show fails
        // as EXPIRED.
        if (interstitialVideo != null && interstitialVideo.isAvailable()) {
            interstitialVideo.show();
        } else {
            onAdError(adUnitId, MoPubErrorCode.EXPIRED.toString());
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.EXPIRED);
        }
    }

    @Override
    protected void onInvalidate() {
        logDebug("onInvalidate");
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // Presence of both keys is enough here; their values are not checked, and a null map would
        // throw.
        return serverExtras.containsKey(AD_UNIT_ID_KEY) && serverExtras.containsKey(ACCESS_TOKEN_ID_KEY);
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }
}
