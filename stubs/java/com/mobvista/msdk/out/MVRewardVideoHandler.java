package com.mobvista.msdk.out;

import android.app.Activity;

/**
 * Stand-in for the MobVista SDK's MVRewardVideoHandler: the rewarded video of one unit.
 *
 * A load with an empty unit id gives onVideoLoadFail; any other gives onVideoLoadSuccess. A show
 * of a loaded video with a reward id gives onAdShow, onVideoAdClicked and onAdClose (a complete
 * view, reward named after the reward id, amount 1), in that order, and uses the video up; a show
 * with nothing loaded or with an empty reward id gives onShowFail. All callbacks come at once, on
 * the calling thread.
 */
public class MVRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private boolean loaded;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = unitId != null && !unitId.isEmpty();
        if (loaded) {
            listener.onVideoLoadSuccess(unitId);
        } else {
            listener.onVideoLoadFail("unit id is empty");
        }
    }

    /** The user id is accepted and not used. */
    public void show(String rewardId, String userId) {
        if (!loaded) {
            listener.onShowFail("no video is loaded");
            return;
        }
        if (rewardId == null || rewardId.isEmpty()) {
            listener.onShowFail("reward id is empty");
            return;
        }
        loaded = false;
        listener.onAdShow();
        listener.onVideoAdClicked(unitId);
        listener.onAdClose(true, rewardId, 1f);
    }
}
