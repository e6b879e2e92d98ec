package io.presage.interstitial;

/**
 * Stand-in for the Ogury (Presage) SDK's PresageInterstitialCallback: what an interstitial
 * reports while it loads and shows.
 */
public interface PresageInterstitialCallback {
    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdNotLoaded();

    void onAdDisplayed();

    void onAdClosed();

    void onAdError(int code);
}
