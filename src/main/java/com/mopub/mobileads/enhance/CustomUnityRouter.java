package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Unity Ads reports to the one listener it was initialized with. This router is that listener: it
 * passes each callback on to the adapter registered for the callback's placement, and an error,
 * which names no placement, to every registered adapter. Server extras carry the game id under
 * "gameId" and the placement under "placementId".
 */
final class CustomUnityRouter {
    static final String GAME_ID_KEY = "gameId";
    static final String PLACEMENT_ID_KEY = "placementId";

    private static final Map<String, IUnityAdsExtendedListener> sListeners = new HashMap<>();

    private static final IUnityAdsExtendedListener sRouter = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            IUnityAdsExtendedListener listener = sListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsReady(placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            IUnityAdsExtendedListener listener = sListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsStart(placementId);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            IUnityAdsExtendedListener listener = sListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsFinish(placementId, finishState);
            }
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            IUnityAdsExtendedListener listener = sListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsClick(placementId);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId,
                UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            IUnityAdsExtendedListener listener = sListeners.get(placementId);
            if (listener != null) {
                listener.onUnityAdsPlacementStateChanged(placementId, oldState, newState);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // A copy, so a listener may register or leave while the error is passed on.
            for (IUnityAdsExtendedListener listener : new ArrayList<>(sListeners.values())) {
                listener.onUnityAdsError(error, message);
            }
        }
    };

    private CustomUnityRouter() {
    }

    /** The placement in the server extras, or the fallback when they give none. */
    static String placementIdForServerExtras(Map<String, String> serverExtras, String fallback) {
        String placementId = serverExtras != null ? serverExtras.get(PLACEMENT_ID_KEY) : null;
        return TextUtils.isEmpty(placementId) ? fallback : placementId;
    }

    /** A later listener for the same placement replaces the earlier one. */
    static void addListener(String placementId, IUnityAdsExtendedListener listener) {
        sListeners.put(placementId, listener);
    }

    static void removeListener(String placementId) {
        sListeners.remove(placementId);
    }

    /** Throws UnityAdsException (INVALID_ARGUMENT) when the server extras carry no game id. */
    static void initUnityAds(Map<String, String> serverExtras, Activity activity) {
        String gameId = serverExtras != null ? serverExtras.get(GAME_ID_KEY) : null;
        if (TextUtils.isEmpty(gameId)) {
            throw new UnityAdsException(UnityAds.UnityAdsError.INVALID_ARGUMENT,
                    "No \"" + GAME_ID_KEY + "\" in the server extras.");
        }
        UnityAds.initialize(activity, gameId, sRouter);
    }

    static final class UnityAdsException extends RuntimeException {
        private final UnityAds.UnityAdsError errorCode;

        UnityAdsException(UnityAds.UnityAdsError errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        UnityAds.UnityAdsError getErrorCode() {
            return errorCode;
        }
    }

    static final class UnityAdsUtils {
        private UnityAdsUtils() {
        }

        static MoPubErrorCode getMoPubErrorCode(UnityAds.UnityAdsError error) {
            switch (error) {
                case NOT_INITIALIZED:
                    return MoPubErrorCode.NETWORK_INVALID_STATE;
                case INVALID_ARGUMENT:
                    return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
                case SHOW_ERROR:
                    return MoPubErrorCode.VIDEO_PLAYBACK_ERROR;
                default:
                    return MoPubErrorCode.UNSPECIFIED;
            }
        }
    }
}
