package com.cloudtech.ads.core;

/**
 * Stand-in for the CloudTech SDK's CTError: why a load failed.
 */
public enum CTError {
    ERR_EMPTY_SLOT_ID
}
