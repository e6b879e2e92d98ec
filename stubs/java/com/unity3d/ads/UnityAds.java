package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

/**
 * Stand-in for the Unity Ads SDK's UnityAds: SDK start with the game id, and ads per placement.
 *
 * Unity Ads has no load call: once initialized, every placement with a non-empty id counts as
 * ready (cached), and this stand-in sends no onUnityAdsReady. initialize with an empty game id
 * gives onUnityAdsError(INVALID_ARGUMENT) and leaves the SDK uninitialized. A show of a ready
 * placement gives onUnityAdsStart, onUnityAdsClick (to an extended listener) and
 * onUnityAdsFinish(COMPLETED), in that order; a show before initialization gives
 * onUnityAdsError(NOT_INITIALIZED), and of a placement not ready, onUnityAdsError(SHOW_ERROR).
 * All callbacks go to the listener given to initialize, at once, on the calling thread.
 */
public final class UnityAds {
    public enum UnityAdsError {
        NOT_INITIALIZED,
        INVALID_ARGUMENT,
        SHOW_ERROR
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum PlacementState {
        READY,
        NOT_AVAILABLE
    }

    private static IUnityAdsListener listener;
    private static boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.listener = listener;
        initialized = gameId != null && !gameId.isEmpty();
        if (!initialized) {
            listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "game id is empty");
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static void show(Activity activity, String placementId) {
        if (!initialized) {
            if (listener != null) {
                listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED,
                        "Unity Ads is not initialized");
            }
            return;
        }
        if (!isReady(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR,
                    "Placement " + placementId + " is not ready");
            return;
        }
        listener.onUnityAdsStart(placementId);
        if (listener instanceof IUnityAdsExtendedListener) {
            ((IUnityAdsExtendedListener) listener).onUnityAdsClick(placementId);
        }
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
