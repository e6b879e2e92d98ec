/*
 * Adapts the Google Mobile Ads rewarded video API to the MoPub rewarded video flow.
 * checkAndInitializeSdk runs the one-time SDK setup and creates the RewardedVideoAd with this
 * object as its listener. loadWithSdkInitialized then requests an ad on the main thread, or
 * reports success at once if one is already loaded. The RewardedVideoAdListener callbacks forward
 * each SDK event to both the Enhance base class and MoPubRewardedVideoManager, keyed by mAdUnitId;
 * isAdLoaded, set by the loaded callback, gates showVideo, and the lifecycle listener passes
 * activity pause and resume to the ad.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventRewardedVideo;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomAdMobRewardedVideo extends EnhanceCustomEventRewardedVideo implements RewardedVideoAdListener
{

    /**
     * Fallback network id returned by getAdNetworkId until a real ad unit id has been read from
     * the server extras.
     */
    private static final String AD_NETWORK_CONSTANT = "admob_id";
    public static String SDK_ID = "admob";
    private static final String ADAPTER_VERSION = "0.1.0";
    private static final String TAG = "MoPubToAdMobRewarded";
    /**
     * Server extras key holding the ad unit id; an empty or absent value fails the load with
     * ADAPTER_CONFIGURATION_ERROR.
     */
    private static final String KEY_EXTRA_AD_UNIT_ID = "adUnitID";

    /**
     * Static, so it spans all adapter instances; created lazily in the constructor.
     */
    private static AtomicBoolean sIsInitialized;
    private RewardedVideoAd mRewardedVideoAd;
    private String mAdUnitId;
    /**
     * True only after onRewardedVideoAdLoaded; reset to false at the start of each load so
     * showVideo will not show an older ad.
     */
    private boolean isAdLoaded;



    public CustomAdMobRewardedVideo()
    {
        // Shared by every instance, so the SDK is set up once.
        if (sIsInitialized == null) sIsInitialized = new AtomicBoolean(false);
    }
    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener()
    {
        // mLifecycleListener is a field initializer, so it exists before any constructor body runs
        // even though it is declared further down.
        return mLifecycleListener;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() { return mAdUnitId != null ? mAdUnitId : AD_NETWORK_CONSTANT; }

    @Override
    protected void onInvalidate()
    {
        if (mRewardedVideoAd != null)
        {
            // Detaching the listener first stops later SDK callbacks from reaching this
            // invalidated adapter.
            mRewardedVideoAd.setRewardedVideoAdListener(null);
            mRewardedVideoAd = null;
        }
    }

    @Override
    protected boolean checkAndInitializeSdk(
            @NonNull Activity launcherActivity,
            @NonNull Map<String, Object> localExtras,
            @NonNull Map<String, String> serverExtras) throws Exception
    {
        if (!isAdNetworkEnabled(localExtras, serverExtras))
        {
            onAdNetworkDisabled();
            return false;
        }

        // getAndSet returns the previous value, so only the first caller in the process sees false
        // and continues; every later call returns false here. The flag stays true even if the ad
        // unit check below then fails.
        if (sIsInitialized.getAndSet(true))
        {
            return false;
        }

        Log.i(TAG, "Adapter version - " + ADAPTER_VERSION);
        // SDK setup happens before the ad unit check, so it runs even when the load is then failed
        // for configuration.
        CustomAdMobShared.initializeSdk(launcherActivity, serverExtras);

        if (TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_AD_UNIT_ID)))
        {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomAdMobRewardedVideo.class, CustomAdMobRewardedVideo.class.getSimpleName(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return false;
        }

        mAdUnitId = serverExtras.get(KEY_EXTRA_AD_UNIT_ID);

        // This adapter becomes the ad's listener, so the callbacks at the end of the class receive
        // its events.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(launcherActivity);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        return true;
    }


    @Override
    protected void loadWithSdkInitialized(
            @NonNull Activity activity,
            @NonNull Map<String, Object> localExtras,
            @NonNull Map<String, String> serverExtras) throws Exception
    {
        if (!isAdNetworkEnabled(localExtras, serverExtras))
        {
            onAdNetworkDisabled();
            return;
        }

        // Cleared before anything else so a failed or pending load never leaves an earlier loaded
        // state visible to hasVideoAvailable.
        isAdLoaded = false;


        if (TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_AD_UNIT_ID)))
        {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomAdMobRewardedVideo.class, CustomAdMobRewardedVideo.class.getSimpleName(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mAdUnitId = serverExtras.get(KEY_EXTRA_AD_UNIT_ID);

        // Covers the case where checkAndInitializeSdk returned early because the SDK was already
        // set up, or the ad was invalidated, so this instance has no ad yet.
        if (mRewardedVideoAd == null)
        {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
        }

        // The SDK calls below run inside a runnable posted to the main looper, so they execute
        // later on the main thread, not in the caller's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // An ad the SDK already holds is reported as ready without a new request;
                // otherwise a request is built and the load result arrives through the listener
                // callbacks.
                if (mRewardedVideoAd.isLoaded())
                {
                    onAdReady(mAdUnitId);
                    MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(CustomAdMobRewardedVideo.class, mAdUnitId);
                }
                else
                {
                    AdRequest.Builder builder = new AdRequest.Builder();

                    builder.setRequestAgent("MoPub");
                    forwardNpaIfSet(builder);
                    AdRequest request = builder.build();

                    onAdLoading(mAdUnitId);
                    mRewardedVideoAd.loadAd(mAdUnitId, request);
                }
            }
        });
    }

    private void forwardNpaIfSet(AdRequest.Builder builder)
    {
        // The bundle is only attached when present and non-empty; it is registered under
        // AdMobAdapter so that adapter receives it as network extras.
        if (GooglePlayServicesMediationSettings.getNpaBundle() != null && !GooglePlayServicesMediationSettings.getNpaBundle().isEmpty())
        {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, GooglePlayServicesMediationSettings.getNpaBundle());
        }
    }

    @Override
    protected boolean hasVideoAvailable()
    {
        // Requires both an ad object and a completed load callback; after onInvalidate the null ad
        // makes this false.
        return mRewardedVideoAd != null && isAdLoaded;
    }

    @Override
    protected void showVideo()
    {
        if (isAdNetworkEnabled())
        {
            if (hasVideoAvailable())
            {
                mRewardedVideoAd.show();
            }
            else
            {
                // This reports MoPubErrorCode.INTERNAL_ERROR.
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(CustomAdMobRewardedVideo.class, mAdUnitId, getMoPubErrorCode(AdRequest.ERROR_CODE_INTERNAL_ERROR));
            }
        }
        else
        {
            onAdNetworkDisabled();
        }
    }

    /**
     * Forwards activity pause and resume to the ad when one exists; with no ad the calls only
     * reach the base listener.
     */
    private LifecycleListener mLifecycleListener = new BaseLifecycleListener()
    {
        @Override
        public void onPause(@NonNull Activity activity)
        {
            super.onPause(activity);

            if (mRewardedVideoAd != null)
            {
                mRewardedVideoAd.pause(activity);
            }
        }

        @Override
        public void onResume(@NonNull Activity activity)
        {
            super.onResume(activity);

            if (mRewardedVideoAd != null)
            {
                mRewardedVideoAd.resume(activity);
            }
        }
    };

    @Override
    public void onRewardedVideoAdLoaded()
    {
        // Set before reporting success so that a show triggered by the success callback finds
        // hasVideoAvailable true.
        isAdLoaded = true;
        onAdReady(mAdUnitId);
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(CustomAdMobRewardedVideo.class, mAdUnitId);
    }

    @Override
    public void onRewardedVideoAdOpened()
    {
    }

    @Override
    public void onRewardedVideoStarted()
    {
        onAdShowing(mAdUnitId);
        MoPubRewardedVideoManager.onRewardedVideoStarted(CustomAdMobRewardedVideo.class, mAdUnitId);
    }


    @Override
    public void onRewardedVideoAdClosed()
    {
        onAdComplete(mAdUnitId);
        MoPubRewardedVideoManager.onRewardedVideoClosed(CustomAdMobRewardedVideo.class, mAdUnitId);
    }

    @Override
    public void onRewarded(RewardItem rewardItem)
    {
        // The reward type and amount from the SDK are passed unchanged to both the base class and
        // MoPub.
        onAdRewarded(mAdUnitId, rewardItem.getType(), rewardItem.getAmount());
        MoPubRewardedVideoManager.onRewardedVideoCompleted(CustomAdMobRewardedVideo.class, mAdUnitId, MoPubReward.success(rewardItem.getType(), rewardItem.getAmount()));
    }


    @Override
    public void onRewardedVideoAdLeftApplication()
    {
        // Leaving the application is the only click signal this adapter reports.
        onAdClicked(mAdUnitId);
        MoPubRewardedVideoManager.onRewardedVideoClicked(CustomAdMobRewardedVideo.class, mAdUnitId);
    }

    // An ad request error occured.
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        onAdUnavailable(mAdUnitId);
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomAdMobRewardedVideo.class, mAdUnitId, getMoPubErrorCode(errorCode));
    }

    /**
     * Maps AdMob request error codes to MoPub codes, e.g. ERROR_CODE_NO_FILL gives NO_FILL and
     * ERROR_CODE_NETWORK_ERROR gives NO_CONNECTION; any code not listed becomes UNSPECIFIED.
     */
    private MoPubErrorCode getMoPubErrorCode(int adMobErrorCode)
    {
        MoPubErrorCode errorCode;
        switch (adMobErrorCode)
        {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorCode = MoPubErrorCode.INTERNAL_ERROR;
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorCode = MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorCode = MoPubErrorCode.NO_CONNECTION;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorCode = MoPubErrorCode.NO_FILL;
                break;
            default:
                errorCode = MoPubErrorCode.UNSPECIFIED;
                break;
        }
        return errorCode;
    }

    @Override
    protected String getSdkId()
    {
        return SDK_ID;
    }

    /**
     * Carries a Bundle forwarded with each ad request; npaBundle is static, so every instance
     * shares one value and the last constructor or setNpaBundle call wins.
     */
    public static final class GooglePlayServicesMediationSettings implements MediationSettings
    {
        private static Bundle npaBundle;

        public GooglePlayServicesMediationSettings()
        {
        }

        public GooglePlayServicesMediationSettings(Bundle bundle)
        {
            npaBundle = bundle;
        }

        public void setNpaBundle(Bundle npaBundle)
        {
            GooglePlayServicesMediationSettings.npaBundle = npaBundle;
        }

        /**
         * Private, so only the enclosing adapter reads the bundle, in forwardNpaIfSet.
         */
        private static Bundle getNpaBundle()
        {
            return npaBundle;
        }
    }
}
