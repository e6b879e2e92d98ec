package com.cloudtech.ads.core;

import com.cloudtech.ads.callback.CTAdEventListener;

/**
 * Stand-in for the CloudTech SDK's CTNative: an interstitial ad view, with the listener it was
 * loaded for.
 */
public class CTNative {
    final CTAdEventListener listener;
    boolean loaded;

    CTNative(CTAdEventListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
