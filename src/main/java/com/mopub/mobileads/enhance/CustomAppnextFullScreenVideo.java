/*
 * Wraps an Appnext FullScreenVideo as a MoPub custom interstitial. loadInterstitial stores the
 * MoPub listener and builds the ad through createAd, where a configuration object from local
 * extras may be filled from server extras; it then attaches Appnext callbacks and starts the load.
 * Each callback reports the event both to the Enhance base class, keyed by placementId, and to the
 * MoPub listener, with Appnext error strings mapped to MoPub error codes. showInterstitial shows
 * the ad only once Appnext reports it loaded and otherwise fails with WARMUP.
 */
package com.mopub.mobileads.enhance;

import android.content.Context;

import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.fullscreen.FullscreenConfig;
import com.appnext.core.Ad;
import com.appnext.core.Configuration;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.fgl.enhance.Log;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventInterstitial;
import com.mopub.mobileads.enhance.vendor.appnext.AppnextHelper;

import java.util.Map;

public class CustomAppnextFullScreenVideo extends EnhanceCustomEventInterstitial {

    /**
     * Kept from loadInterstitial so the Appnext callbacks and showInterstitial can report back to
     * MoPub.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener mInterstitialListener;
    protected Ad mAd;

    public static String SDK_ID = "appnext";


    @Override
    protected String getSdkId() { return SDK_ID; }

    /**
     * Read from the server extras in createAd; stays null if createAd fails before that step, in
     * which case the error paths report "unknownPlacementId".
     */
    private String placementId;

//    interstitial ad instance
    private class CustomEventFullScreenVideoAd extends FullScreenVideo
    {
        /**
         * Returned by getTID in place of the base class value for every ad created here.
         */
        protected static final String TID = "311";
        public CustomEventFullScreenVideoAd(Context context, String placementId)
        {
            super(context, placementId);
        }

        public CustomEventFullScreenVideoAd(Context context, String placementId, FullscreenConfig fullscreenConfig)
        {
            super(context, placementId, fullscreenConfig);
        }

        @Override
        public String getTID()
        {
            return TID;
        }
    }


    /**
     * Any Throwable, including a failed cast of the local extras object to Configuration, is
     * logged and turns into a null result, which loadInterstitial reports as INTERNAL_ERROR.
     */
    private Ad createAd(Context context, Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        Ad ad = null;
        try
        {
            Object config = null;
            if (localExtras != null)
            {
                // May hold any object; only a FullscreenConfig is passed to the ad, and anything
                // else falls through to the constructor without a configuration.
                config = localExtras.get("AppnextConfiguration");
            }
            placementId = AppnextHelper.getAppnextPlacementIdExtraKey(serverExtras);
            boolean hasAdConfig = hasAdConfigServerExtras(serverExtras);
            // When server extras carry ad or video settings, a FullscreenConfig is created if none
            // was given, so server settings apply even without a local configuration; when a local
            // one exists they are written into it.
            if (hasAdConfig)
            {
                if (config == null)
                {
                    config = new FullscreenConfig();
                }
                setConfigFromExtras((Configuration) config, serverExtras);
            }

            // The ad gets a configuration only when the object is a FullscreenConfig; null fails
            // the instanceof test as well.
            if (config == null || !(config instanceof FullscreenConfig))
            {
                ad = new CustomEventFullScreenVideoAd(context, placementId);
            }
            else
            {
                ad = new CustomEventFullScreenVideoAd(context, placementId, (FullscreenConfig) config);
            }
        }
        catch (Throwable e)
        {
            Log.e("AppnextMoPub", "AppnextMoPubCustomEventFullScreenVideo createAd: " + e.getMessage());
        }
        return  ad;
    }

    /**
     * True only when the map is non-null and holds ad-level or video-level configuration keys as
     * judged by AppnextHelper.
     */
    protected boolean hasAdConfigServerExtras(Map<String, String> serverExtras)
    {
        boolean result = false;
        if (serverExtras != null)
        {
            if (AppnextHelper.hasAdConfigServerExtras(serverExtras) || AppnextHelper.hasVideoConfigServerExtras(serverExtras))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Applies the generic, video and fullscreen setting groups in that order; a null or
     * non-fullscreen configuration is left untouched.
     */
    protected void setConfigFromExtras(Configuration config, Map<String, String> serverExtras)
    {
        if (config != null && (config instanceof FullscreenConfig))
        {
            FullscreenConfig fsConfig = (FullscreenConfig)config;
            AppnextHelper.setConfigFromExtras(fsConfig, serverExtras);
            AppnextHelper.setVideoConfigFromExtras(fsConfig, serverExtras);
            AppnextHelper.setFullscreenConfigFromExtras(fsConfig, serverExtras);
        }
    }


    @Override
    protected void onInvalidate()
    {
        // Only logs; mAd and its callbacks stay in place.
        logDebug("onInvalidate");
    }

    @Override
    protected void loadInterstitial(
            Context context,
            CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras)
    {
        // Stored before the enabled check so the listener is available to every later error path.
        mInterstitialListener = customEventInterstitialListener;

        if (!isAdNetworkEnabled(localExtras, serverExtras))
        {
            onAdNetworkDisabled(customEventInterstitialListener);
            return;
        }

        mAd = createAd(context, localExtras, serverExtras);

        if (mAd == null)
        {
            onAdError(placementId != null ? placementId : "unknownPlacementId", MoPubErrorCode.INTERNAL_ERROR.toString());
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            return;
        }

        // All callbacks are attached before loadAd so the load result finds its handlers in place.
        try
        {
            mAd.setOnAdLoadedCallback(new OnAdLoaded()
            {
                @Override
                public void adLoaded(String bannerId)
                {
                    onAdReady(placementId);
                    mInterstitialListener.onInterstitialLoaded();
                }
            });

            mAd.setOnAdOpenedCallback(new OnAdOpened()
            {
                @Override
                public void adOpened()
                {
                    onAdShowing(placementId);
                    mInterstitialListener.onInterstitialShown();
                }
            });

            mAd.setOnAdClickedCallback(new OnAdClicked()
            {
                @Override
                public void adClicked()
                {
                    onAdClicked(placementId);
                    mInterstitialListener.onLeaveApplication();
                }
            });

            mAd.setOnAdClosedCallback(new OnAdClosed()
            {
                @Override
                public void onAdClosed()
                {
                    onAdComplete(placementId);
                    mInterstitialListener.onInterstitialDismissed();
                }
            });

            mAd.setOnAdErrorCallback(new OnAdError()
            {
                @Override
                public void adError(String error)
                {
                    // Error strings not listed below keep INTERNAL_ERROR; for example "No Ads"
                    // becomes NO_FILL, and both "Timeout" and "Too Slow Connection" become
                    // NETWORK_TIMEOUT.
                    MoPubErrorCode errCode = MoPubErrorCode.INTERNAL_ERROR;

                    switch (error)
                    {
                        case "Ad Not Ready":
                            errCode = MoPubErrorCode.WARMUP;
                            break;
                        case "Connection Error":
                            errCode = MoPubErrorCode.NO_CONNECTION;
                            break;
                        case "No Ads":
                            errCode = MoPubErrorCode.NO_FILL;
                            break;
                        case "Timeout":
                        case "Too Slow Connection":
                            errCode = MoPubErrorCode.NETWORK_TIMEOUT;
                            break;
                    }

                    onAdError(placementId, errCode.toString());
                    mInterstitialListener.onInterstitialFailed(errCode);
                }
            });

            onAdLoading(placementId);
            mAd.loadAd();
        }
        catch (Throwable e)
        {
            Log.e("AppnextMoPub", "requestInterstitialAd: " + e.getMessage());
            onAdError(placementId != null ? placementId : "unknownPlacementId", MoPubErrorCode.INTERNAL_ERROR.toString());
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected void showInterstitial()
    {
        if (isAdNetworkEnabled())
        {
            if (mAd != null)
            {
                // Showing requires Appnext to report the ad loaded; a missing or unloaded ad fails
                // with WARMUP instead of calling showAd.
                if (mAd.isAdLoaded())
                {
                    mAd.showAd();
                }
                else
                {
                    onAdError(placementId != null ? placementId : "unknownPlacementId", MoPubErrorCode.WARMUP.toString());
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.WARMUP);
                }
            }
            else
            {
                onAdError(placementId != null ? placementId : "unknownPlacementId", MoPubErrorCode.WARMUP.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.WARMUP);
            }
        }
        else
        {
            // Unlike the disabled path in loadInterstitial, this call takes no listener.
            onAdNetworkDisabled();
        }
    }
}
