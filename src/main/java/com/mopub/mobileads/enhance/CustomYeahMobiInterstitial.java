/*
 * Connects the CTService interstitial SDK to MoPub's custom event. loadInterstitial needs a
 * "slotId" server extra, which it uses to initialize CTService and preload an ad with the shared
 * adListener. That listener stores the returned CTNative and reports loaded or no-fill.
 * showInterstitial shows only a stored instance whose isLoaded is true. Clicks and closes go both
 * to the tracking hooks and to the MoPub listener; the other SDK callbacks only log. slotId,
 * loadedAdInstance and mInterstitialListener are state shared by load, show and the callbacks.
 */
package com.mopub.mobileads.enhance;

import android.content.Context;

import com.cloudtech.ads.callback.CTAdEventListener;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.vo.AdsNativeVO;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;

import java.util.Map;

public class CustomYeahMobiInterstitial extends EnhanceCustomEventInterstitial {

    public static final String SLOT_ID_KEY = "slotId";
    public static String SDK_ID = "yeahmobi";

    private String slotId;
    private CustomEventInterstitialListener mInterstitialListener;

    /**
     * Set only in onAdviewGotAdSucceed and cleared in onAdviewGotAdFail; showInterstitial checks
     * it before showing.
     */
    private CTNative loadedAdInstance;

    @Override
    protected void loadInterstitial(Context context,
                                    final CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Assigned before any check, so the configuration-error branch and later listener
        // callbacks can reach it.
        mInterstitialListener = customEventInterstitialListener;
        if (isAdNetworkEnabled(localExtras, serverExtras)) {
            if (extrasAreValid(serverExtras)) {
                slotId = serverExtras.get(SLOT_ID_KEY);
                CTService.init(context, slotId);
                // Any exception from preloading is reported as NETWORK_NO_FILL, not as a
                // configuration error.
                try {
                    onAdLoading(slotId);
                    CTService.preloadInterstitial(slotId, true, true, context, adListener);
                } catch (Exception e) {
                    onAdUnavailable(slotId);
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }
            } else {
                // slotId is still null on a first load with bad extras, so "unknownSlotId" is
                // reported; on an instance that loaded before, the previous slot id is used.
                onAdError(slotId != null ? slotId : "unknownSlotId", MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(
                        MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            onAdNetworkDisabled(customEventInterstitialListener);
        }
    }

    @Override
    protected void showInterstitial() {
        if (isAdNetworkEnabled()) {
            // A stored instance must also report isLoaded; otherwise NETWORK_INVALID_STATE goes to
            // the listener.
            if (loadedAdInstance != null && loadedAdInstance.isLoaded()) {
                // Shown is reported before the SDK is asked to display the ad.
                onAdShowing(slotId);
                mInterstitialListener.onInterstitialShown();
                CTService.showInterstitial(loadedAdInstance);
            } else {
                onAdError(slotId, MoPubErrorCode.NETWORK_INVALID_STATE.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            }
        } else {
            onAdNetworkDisabled();
        }
    }

    @Override
    protected void onInvalidate() {
        logDebug("onInvalidate");
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // Checks only that the key is present, so a key mapped to null passes and null reaches
        // CTService.init.
        return (serverExtras != null) && serverExtras.containsKey(SLOT_ID_KEY);
    }

    /**
     * Field-initialized anonymous listener; its callbacks read slotId when they run, so they use
     * the slot of the latest load.
     */
    private CTAdEventListener adListener = new CTAdEventListener() {

        @Override
        public void onInterstitialLoadSucceed(CTNative ctNative) {
            // Only logs; the loaded report comes from onAdviewGotAdSucceed.
            logDebug("[Interstitial] onInterstitialLoadSucceed");
        }

        @Override
        public void onAdviewIntoLandpage(CTNative ctNative) {
            logDebug("[Interstitial] onAdviewIntoLandpage");
        }

        @Override
        public void onAdsVoGotAdSucceed(AdsNativeVO adsNativeVO) {
            logDebug("[Interstitial] onAdsVoGotAdSucceed");
        }

        @Override
        public void onAdviewGotAdSucceed(CTNative ctNative) {
            logDebug("[Interstitial] onAdviewGotAdSucceed");
            loadedAdInstance = ctNative;
            onAdReady(slotId);
            mInterstitialListener.onInterstitialLoaded();
        }

        @Override
        public void onAdviewGotAdFail(CTNative ctNative) {
            logDebug("[Interstitial] onAdviewGotAdFail");
            loadedAdInstance = null;
            onAdUnavailable(slotId);
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onStartLandingPageFail(CTNative ctNative) {
            logDebug("[Interstitial] onStartLandingPageFail");
        }

        @Override
        public void onAdviewDestroyed(CTNative ctNative) {
            logDebug("[Interstitial] onAdviewDestroyed");
        }

        @Override
        public void onAdviewDismissedLandpage(CTNative ctNative) {
            logDebug("[Interstitial] onAdviewDismissedLandpage");
        }

        @Override
        public void onAdviewClicked(CTNative ctNative) {
            logDebug("[Interstitial] onAdviewClicked");
            onAdClicked(slotId);
            mInterstitialListener.onInterstitialClicked();
        }

        @Override
        public void onAdviewClosed(CTNative ctNative) {
            // Closing is the only event reported as complete and dismissed.
            logDebug("[Interstitial] onAdviewClosed");
            onAdComplete(slotId);
            mInterstitialListener.onInterstitialDismissed();
        }
    };

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }
}
