package com.cloudtech.ads.callback;

import com.cloudtech.ads.core.CTError;
import com.cloudtech.ads.core.CTVideo;

/**
 * Stand-in for the CloudTech SDK's VideoAdLoadListener: the outcome of a rewarded video load.
 */
public interface VideoAdLoadListener {
    void onVideoAdLoaded(CTVideo ctVideo);

    void onVideoAdLoadFailed(CTError ctError);
}
