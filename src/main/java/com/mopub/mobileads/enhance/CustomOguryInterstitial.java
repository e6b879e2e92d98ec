/*
 * Adapts an Ogury (Presage) interstitial to MoPub's custom interstitial events, mirroring each
 * Presage callback to an Enhance hook and to the MoPub listener held in mListener.
 * loadInterstitial validates the extras and context with CustomOguryShared, initializes it, and
 * builds a new placement on every load, with a unit id when the extras hold more than one entry
 * and a default placement otherwise. All placements share the one presageInterstitialCallback
 * field, whose methods null-check mListener because onInvalidate clears it. showInterstitial shows
 * only a placement that reports itself loaded.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;

import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.util.Map;

public class CustomOguryInterstitial extends EnhanceCustomEventInterstitial  {

    /**
     * Value reported by getSdkId.
     */
    public static String SDK_ID = "ogury";

    /**
     * Replaced on every load that gets past validation.
     */
    private PresageInterstitial placement;
    /**
     * Reset to empty on each load; getAdUnitId substitutes "ogury_id" while it is empty.
     */
    private String ad_unit = "";

    private CustomEventInterstitial.CustomEventInterstitialListener mListener;
    /**
     * One callback object shared by every placement this instance creates.
     */
    private PresageInterstitialCallback presageInterstitialCallback = new PresageInterstitialCallback() {
        // No action here; the load outcome is reported by onAdLoaded, onAdNotLoaded and
        // onAdNotAvailable.
        @Override
        public void onAdAvailable() {

        }

        @Override
        public void onAdNotAvailable() {
            onAdUnavailable(getAdUnitId());
            if (mListener != null) {
                mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdLoaded() {
            onAdReady(getAdUnitId());
            if (mListener != null) {
                mListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onAdNotLoaded() {
            onAdUnavailable(getAdUnitId());
            if (mListener != null) {
                mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdDisplayed() {
            onAdShowing(getAdUnitId());
            if (mListener != null) {
                mListener.onInterstitialShown();
            }
        }

        @Override
        public void onAdClosed() {
            onAdComplete(getAdUnitId());
            if (mListener != null) {
                mListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onAdError(int code) {
            // The outer class is named because this onAdError(int) hides the outer two-argument
            // method; every error code is reported as NO_FILL.
            CustomOguryInterstitial.this.onAdError(getAdUnitId(), MoPubErrorCode.NO_FILL.toString());
            if (mListener != null) {
                mListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
            }
        }
    };

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitial.CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        if(isAdNetworkEnabled(localExtras, serverExtras)){
            // Cleared first so a load that fails does not keep the previous unit id.
            ad_unit = "";
            mListener = listener;
            // With a null listener nothing is loaded and no failure is reported.
            if (mListener != null) {
                // Invalid extras, or a context that is no Activity, fail the load.
                if (!CustomOguryShared.extrasAreValid(serverExtras)) {
                    logDebug("Ogury serverExtras are invalid! Cancel request.");
                    mListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                } else if (!(context instanceof Activity)) {
                    mListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                } else {
                    CustomOguryShared.initialize(serverExtras);

                    // Extras with more than one entry must carry "ad_unit_id"; a single-entry map
                    // loads the default placement without one.
                    if (serverExtras != null && serverExtras.size() > 1) {
                        Object adUnitIdExtra = serverExtras.get("ad_unit_id");
                        // Any non-null value becomes its string form through concatenation; a
                        // missing key gives an empty string.
                        ad_unit = adUnitIdExtra != null ? adUnitIdExtra + "" : "";
                        // A missing or empty unit id loads nothing and fails the load.
                        if (!TextUtils.isEmpty(ad_unit)) {
                            placement = new PresageInterstitial((Activity) context, new AdConfig(ad_unit));
                            placement.setInterstitialCallback(presageInterstitialCallback);
                            onAdLoading(getAdUnitId());
                            placement.load();
                        } else {
                            mListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        }
                    } else {
                        placement = new PresageInterstitial((Activity) context);
                        placement.setInterstitialCallback(presageInterstitialCallback);
                        onAdLoading(getAdUnitId());
                        placement.load();
                    }
                }
            }
        }
        else{
            onAdNetworkDisabled(listener);
        }
    }

    @Override
    protected void showInterstitial() {
        if(isAdNetworkEnabled()){
            // A missing or not yet loaded placement fails the show with NETWORK_NO_FILL instead of
            // calling show.
            if (placement != null && placement.isLoaded()) {
                placement.show();
            } else if(mListener != null){
                mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }
        else{
            onAdNetworkDisabled();
        }
    }

    private String getAdUnitId() {
        // Null or empty unit ids fall back to "ogury_id", so the Enhance hooks always receive a
        // non-empty id.
        return ad_unit != null && !ad_unit.isEmpty() ? ad_unit : "ogury_id";
    }

    @Override
    protected void onInvalidate() {
        // Releases the placement, the shared callback and the listener together.
        placement = null;
        presageInterstitialCallback = null;
        mListener = null;
    }
}
