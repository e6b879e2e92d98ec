package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's OnAdLoaded callback: loaded, with the id of the loaded ad.
 */
public interface OnAdLoaded {
    void adLoaded(String bannerId);
}
