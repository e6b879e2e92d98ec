package com.mobvista.msdk.out;

/**
 * Stand-in for the MobVista SDK's RewardVideoListener: what a rewarded video reports while it
 * loads and shows.
 */
public interface RewardVideoListener {
    void onAdShow();

    void onShowFail(String errorMsg);

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String errorMsg);

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onVideoAdClicked(String unitId);
}
