package com.cloudtech.videoads.core;

/**
 * Stand-in for the CloudTech SDK's VideoAdListener: what a rewarded video reports while it plays.
 */
public interface VideoAdListener {
    void videoPlayBegin();

    void videoPlayFinished();

    void videoPlayError(Exception e);

    void videoClosed();

    void onRewardedVideoAdRewarded(String rewardName, String rewardAmount);
}
