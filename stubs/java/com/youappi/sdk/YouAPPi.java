package com.youappi.sdk;

import android.content.Context;

import com.youappi.sdk.ads.YAInterstitialAd;
import com.youappi.sdk.ads.YAInterstitialVideoAd;

/**
 * Stand-in for the YouAppi SDK's YouAPPi: SDK start with the app's access token, and the ads of
 * an ad unit. This stand-in only prints the start; its ads do not depend on it.
 */
public final class YouAPPi {
    private static final YouAPPi instance = new YouAPPi();

    private YouAPPi() {
    }

    public static void init(Context context, String accessToken) {
        System.out.println("[YouAppi] initialized with access token " + accessToken);
    }

    public static YouAPPi getInstance() {
        return instance;
    }

    public YAInterstitialAd interstitialAd(String adUnitId) {
        return new YAInterstitialAd(adUnitId);
    }

    public YAInterstitialVideoAd interstitialVideoAd(String adUnitId) {
        return new YAInterstitialVideoAd(adUnitId);
    }
}
