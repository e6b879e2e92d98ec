package com.mopub.mobileads.enhance;

import android.text.TextUtils;

import com.fgl.enhance.Enhance;

import io.presage.Presage;

import java.util.Map;

/**
 * Ogury SDK setup shared by the Ogury adapters. The server extras must carry the API key under
 * "api_key"; the SDK is started once, on the application context Enhance holds.
 */
final class CustomOguryShared {
    static final String API_KEY = "api_key";

    private static boolean sStarted;

    private CustomOguryShared() {
    }

    static boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras != null && !TextUtils.isEmpty(serverExtras.get(API_KEY));
    }

    /** Expects extras that passed extrasAreValid. */
    static void initialize(Map<String, String> serverExtras) {
        if (!sStarted) {
            Presage.getInstance().start(serverExtras.get(API_KEY), Enhance.getApplicationContext());
            sStarted = true;
        }
    }
}
