package com.mobvista.msdk.out;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the MobVista SDK's MVInterstitialHandler: the interstitial of the unit named by the
 * "unit_id" property.
 *
 * A preload with an empty unit id gives onInterstitialLoadFail; any other gives
 * onInterstitialLoadSuccess. A show of a loaded ad gives onInterstitialShowSuccess,
 * onInterstitialAdClick and onInterstitialClosed, in that order, and uses the ad up; a show with
 * nothing loaded gives onInterstitialShowFail. All callbacks come at once, on the calling thread.
 */
public class MVInterstitialHandler {
    private final Object unitId;
    private InterstitialListener listener;
    private boolean loaded;

    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
        unitId = properties.get("unit_id");
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        loaded = unitId != null && !unitId.toString().isEmpty();
        if (loaded) {
            listener.onInterstitialLoadSuccess();
        } else {
            listener.onInterstitialLoadFail("unit_id is empty");
        }
    }

    public void show() {
        if (!loaded) {
            listener.onInterstitialShowFail("no ad is loaded");
            return;
        }
        loaded = false;
        listener.onInterstitialShowSuccess();
        listener.onInterstitialAdClick();
        listener.onInterstitialClosed();
    }
}
