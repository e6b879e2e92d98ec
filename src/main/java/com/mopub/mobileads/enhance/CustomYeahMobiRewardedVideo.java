/*
 * Adapts the CTService rewarded-video SDK to MoPub's rewarded-video flow. checkAndInitializeSdk
 * reads the slot id from server extras and initializes CTService. loadWithSdkInitialized preloads
 * a rewarded video and reports success or failure to MoPubRewardedVideoManager. showVideo plays
 * the CTVideo kept from the last successful load. A close is reported by the SDK's videoClosed
 * callback, or by the lifecycle listener on the next activity resume while awaitingAdClose is
 * still set, so onResume stays silent once videoClosed has run.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.cloudtech.ads.callback.VideoAdLoadListener;
import com.cloudtech.ads.core.CTError;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.core.CTVideo;
import com.cloudtech.videoads.core.CTServiceVideo;
import com.cloudtech.videoads.core.VideoAdListener;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.enhance.core.EnhanceCustomEventRewardedVideo;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import java.util.Map;

public class CustomYeahMobiRewardedVideo extends EnhanceCustomEventRewardedVideo {
    public static final String SLOT_ID_KEY = "slotId";
    public static String SDK_ID = "yeahmobi";
    private static final String AD_NETWORK_CONSTANT = "YeahMobi_id";
    /**
     * Static, so every instance shares one slot id, and the latest load or init overwrites the id
     * that callbacks of other instances report.
     */
    private static String slotId;
    private final LifecycleListener lifecycleListener = new YeahMobiLifecycleListener();
    /**
     * Assigned only in onVideoAdLoaded, so it stays null until a load succeeds and still holds the
     * previous video after a later load fails.
     */
    private CTVideo video;
    /**
     * True from the moment a video is shown until a close is reported, either by videoClosed or by
     * the onResume fallback.
     */
    private boolean awaitingAdClose;

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return AD_NETWORK_CONSTANT;
    }

    @Override
    protected void onInvalidate() {
        logDebug("onInvalidate");
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // The enabled check comes first, so a disabled network returns false without touching the
        // extras or initializing the SDK.
        if(!isAdNetworkEnabled(localExtras, serverExtras)) {
            onAdNetworkDisabled();
            return false;
        }
        // Only the key's presence is checked here, so an empty slot id still reaches
        // CTService.init; emptiness is caught later by the TextUtils.isEmpty check in
        // loadWithSdkInitialized.
        if (extrasAreValid(serverExtras)) {
            slotId = serverExtras.get(SLOT_ID_KEY);
            CTService.init(launcherActivity, slotId);
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        if (!isAdNetworkEnabled(localExtras, serverExtras)) {
            onAdNetworkDisabled();
            return;
        }
        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty value both
        // fail as ADAPTER_CONFIGURATION_ERROR before any SDK call.
        if (TextUtils.isEmpty(serverExtras.get(SLOT_ID_KEY))) {
            onAdError(AD_NETWORK_CONSTANT, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomYeahMobiRewardedVideo.class, AD_NETWORK_CONSTANT, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        } else {
            slotId = serverExtras.get(SLOT_ID_KEY);
            onAdLoading(slotId);
            CTServiceVideo.preloadRewardedVideo(activity, slotId, new VideoAdLoadListener() {
                @Override
                public void onVideoAdLoaded(CTVideo ctVideo) {
                    logDebug("[Rewarded] onVideoAdLoaded");
                    video = ctVideo;
                    // Each callback first notifies the base class's tracking method and then
                    // MoPubRewardedVideoManager, and the shown code keeps that order throughout.
                    onAdReady(slotId);
                    MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(CustomYeahMobiRewardedVideo.class, AD_NETWORK_CONSTANT);
                }

                @Override
                public void onVideoAdLoadFailed(CTError ctError) {
                    logDebug("[Rewarded] onVideoAdLoadFailed [ctError: " + ctError + "]");
                    onAdUnavailable(slotId);
                    // Every SDK load error is reported as NETWORK_NO_FILL, and ctError only
                    // appears in the log.
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(CustomYeahMobiRewardedVideo.class, AD_NETWORK_CONSTANT, MoPubErrorCode.NETWORK_NO_FILL);
                }
            });
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Depends on video from the last successful load; before any load it passes null to the
        // SDK.
        return CTServiceVideo.isRewardedVideoAvailable(video);
    }

    @Override
    protected void showVideo() {
        if (!isAdNetworkEnabled()) {
            onAdNetworkDisabled();
            return;
        }

        if (hasVideoAvailable()) {
            onAdShowing(slotId);
            MoPubRewardedVideoManager.onRewardedVideoStarted(CustomYeahMobiRewardedVideo.class, AD_NETWORK_CONSTANT);
            // Set before the SDK call, so the resume fallback can report a close even if
            // videoClosed never arrives.
            awaitingAdClose = true;
            CTServiceVideo.showRewardedVideo(video, new VideoAdListener() {
                @Override
                public void videoPlayBegin() {
                    logDebug("[Rewarded] videoPlayBegin");
                }

                @Override
                public void videoPlayFinished() {
                    logDebug("[Rewarded] videoPlayFinished");
                }

                @Override
                public void videoPlayError(Exception e) {
                    // awaitingAdClose is not cleared on a playback error, so the next onResume
                    // still reports a close.
                    onAdError(slotId, MoPubErrorCode.INTERNAL_ERROR.toString());
                    MoPubRewardedVideoManager.onRewardedVideoPlaybackError(CustomYeahMobiRewardedVideo.class, AD_NETWORK_CONSTANT, MoPubErrorCode.INTERNAL_ERROR);
                }

                @Override
                public void videoClosed() {
                    logDebug("[Rewarded] videoClosed");
                    awaitingAdClose = false;
                    onAdComplete(slotId);
                    MoPubRewardedVideoManager.onRewardedVideoClosed(CustomYeahMobiRewardedVideo.class, AD_NETWORK_CONSTANT);
                }

                @Override
                public void onRewardedVideoAdRewarded(String rewardName, String rewardAmount) {
                    logDebug("[Rewarded] onRewardedVideoAdRewarded [rewardName: " + rewardName + ", rewardAmount: " + rewardAmount + "]");
                    onAdRewarded(slotId, rewardName, rewardAmount);
                    // For example, "10" parses to 10, while "1.5" or a null amount makes parseInt
                    // throw NumberFormatException, so -123 is kept.
                    int amount = -123;
                    try {
                        amount = Integer.parseInt(rewardAmount);
                    } catch (NumberFormatException e) {
                        // Not a whole number: -123 stays, MoPub's value for no reward amount.
                    }
                    MoPubRewardedVideoManager.onRewardedVideoCompleted(CustomYeahMobiRewardedVideo.class, AD_NETWORK_CONSTANT, MoPubReward.success(rewardName, amount));
                }
            });
        } else {
            // When no video is available, no start is reported and the failure reaches MoPub as
            // VIDEO_PLAYBACK_ERROR.
            onAdError(slotId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR.toString());
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(CustomYeahMobiRewardedVideo.class, AD_NETWORK_CONSTANT, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    /**
     * Null-safe, and it checks only that the key exists, not its value.
     */
    private static boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras != null && serverExtras.containsKey(SLOT_ID_KEY);
    }

    /**
     * Inner class, so it reads and clears the enclosing adapter's awaitingAdClose and reports with
     * the shared static slotId.
     */
    private final class YeahMobiLifecycleListener extends BaseLifecycleListener {
        @Override
        public void onCreate(@NonNull Activity activity) {
            super.onCreate(activity);
        }

        @Override
        public void onPause(@NonNull Activity activity) {
            super.onPause(activity);
        }

        @Override
        public void onResume(@NonNull Activity activity) {
            super.onResume(activity);
            Log.d("YeahMobi", "onResume");
            // Fallback close: returning to the activity while a shown video is still awaiting its
            // close callback is treated as the video having been closed.
            if (awaitingAdClose) {
                awaitingAdClose = false;
                onAdComplete(slotId);
                MoPubRewardedVideoManager.onRewardedVideoClosed(CustomYeahMobiRewardedVideo.class, AD_NETWORK_CONSTANT);
            }
        }

        @Override
        public void onBackPressed(@NonNull Activity activity) {
            super.onBackPressed(activity);
        }
    }
}
