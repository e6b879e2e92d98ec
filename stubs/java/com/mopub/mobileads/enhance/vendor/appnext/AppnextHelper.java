/*
 * Only getAppnextPlacementIdExtraKey accepts null extras, giving null; the others read the map
 * directly. A "showClose" key alone makes hasVideoConfigServerExtras true, yet only
 * setFullscreenConfigFromExtras applies it.
 */
package com.mopub.mobileads.enhance.vendor.appnext;

import com.appnext.ads.fullscreen.FullscreenConfig;
import com.appnext.core.Configuration;

import java.util.Map;

/**
 * Stand-in for the Enhance SDK's AppnextHelper: reads the Appnext placement id and ad settings
 * from MoPub server extras. Keys: "placementId"; ad config "categories"; video config "mute";
 * full-screen config "showClose" ("true" or "false").
 */
public final class AppnextHelper {
    private static final String PLACEMENT_ID_KEY = "placementId";
    private static final String CATEGORIES_KEY = "categories";
    private static final String MUTE_KEY = "mute";
    private static final String SHOW_CLOSE_KEY = "showClose";

    private AppnextHelper() {
    }

    public static String getAppnextPlacementIdExtraKey(Map<String, String> serverExtras) {
        return serverExtras != null ? serverExtras.get(PLACEMENT_ID_KEY) : null;
    }

    public static boolean hasAdConfigServerExtras(Map<String, String> serverExtras) {
        return serverExtras.containsKey(CATEGORIES_KEY);
    }

    public static boolean hasVideoConfigServerExtras(Map<String, String> serverExtras) {
        return serverExtras.containsKey(MUTE_KEY) || serverExtras.containsKey(SHOW_CLOSE_KEY);
    }

    public static void setConfigFromExtras(Configuration config, Map<String, String> serverExtras) {
        if (serverExtras.containsKey(CATEGORIES_KEY)) {
            config.setCategories(serverExtras.get(CATEGORIES_KEY));
        }
    }

    public static void setVideoConfigFromExtras(FullscreenConfig config,
            Map<String, String> serverExtras) {
        if (serverExtras.containsKey(MUTE_KEY)) {
            config.setMute(Boolean.parseBoolean(serverExtras.get(MUTE_KEY)));
        }
    }

    public static void setFullscreenConfigFromExtras(FullscreenConfig config,
            Map<String, String> serverExtras) {
        if (serverExtras.containsKey(SHOW_CLOSE_KEY)) {
            config.setShowClose(Boolean.parseBoolean(serverExtras.get(SHOW_CLOSE_KEY)));
        }
    }
}
