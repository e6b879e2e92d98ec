package com.cloudtech.videoads.core;

import android.content.Context;

import com.cloudtech.ads.callback.VideoAdLoadListener;
import com.cloudtech.ads.core.CTError;
import com.cloudtech.ads.core.CTVideo;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the CloudTech SDK's CTServiceVideo: the rewarded video.
 *
 * A preload with an empty slot id gives onVideoAdLoadFailed(ERR_EMPTY_SLOT_ID); any other slot id
 * gives onVideoAdLoaded with a new video. A video is available from its load until its show. A
 * show of an available video begins, finishes, rewards ("coins", "1") and closes, in that order;
 * a show of anything else (null, or a video already shown) gives videoPlayError. The listener has
 * no click callback. All callbacks come at once, on the calling thread.
 */
public final class CTServiceVideo {
    private static final Set<CTVideo> availableVideos = new HashSet<>();

    private CTServiceVideo() {
    }

    public static void preloadRewardedVideo(Context context, String slotId,
            VideoAdLoadListener listener) {
        if (slotId == null || slotId.isEmpty()) {
            listener.onVideoAdLoadFailed(CTError.ERR_EMPTY_SLOT_ID);
            return;
        }
        CTVideo video = new CTVideo();
        availableVideos.add(video);
        listener.onVideoAdLoaded(video);
    }

    public static boolean isRewardedVideoAvailable(CTVideo video) {
        return availableVideos.contains(video);
    }

    public static void showRewardedVideo(CTVideo video, VideoAdListener listener) {
        if (!availableVideos.remove(video)) {
            listener.videoPlayError(new IllegalStateException("No rewarded video is loaded"));
            return;
        }
        listener.videoPlayBegin();
        listener.videoPlayFinished();
        listener.onRewardedVideoAdRewarded("coins", "1");
        listener.videoClosed();
    }
}
