package com.mopub.common;

/**
 * Stand-in for the MoPub SDK's MoPubReward: the outcome of a rewarded video, a label and an amount
 * when it was earned.
 */
public final class MoPubReward {
    private final boolean successful;
    private final String label;
    private final int amount;

    private MoPubReward(boolean successful, String label, int amount) {
        this.successful = successful;
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(true, label, amount);
    }

    public static MoPubReward failure() {
        return new MoPubReward(false, "", 0);
    }

    @Override
    public String toString() {
        return successful ? "success(" + label + ", " + amount + ")" : "failure";
    }
}
