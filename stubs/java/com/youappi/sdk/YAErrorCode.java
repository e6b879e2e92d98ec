package com.youappi.sdk;

/**
 * Stand-in for the YouAppi SDK's YAErrorCode: why a load or show failed.
 */
public enum YAErrorCode {
    INVALID_AD_UNIT_ID,
    AD_NOT_LOADED
}
