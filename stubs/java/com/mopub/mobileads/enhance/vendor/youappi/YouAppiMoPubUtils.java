package com.mopub.mobileads.enhance.vendor.youappi;

import android.content.Context;

import com.fgl.enhance.Log;
import com.mopub.mobileads.MoPubErrorCode;
import com.youappi.sdk.YAErrorCode;
import com.youappi.sdk.YouAPPi;

import java.util.Map;

/**
 * Stand-in for the Enhance SDK's YouAppiMoPubUtils: starts the YouAppi SDK with the access token
 * from MoPub server extras ("accessToken") and maps YouAppi error codes to MoPub's.
 */
public final class YouAppiMoPubUtils {
    private static final String ACCESS_TOKEN_KEY = "accessToken";

    private YouAppiMoPubUtils() {
    }

    /** Returns false, without starting the SDK, when the access token is missing or empty. */
    public static boolean initSdk(String tag, Context context, Map<String, String> serverExtras) {
        String accessToken = serverExtras.get(ACCESS_TOKEN_KEY);
        if (accessToken == null || accessToken.isEmpty()) {
            Log.e(tag, "YouAppi access token is missing");
            return false;
        }
        YouAPPi.init(context, accessToken);
        return true;
    }

    public static MoPubErrorCode toMoPubErrorCode(YAErrorCode errorCode) {
        if (errorCode == null) {
            return MoPubErrorCode.UNSPECIFIED;
        }
        switch (errorCode) {
            case INVALID_AD_UNIT_ID:
                return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case AD_NOT_LOADED:
                return MoPubErrorCode.NETWORK_INVALID_STATE;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }
}
