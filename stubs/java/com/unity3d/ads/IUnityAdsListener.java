package com.unity3d.ads;

/**
 * Stand-in for the Unity Ads SDK's IUnityAdsListener: what the SDK reports, per placement, to the
 * listener it was initialized with.
 */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
