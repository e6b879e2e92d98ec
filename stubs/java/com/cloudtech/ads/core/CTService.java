package com.cloudtech.ads.core;

import android.content.Context;

import com.cloudtech.ads.callback.CTAdEventListener;

/**
 * Stand-in for the CloudTech SDK's CTService: SDK start and the interstitial.
 *
 * A preload with an empty slot id gives onAdviewGotAdFail; any other slot id gives
 * onAdviewGotAdSucceed with a loaded ad. A show of a loaded ad gives onAdviewClicked then
 * onAdviewClosed and uses the ad up. The listener has no show failure callback, so a show of an
 * ad not loaded reports nothing. All callbacks come at once, on the calling thread.
 */
public final class CTService {
    private CTService() {
    }

    public static void init(Context context, String slotId) {
    }

    /** The two flags are accepted and not used. */
    public static void preloadInterstitial(String slotId, boolean firstFlag, boolean secondFlag,
            Context context, CTAdEventListener listener) {
        CTNative ad = new CTNative(listener);
        ad.loaded = slotId != null && !slotId.isEmpty();
        if (ad.loaded) {
            listener.onAdviewGotAdSucceed(ad);
        } else {
            listener.onAdviewGotAdFail(ad);
        }
    }

    public static void showInterstitial(CTNative ad) {
        if (ad == null || !ad.loaded) {
            return;
        }
        ad.loaded = false;
        ad.listener.onAdviewClicked(ad);
        ad.listener.onAdviewClosed(ad);
    }
}
