package io.presage.interstitial;

import android.app.Activity;

import io.presage.common.AdConfig;

/**
 * Stand-in for the Ogury (Presage) SDK's PresageInterstitial: an interstitial of the app's default
 * ad unit, or of the one an AdConfig names.
 *
 * A load gives onAdAvailable then onAdLoaded, unless the AdConfig names an empty ad unit, which
 * gives onAdError(ERROR_EMPTY_AD_UNIT). A show of a loaded ad gives onAdDisplayed then onAdClosed
 * (the callback has no click) and uses the ad up; a show with nothing loaded gives
 * onAdError(ERROR_NOT_LOADED). All callbacks come at once, on the calling thread.
 */
public class PresageInterstitial {
    private static final int ERROR_EMPTY_AD_UNIT = 1;
    private static final int ERROR_NOT_LOADED = 2;

    private final AdConfig adConfig;
    private PresageInterstitialCallback callback;
    private boolean loaded;

    public PresageInterstitial(Activity activity) {
        this(activity, null);
    }

    public PresageInterstitial(Activity activity, AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        loaded = adConfig == null
                || (adConfig.getAdUnitId() != null && !adConfig.getAdUnitId().isEmpty());
        if (loaded) {
            callback.onAdAvailable();
            callback.onAdLoaded();
        } else {
            callback.onAdError(ERROR_EMPTY_AD_UNIT);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            callback.onAdError(ERROR_NOT_LOADED);
            return;
        }
        loaded = false;
        callback.onAdDisplayed();
        callback.onAdClosed();
    }
}
