package com.youappi.sdk.ads;

import com.youappi.sdk.YAErrorCode;

/**
 * Stand-in for the YouAppi SDK's YAInterstitialAd: the interstitial of one ad unit.
 *
 * A load with an empty ad unit id gives onLoadFailure(INVALID_AD_UNIT_ID); any other gives
 * onLoadSuccess. A show of a loaded ad gives onAdStarted, the ad's own play events (none here),
 * onCardShow, onAdClick, onAdLeftApplication, onCardClose and onAdEnded, in that order, and uses
 * the ad up; a show with nothing loaded gives onShowFailure(AD_NOT_LOADED). All callbacks come at
 * once, on the calling thread.
 */
public class YAInterstitialAd {
    public interface InterstitialAdListener {
        void onLoadSuccess(String adUnitId);

        void onLoadFailure(String adUnitId, YAErrorCode errorCode, Exception e);

        void onShowFailure(String adUnitId, YAErrorCode errorCode, Exception e);

        void onAdStarted(String adUnitId);

        void onAdEnded(String adUnitId);

        void onCardShow(String adUnitId);

        void onCardClose(String adUnitId);

        void onAdClick(String adUnitId);

        void onAdLeftApplication(String adUnitId);
    }

    protected final String adUnitId;
    private InterstitialAdListener listener;
    private boolean available;

    public YAInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAvailable() {
        return available;
    }

    public void load() {
        available = adUnitId != null && !adUnitId.isEmpty();
        if (available) {
            listener.onLoadSuccess(adUnitId);
        } else {
            listener.onLoadFailure(adUnitId, YAErrorCode.INVALID_AD_UNIT_ID, null);
        }
    }

    public void show() {
        if (!available) {
            listener.onShowFailure(adUnitId, YAErrorCode.AD_NOT_LOADED, null);
            return;
        }
        available = false;
        listener.onAdStarted(adUnitId);
        play();
        listener.onCardShow(adUnitId);
        listener.onAdClick(adUnitId);
        listener.onAdLeftApplication(adUnitId);
        listener.onCardClose(adUnitId);
        listener.onAdEnded(adUnitId);
    }

    /** The play events between the ad's start and its end card. */
    protected void play() {
    }
}
