package com.mobvista.msdk.out;

/**
 * Stand-in for the MobVista SDK's InterstitialListener: what an interstitial reports while it
 * loads and shows.
 */
public interface InterstitialListener {
    void onInterstitialShowSuccess();

    void onInterstitialShowFail(String errorMsg);

    void onInterstitialLoadSuccess();

    void onInterstitialLoadFail(String errorMsg);

    void onInterstitialClosed();

    void onInterstitialAdClick();
}
