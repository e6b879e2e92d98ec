package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/**
 * Stand-in for the MoPub SDK's CustomEventRewardedVideo: the base of a rewarded video adapter that
 * MoPub loads by class name. MoPubRewardedVideoManager drives it.
 */
public abstract class CustomEventRewardedVideo {
    protected abstract LifecycleListener getLifecycleListener();

    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();

    /** Returns true when this call set the network's SDK up. */
    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity,
            Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity,
            Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();
}
