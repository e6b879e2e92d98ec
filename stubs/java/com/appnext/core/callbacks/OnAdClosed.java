package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's OnAdClosed callback: the ad closed.
 */
public interface OnAdClosed {
    void onAdClosed();
}
