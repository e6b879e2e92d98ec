package io.presage.common;

/**
 * Stand-in for the Ogury (Presage) SDK's AdConfig: the ad unit an ad loads.
 */
public class AdConfig {
    private final String adUnitId;

    public AdConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
