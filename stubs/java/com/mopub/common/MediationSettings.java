package com.mopub.common;

/**
 * Stand-in for the MoPub SDK's MediationSettings: the marker type of per-network settings objects.
 */
public interface MediationSettings {
}
