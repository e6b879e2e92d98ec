/*
 * Each load decides from the local extras whether the network is enabled and keeps the answer,
 * which is true until a load decides; every report is logged under the SDK id, and a disabled
 * network also fails the MoPub load with NETWORK_NO_FILL.
 */
package com.mopub.mobileads.enhance.core;

import com.fgl.enhance.Log;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

/**
 * Stand-in for the Enhance SDK's EnhanceCustomEventRewardedVideo: the base of its MoPub rewarded
 * video adapters. It decides whether the network is enabled and prints what the adapter reports
 * to Enhance.
 */
public abstract class EnhanceCustomEventRewardedVideo extends CustomEventRewardedVideo {
    private boolean adNetworkEnabled = true;

    protected abstract String getSdkId();

    /** Decides for this load and keeps the answer for isAdNetworkEnabled(). */
    protected boolean isAdNetworkEnabled(Map<String, Object> localExtras,
            Map<String, String> serverExtras) {
        adNetworkEnabled = AdNetworkReports.isEnabled(localExtras);
        return adNetworkEnabled;
    }

    protected boolean isAdNetworkEnabled() {
        return adNetworkEnabled;
    }

    /** Also fails the load with MoPub, with NETWORK_NO_FILL. */
    protected void onAdNetworkDisabled() {
        AdNetworkReports.report(getSdkId(), "onAdNetworkDisabled");
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(getClass(), getAdNetworkId(),
                MoPubErrorCode.NETWORK_NO_FILL);
    }

    protected void onAdLoading(String adId) {
        AdNetworkReports.report(getSdkId(), "onAdLoading", adId);
    }

    protected void onAdReady(String adId) {
        AdNetworkReports.report(getSdkId(), "onAdReady", adId);
    }

    protected void onAdUnavailable(String adId) {
        AdNetworkReports.report(getSdkId(), "onAdUnavailable", adId);
    }

    protected void onAdShowing(String adId) {
        AdNetworkReports.report(getSdkId(), "onAdShowing", adId);
    }

    protected void onAdClicked(String adId) {
        AdNetworkReports.report(getSdkId(), "onAdClicked", adId);
    }

    protected void onAdComplete(String adId) {
        AdNetworkReports.report(getSdkId(), "onAdComplete", adId);
    }

    protected void onAdRewarded(String adId, String rewardName, int rewardAmount) {
        onAdRewarded(adId, rewardName, String.valueOf(rewardAmount));
    }

    protected void onAdRewarded(String adId, String rewardName, String rewardAmount) {
        AdNetworkReports.report(getSdkId(), "onAdRewarded", adId, rewardName, rewardAmount);
    }

    protected void onAdError(String adId, String error) {
        AdNetworkReports.report(getSdkId(), "onAdError", adId, error);
    }

    protected void logDebug(String message) {
        Log.d(getClass().getSimpleName(), message);
    }
}
