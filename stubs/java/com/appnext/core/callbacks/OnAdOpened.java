package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's OnAdOpened callback: the ad opened on screen.
 */
public interface OnAdOpened {
    void adOpened();
}
