/*
 * Connects Unity Ads to MoPub's interstitial custom event. loadInterstitial resolves the placement
 * from the server extras and registers this object with CustomUnityRouter as that placement's
 * listener. It then initializes the SDK from an Activity if needed and reports the ad loaded at
 * once if the placement is ready; otherwise onUnityAdsReady reports it later. showInterstitial
 * plays the placement. The start, click, finish and error callbacks each go both to the Enhance
 * tracking hooks (onAdShowing, onAdError and so on) and to the MoPub listener. The router listener
 * is removed when playback finishes or the event is invalidated.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.Map;

public class CustomUnityInterstitial extends EnhanceCustomEventInterstitial implements IUnityAdsExtendedListener {
    public static String SDK_ID = "unity";

    private Context mContext;
    /**
     * Starts as "video" and is passed with the server extras whenever the placement is resolved,
     * so a placement from an earlier load on this instance is what goes in next time.
     */
    private String mPlacementId = "video";
    private CustomEventInterstitialListener mCustomEventInterstitialListener;
    /**
     * True from a load request until loaded is reported, so onInterstitialLoaded fires once per
     * load whether readiness is seen synchronously or by callback.
     */
    private boolean loadRequested = false;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        if (isAdNetworkEnabled(localExtras, serverExtras)) {
            mPlacementId = CustomUnityRouter.placementIdForServerExtras(serverExtras, mPlacementId);
            onAdLoading(mPlacementId);

            mCustomEventInterstitialListener = customEventInterstitialListener;
            mContext = context;
            loadRequested = true;

            try {
                // Registered before initialization, so ready callbacks that the router forwards
                // during or after init can reach this instance.
                CustomUnityRouter.addListener(mPlacementId, this);
                initializeUnityAdsSdk(serverExtras);
                // Already cached: report loaded now and clear the flag, so a later onUnityAdsReady
                // for this placement does not report a second load.
                if (UnityAds.isReady(mPlacementId)) {
                    onAdReady(mPlacementId);
                    mCustomEventInterstitialListener.onInterstitialLoaded();
                    loadRequested = false;
                }
            } catch (CustomUnityRouter.UnityAdsException e) {
                onAdError(mPlacementId, e.getErrorCode().toString());
                mCustomEventInterstitialListener.onInterstitialFailed(CustomUnityRouter.UnityAdsUtils.getMoPubErrorCode(e.getErrorCode()));
            }
        } else {
            onAdNetworkDisabled(customEventInterstitialListener);
        }
    }

    private void initializeUnityAdsSdk(Map<String, String> serverExtras) {
        if (!UnityAds.isInitialized()) {
            // Initialization needs an Activity; a null context also fails instanceof and ends in
            // the INVALID_ARGUMENT exception.
            if (mContext instanceof Activity) {
                CustomUnityRouter.initUnityAds(serverExtras, (Activity) mContext);
            } else {
                throw new CustomUnityRouter.UnityAdsException(UnityAds.UnityAdsError.INVALID_ARGUMENT, "Context is null or is not an instanceof Activity.");
            }
        }
    }

    @Override
    protected void showInterstitial() {
        if (isAdNetworkEnabled()) {
            // Both readiness and an Activity context are required; otherwise only onAdUnavailable
            // and a log line run, with no MoPub listener callback.
            if (UnityAds.isReady(mPlacementId) && mContext instanceof Activity) {
                UnityAds.show((Activity) mContext, mPlacementId);
            } else {
                onAdUnavailable(mPlacementId);
                MoPubLog.d("Attempted to show Unity interstitial video before it was available.");
            }
        } else {
            onAdNetworkDisabled();
        }
    }

    @Override
    protected void onInvalidate() {
        CustomUnityRouter.removeListener(mPlacementId);
    }

    @Override
    public void onUnityAdsReady(final String placementId) {
        if (isAdNetworkEnabled()) {
            // Ready events that arrive with no pending load are ignored.
            if (loadRequested) {
                onAdReady(placementId);
                mCustomEventInterstitialListener.onInterstitialLoaded();
                loadRequested = false;
            }
        } else {
            onAdNetworkDisabled();
        }

    }

    @Override
    public void onUnityAdsStart(final String placementId) {
        onAdShowing(placementId);
        mCustomEventInterstitialListener.onInterstitialShown();
    }

    @Override
    public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
        if (finishState == UnityAds.FinishState.ERROR) {
            MoPubLog.d("Unity interstitial video encountered a playback error for placement "
                    + placementId);
            onAdError(placementId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR.toString());
            mCustomEventInterstitialListener
                    .onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        } else {
            // finishState is either SKIPPED or COMPLETED
            MoPubLog.d("Unity interstitial video completed for placement " + placementId);
            onAdComplete(placementId);
            mCustomEventInterstitialListener.onInterstitialDismissed();
        }
        // Removed after every finish, error or not, so the next load must register again through
        // loadInterstitial.
        CustomUnityRouter.removeListener(placementId);
    }

    @Override
    public void onUnityAdsClick(final String placementId) {
        onAdClicked(placementId);
        mCustomEventInterstitialListener.onInterstitialClicked();
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

    }

    /**
     * Reports a cache failure for the current placement to MoPub as a mapped error code.
     */
    @Override
    public void onUnityAdsError(final UnityAds.UnityAdsError unityAdsError, final String message) {
        // This callback carries no placement id, so the failure is attributed to mPlacementId, the
        // placement of the latest load.
        MoPubLog.d("Unity interstitial video cache failed for placement " + mPlacementId + ".");
        final MoPubErrorCode errorCode = CustomUnityRouter.UnityAdsUtils.getMoPubErrorCode(unityAdsError);
        onAdError(mPlacementId, errorCode.toString());
        mCustomEventInterstitialListener.onInterstitialFailed(errorCode);
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }
}
