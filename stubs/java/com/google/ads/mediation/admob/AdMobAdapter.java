package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMobAdapter: the key under which AdMob's own network
 * extras go into an ad request.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
