package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's OnAdError callback: an error, as a message such as "No Ads" or
 * "Ad Not Ready".
 */
public interface OnAdError {
    void adError(String error);
}
