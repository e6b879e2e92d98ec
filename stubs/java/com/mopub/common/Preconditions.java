package com.mopub.common;

/**
 * Stand-in for the MoPub SDK's Preconditions: argument checks that throw on a bad value.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("Object can not be null.");
        }
        return reference;
    }
}
