package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's OnAdClicked callback: the user clicked the ad.
 */
public interface OnAdClicked {
    void adClicked();
}
