package com.youappi.sdk.ads;

/**
 * Stand-in for the YouAppi SDK's YAInterstitialVideoAd: the interstitial video of one ad unit. It
 * loads and shows as YAInterstitialAd does, and its play events are onVideoStart then onVideoEnd
 * (never a skip).
 */
public class YAInterstitialVideoAd extends YAInterstitialAd {
    public interface InterstitialVideoAdListener extends InterstitialAdListener {
        void onVideoStart(String adUnitId);

        void onVideoEnd(String adUnitId);

        void onVideoSkipped(String adUnitId, int position);
    }

    private InterstitialVideoAdListener videoListener;

    public YAInterstitialVideoAd(String adUnitId) {
        super(adUnitId);
    }

    public void setInterstitialVideoAdListener(InterstitialVideoAdListener listener) {
        videoListener = listener;
        setInterstitialAdListener(listener);
    }

    @Override
    protected void play() {
        videoListener.onVideoStart(adUnitId);
        videoListener.onVideoEnd(adUnitId);
    }
}
