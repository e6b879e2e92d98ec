/*
 * Adapts a Mobvista interstitial handler to MoPub's custom interstitial events, reporting each
 * stage both to the Enhance base-class hooks and to the MoPub listener. loadInterstitial checks
 * the extras and context, asks CustomMobVistaShared to initialize the SDK, and on first use builds
 * one handler with an anonymous listener, then calls fetchAd to preload. The listener forwards
 * each SDK callback to the hooks and to the listener stored in mInterstitialListener, and starts a
 * new preload after each close. showInterstitial uses the handler and listener that a load set up,
 * and onInvalidate drops the handler so the next load builds a fresh one.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;

import com.fgl.enhance.Enhance;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mopub.common.Preconditions;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;

import java.util.HashMap;
import java.util.Map;

/**
 * Mobvista interstitial adapter. The server extras must contain "adUnitId".
 */
public class CustomMobVistaInterstitial extends EnhanceCustomEventInterstitial
{
    /**
     * Key read from the server extras for the Mobvista unit id, which is then handed to the
     * handler under the "unit_id" property.
     */
    public static final String PARAM_AD_UNIT_ID = "adUnitId";
    /**
     * Value reported by getSdkId.
     */
    public static String SDK_ID = "mobvista";

    /**
     * Unit id from the latest load; every Enhance hook receives it, including those fired later
     * from the SDK listener.
     */
    private String m_adUnitId;
    /**
     * Created on the first load that passes the configuration check and reused by later loads
     * until onInvalidate clears it.
     */
    private MVInterstitialHandler m_interstitialAd;
    /**
     * Set true by a load success and false by a load failure or a show.
     */
    private boolean m_isReady;
    /**
     * Replaced on every load; the SDK callbacks read this field when they fire, so they report to
     * the listener from the most recent load, not the one that created the handler.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;

    /**
     * Base Enhance class method overrides
     */
    @Override
    protected void loadInterstitial(Context context,
            CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras) {

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(customEventInterstitialListener);
        Preconditions.checkNotNull(localExtras);
        Preconditions.checkNotNull(serverExtras);
        mInterstitialListener = customEventInterstitialListener;

        // When the network is disabled, only onAdNetworkDisabled runs with the listener and no SDK
        // work is done.
        if(isAdNetworkEnabled(localExtras, serverExtras)){
            if (serverExtras.containsKey(PARAM_AD_UNIT_ID) && context instanceof Activity)
            {
                m_adUnitId = serverExtras.get(PARAM_AD_UNIT_ID);
                // The cast holds because of the instanceof check above.
                CustomMobVistaShared.initializeSdk((Activity)context, serverExtras);

                // Check whether the SDK initialization succeeded
                if (!CustomMobVistaShared.isConfigured()) {
                    logDebug("Incorrect Mobvista SDK configuration.");
                    // A configuration failure goes to both Enhance and MoPub, and the return
                    // happens before any handler is built or preload started.
                    onAdError(m_adUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }

                // A repeated load keeps the existing handler and its listener, so only the preload
                // below runs again.
                if (m_interstitialAd == null) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("unit_id", m_adUnitId);
                    // The handler is built with the application context from Enhance rather than
                    // the Activity passed in.
                    m_interstitialAd = new MVInterstitialHandler(Enhance.getApplicationContext(), properties);
                    m_interstitialAd.setInterstitialListener(new InterstitialListener() {

                        /**
                         * Mobvista interstitial callbacks
                         */

                        @Override
                        public void onInterstitialShowSuccess() {
                            logDebug("onInterstitialShowSuccess");
                            onAdShowing(m_adUnitId);
                            mInterstitialListener.onInterstitialShown();
                        }

                        @Override
                        public void onInterstitialShowFail(String errorMsg) {
                            logDebug("onInterstitialShowFail errorMsg:" + errorMsg);
                            onAdError(m_adUnitId,errorMsg);
                            // Show failures map to UNSPECIFIED, while load failures below map to
                            // NETWORK_NO_FILL.
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
                        }

                        @Override
                        public void onInterstitialLoadSuccess() {
                            logDebug("onInterstitialLoadSuccess");
                            m_isReady = true;
                            onAdReady(m_adUnitId);
                            mInterstitialListener.onInterstitialLoaded();
                        }

                        @Override
                        public void onInterstitialLoadFail(String errorMsg) {
                            logDebug("onInterstitialLoadFail errorMsg:" + errorMsg);
                            m_isReady = false;
                            onAdUnavailable(m_adUnitId);
                            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                        }

                        @Override
                        public void onInterstitialClosed() {
                            logDebug("onInterstitialClosed");
                            onAdComplete(m_adUnitId);
                            mInterstitialListener.onInterstitialDismissed();
                            // A new preload starts right after dismissal, and its load success or
                            // failure is again reported through mInterstitialListener.
                            fetchAd();
                        }

                        @Override
                        public void onInterstitialAdClick() {
                            logDebug("onInterstitialAdClick");
                            onAdClicked(m_adUnitId);
                            mInterstitialListener.onInterstitialClicked();
                        }
                    });
                }

                // Runs on every load, whether the handler was just built or reused.
                fetchAd();

            } else {
                // A missing ad unit id, or a context that is no Activity, fails the load without
                // calling onAdError.
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
        else{
            onAdNetworkDisabled(customEventInterstitialListener);
        }
    }

    private void fetchAd()
    {
        if(isAdNetworkEnabled()){
            try
            {
                Activity adActivity = Enhance.getForegroundActivity();
                // Without a foreground activity or a handler, nothing is preloaded and the load
                // fails.
                if(adActivity != null && m_interstitialAd != null)
                {
                    // onAdLoading is reported before preload; the outcome arrives later through
                    // onInterstitialLoadSuccess or onInterstitialLoadFail.
                    onAdLoading(m_adUnitId);
                    m_interstitialAd.preload();
                }
                else
                {
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                }
            }
            catch(Exception e)
            {
                // An exception from preload fails the load.
                logDebug("exception loading interstitial ad: " + e.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }
        else{
            onAdNetworkDisabled();
        }
    }

    /**
     * Enhance method overrides
     */

    @Override
    protected void showInterstitial() {
        if(isAdNetworkEnabled()) {
            try {
                if (m_interstitialAd != null) {
                    logDebug("show Interstitial Ad");
                    // Readiness is cleared as the preloaded ad is consumed.
                    m_isReady = false;
                    m_interstitialAd.show();
                } else {
                    // A missing handler, for example after onInvalidate, fails the show toward
                    // both Enhance and MoPub.
                    onAdError(m_adUnitId, MoPubErrorCode.INTERNAL_ERROR.toString());
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                    logDebug("Interstitial listener not instantiated. Please load interstitial again.");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            } catch (Error er) {
                er.printStackTrace();
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }
        else{
            onAdNetworkDisabled();
        }
    }

    @Override
    protected void onInvalidate()
    {
        // Only the handler is dropped; the next load builds a new handler with a new listener.
        if(m_interstitialAd != null) {
            m_interstitialAd = null;
        }
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }
}
