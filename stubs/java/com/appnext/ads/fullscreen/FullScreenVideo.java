package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;

/**
 * Stand-in for the Appnext SDK's FullScreenVideo: a full-screen video ad for one placement. The
 * config is accepted and not used.
 */
public class FullScreenVideo extends Ad {
    public FullScreenVideo(Context context, String placementId) {
        super(placementId);
    }

    public FullScreenVideo(Context context, String placementId, FullscreenConfig config) {
        super(placementId);
    }
}
