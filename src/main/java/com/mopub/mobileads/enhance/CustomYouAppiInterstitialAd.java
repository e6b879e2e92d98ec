/*
 * Bridges a YouAppi interstitial ad into MoPub's custom interstitial flow. loadInterstitial stores
 * MoPub's listener and checks that the network is enabled and that the server extras carry both an
 * ad unit id and an access token. It then initializes the SDK through YouAppiMoPubUtils and
 * creates and loads a YAInterstitialAd with adListener attached. showInterstitial shows that ad
 * only while it is still available. adListener turns SDK events into a base-class tracking call
 * followed by the matching MoPub listener call, and drops events when no listener is stored.
 */
package com.mopub.mobileads.enhance;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;
import com.mopub.mobileads.enhance.vendor.youappi.YouAppiMoPubUtils;
import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;
import com.youappi.sdk.ads.YAInterstitialAd;

import java.util.Map;

public class CustomYouAppiInterstitialAd extends EnhanceCustomEventInterstitial {

    public static final String ACCESS_TOKEN_ID_KEY = "accessToken";
    public static final String AD_UNIT_ID_KEY = "adUnitId";
    public static String SDK_ID = "youappi";

    /**
     * Set at the very start of loadInterstitial, before any check, so every failure path after it
     * can report through it.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;
    private YAInterstitialAd interstitialAd;
    private String adUnitId;
    private String accessToken;

    private YAInterstitialAd.InterstitialAdListener adListener = new YAInterstitialAd.InterstitialAdListener() {
        @Override
        public void onLoadSuccess(String adUnitId) {
            if (mInterstitialListener != null) {
                // adUnitId here is the id passed in by the SDK, which shadows the field of the
                // same name.
                onAdReady(adUnitId);
                mInterstitialListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onLoadFailure(String adUnitId, YAErrorCode yaErrorCode, Exception e) {
            if (mInterstitialListener != null) {
                // On load failure, the SDK error code is mapped to a MoPub code through
                // YouAppiMoPubUtils, so MoPub sees the mapped reason.
                MoPubErrorCode mopubError = YouAppiMoPubUtils.toMoPubErrorCode(yaErrorCode);
                onAdUnavailable(adUnitId);
                mInterstitialListener.onInterstitialFailed(mopubError);
            }
        }

        @Override
        public void onShowFailure(String adUnitId, YAErrorCode yaErrorCode, Exception e) {
            if (mInterstitialListener != null) {
                YouAppiMoPubUtils.toMoPubErrorCode(yaErrorCode);
                // Show failures reach MoPub as INTERNAL_ERROR whatever code the SDK reports.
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
                // Dismissal is tied to onAdEnded; onCardClose does nothing, so a close with no
                // ad-end event is not reported.
                onAdComplete(adUnitId);
                mInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onCardShow(String adUnitId) {
            if (mInterstitialListener != null) {
                // Shown is reported when the card appears, not at onAdStarted, which is left
                // empty.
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
        mInterstitialListener = customEventInterstitialListener;

        // The listener is already stored at this point, so onAdNetworkDisabled receives the same
        // listener that later loads use.
        if (!isAdNetworkEnabled(localExtras, serverExtras)) {
            onAdNetworkDisabled(customEventInterstitialListener);
            return;
        }

        if (extrasAreValid(serverExtras)) {
            adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
            accessToken = serverExtras.get(ACCESS_TOKEN_ID_KEY);

            // The SDK is given the application context and the whole serverExtras map; a false
            // result fails the load as a configuration error.
            boolean isInit = YouAppiMoPubUtils.initSdk(TAG, context.getApplicationContext(), serverExtras);
            if (isInit) {
                try {
                    onAdLoading(adUnitId);
                    interstitialAd = YouAPPi.getInstance().interstitialAd(adUnitId);
                    interstitialAd.setInterstitialAdListener(adListener);
                    interstitialAd.load();
                } catch (NoClassDefFoundError ex) {
                    onAdUnavailable(adUnitId);
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }
            } else {
                onAdError(adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            // adUnitId is not assigned on this path, so it is null or is left over from an earlier
            // load.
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

        // The null check covers a show before any load has created the ad; an ad that exists but
        // is no longer available is reported as EXPIRED.
        if (interstitialAd != null && interstitialAd.isAvailable()) {
            interstitialAd.show();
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
        // Checks only that both keys are present; empty values pass and are handed to initSdk.
        return serverExtras.containsKey(AD_UNIT_ID_KEY) && serverExtras.containsKey(ACCESS_TOKEN_ID_KEY);
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }
}
