package com.mopub.mobileads.enhance.core;

import com.fgl.enhance.Log;

import java.util.Map;

/**
 * Part of the stand-in for the Enhance SDK's MoPub adapter bases: what both bases share, the
 * enabled check and the printing of the reports an adapter gives Enhance.
 */
final class AdNetworkReports {
    /**
     * A local extra set to false (Boolean or String) disables the network for that load; without
     * it the network is enabled.
     */
    static final String ENABLED_KEY = "enhanceAdNetworkEnabled";

    private AdNetworkReports() {
    }

    static boolean isEnabled(Map<String, Object> localExtras) {
        return localExtras == null || !"false".equals(String.valueOf(localExtras.get(ENABLED_KEY)));
    }

    static void report(String sdkId, String event, String... values) {
        StringBuilder line = new StringBuilder(sdkId).append(' ').append(event);
        for (String value : values) {
            line.append(' ').append(value);
        }
        Log.d("Enhance", line.toString());
    }
}
