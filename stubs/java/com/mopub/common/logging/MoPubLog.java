package com.mopub.common.logging;

/**
 * Stand-in for the MoPub SDK's MoPubLog: prints each message.
 */
public final class MoPubLog {
    private MoPubLog() {
    }

    public static void d(String message) {
        System.out.println("[MoPub] " + message);
    }
}
