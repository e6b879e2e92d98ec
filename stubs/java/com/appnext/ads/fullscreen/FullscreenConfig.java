package com.appnext.ads.fullscreen;

import com.appnext.core.Configuration;

/**
 * Stand-in for the Appnext SDK's FullscreenConfig: full-screen video settings, here whether the
 * video is muted and whether a close button shows. This stand-in keeps them and does not use them.
 */
public class FullscreenConfig extends Configuration {
    private boolean mute;
    private boolean showClose;

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }
}
