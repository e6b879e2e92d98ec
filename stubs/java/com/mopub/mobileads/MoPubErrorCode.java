package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's MoPubErrorCode: the reasons a custom event gives MoPub for a failed
 * load or show.
 */
public enum MoPubErrorCode {
    NO_FILL,
    WARMUP,
    NO_CONNECTION,
    UNSPECIFIED,
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_TIMEOUT,
    NETWORK_NO_FILL,
    NETWORK_INVALID_STATE,
    INTERNAL_ERROR,
    VIDEO_PLAYBACK_ERROR,
    EXPIRED
}
