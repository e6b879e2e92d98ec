package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MoPub SDK's MoPubRewardedVideoManager: keeps one custom event rewarded video per
 * class name, drives its load and show, and takes the reports of custom events. Each report is
 * printed and recorded in order.
 */
public final class MoPubRewardedVideoManager {
    private static final Map<String, CustomEventRewardedVideo> customEvents = new HashMap<>();
    private static final List<String> events = new ArrayList<>();

    private MoPubRewardedVideoManager() {
    }

    /**
     * Builds the custom event on its first load, then lets it set its SDK up and load, as MoPub
     * does: the load follows whatever checkAndInitializeSdk returns, and an exception from either
     * step is only logged.
     */
    public static void loadVideo(Activity activity, String className,
            Map<String, Object> localExtras, Map<String, String> serverExtras) {
        CustomEventRewardedVideo customEvent = customEvents.get(className);
        if (customEvent == null) {
            try {
                customEvent = Class.forName(className).asSubclass(CustomEventRewardedVideo.class)
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No custom event rewarded video " + className, e);
            }
            customEvents.put(className, customEvent);
        }
        try {
            customEvent.checkAndInitializeSdk(activity, localExtras, serverExtras);
            customEvent.loadWithSdkInitialized(activity, localExtras, serverExtras);
        } catch (Exception e) {
            MoPubLog.d("Loading " + className + " failed: " + e);
        }
    }

    public static boolean hasVideo(String className) {
        CustomEventRewardedVideo customEvent = customEvents.get(className);
        return customEvent != null && customEvent.hasVideoAvailable();
    }

    public static void showVideo(String className) {
        CustomEventRewardedVideo customEvent = customEvents.get(className);
        if (customEvent != null) {
            customEvent.showVideo();
        }
    }

    /** Invalidates the custom event and drops it, so the next load builds a new one. */
    public static void invalidate(String className) {
        CustomEventRewardedVideo customEvent = customEvents.remove(className);
        if (customEvent != null) {
            customEvent.onInvalidate();
        }
    }

    /**
     * The reports received so far, oldest first, such as
     * "onRewardedVideoLoadSuccess CustomAdMobRewardedVideo adUnit1".
     */
    public static List<String> getEvents() {
        return events;
    }

    private static void record(String event, Class<? extends CustomEventRewardedVideo> customEventClass,
            String thirdPartyId, Object detail) {
        String line = event + " " + customEventClass.getSimpleName() + " " + thirdPartyId
                + (detail != null ? " " + detail : "");
        events.add(line);
        System.out.println("[MoPub] " + line);
    }

    public static void onRewardedVideoLoadSuccess(
            Class<? extends CustomEventRewardedVideo> customEventClass, String thirdPartyId) {
        record("onRewardedVideoLoadSuccess", customEventClass, thirdPartyId, null);
    }

    public static void onRewardedVideoLoadFailure(
            Class<? extends CustomEventRewardedVideo> customEventClass, String thirdPartyId,
            MoPubErrorCode errorCode) {
        record("onRewardedVideoLoadFailure", customEventClass, thirdPartyId, errorCode);
    }

    public static void onRewardedVideoStarted(
            Class<? extends CustomEventRewardedVideo> customEventClass, String thirdPartyId) {
        record("onRewardedVideoStarted", customEventClass, thirdPartyId, null);
    }

    public static void onRewardedVideoPlaybackError(
            Class<? extends CustomEventRewardedVideo> customEventClass, String thirdPartyId,
            MoPubErrorCode errorCode) {
        record("onRewardedVideoPlaybackError", customEventClass, thirdPartyId, errorCode);
    }

    public static void onRewardedVideoClicked(
            Class<? extends CustomEventRewardedVideo> customEventClass, String thirdPartyId) {
        record("onRewardedVideoClicked", customEventClass, thirdPartyId, null);
    }

    public static void onRewardedVideoClosed(
            Class<? extends CustomEventRewardedVideo> customEventClass, String thirdPartyId) {
        record("onRewardedVideoClosed", customEventClass, thirdPartyId, null);
    }

    public static void onRewardedVideoCompleted(
            Class<? extends CustomEventRewardedVideo> customEventClass, String thirdPartyId,
            MoPubReward reward) {
        record("onRewardedVideoCompleted", customEventClass, thirdPartyId, reward);
    }
}
