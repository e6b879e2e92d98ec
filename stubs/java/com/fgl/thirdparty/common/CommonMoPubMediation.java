package com.fgl.thirdparty.common;

/**
 * Stand-in for the Enhance SDK's CommonMoPubMediation: the state its MoPub adapters share. This
 * stand-in never learns an advertising id, so it hands out an empty one.
 */
public final class CommonMoPubMediation {
    private static final CommonMoPubMediation instance = new CommonMoPubMediation();

    private CommonMoPubMediation() {
    }

    public static CommonMoPubMediation getInstance() {
        return instance;
    }

    public String getAdverstisingId() {
        return "";
    }
}
