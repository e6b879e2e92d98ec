package com.mopub.mobileads.enhance.core;

import com.fgl.enhance.Log;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * Stand-in for the Enhance SDK's EnhanceCustomEventInterstitial: the base of its MoPub
 * interstitial adapters. It decides whether the network is enabled and prints what the adapter
 * reports to Enhance.
 */
public abstract class EnhanceCustomEventInterstitial extends CustomEventInterstitial {
    protected final String TAG = getClass().getSimpleName();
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

    /** Also fails the load on the listener with NETWORK_NO_FILL. */
    protected void onAdNetworkDisabled(CustomEventInterstitialListener listener) {
        onAdNetworkDisabled();
        if (listener != null) {
            listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    protected void onAdNetworkDisabled() {
        AdNetworkReports.report(getSdkId(), "onAdNetworkDisabled");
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

    protected void onAdError(String adId, String error) {
        AdNetworkReports.report(getSdkId(), "onAdError", adId, error);
    }

    protected void logDebug(String message) {
        Log.d(TAG, message);
    }
}
