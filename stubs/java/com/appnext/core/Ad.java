package com.appnext.core;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

/**
 * Stand-in for the Appnext SDK's Ad: the base of Appnext ads, with their callbacks.
 *
 * A load with an empty placement id fails with adError("Missing Placement Id"); any other loads
 * and calls adLoaded with the placement id. A show of a loaded ad opens, is clicked and closes, in
 * that order, and uses the ad up; a show with nothing loaded gives adError("Ad Not Ready"). All
 * callbacks come at once, on the calling thread, and every callback must be set before a load.
 */
public abstract class Ad {
    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdOpened onAdOpened;
    private OnAdClicked onAdClicked;
    private OnAdClosed onAdClosed;
    private OnAdError onAdError;
    private boolean loaded;

    protected Ad(String placementId) {
        this.placementId = placementId;
    }

    /** An id that goes with each request; subclasses override it. This stand-in does not use it. */
    public String getTID() {
        return "300";
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        onAdClicked = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void loadAd() {
        loaded = placementId != null && !placementId.isEmpty();
        if (loaded) {
            onAdLoaded.adLoaded(placementId);
        } else {
            onAdError.adError("Missing Placement Id");
        }
    }

    public void showAd() {
        if (!loaded) {
            onAdError.adError("Ad Not Ready");
            return;
        }
        loaded = false;
        onAdOpened.adOpened();
        onAdClicked.adClicked();
        onAdClosed.onAdClosed();
    }
}
