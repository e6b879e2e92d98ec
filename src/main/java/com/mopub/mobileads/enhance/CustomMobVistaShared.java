package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.Map;

/**
 * MobVista SDK setup shared by the MobVista adapters. The SDK is set up once, from the first
 * server extras that carry both "appId" and "appKey"; until then isConfigured() is false and the
 * adapters fail their loads.
 */
final class CustomMobVistaShared {
    static final String PARAM_APP_ID = "appId";
    static final String PARAM_APP_KEY = "appKey";
    private static final String TAG = "MobVista";

    private static boolean sConfigured;

    private CustomMobVistaShared() {
    }

    static void initializeSdk(Activity activity, Map<String, String> serverExtras) {
        if (sConfigured) {
            return;
        }
        String appId = serverExtras.get(PARAM_APP_ID);
        String appKey = serverExtras.get(PARAM_APP_KEY);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.w(TAG, "MobVista needs \"" + PARAM_APP_ID + "\" and \"" + PARAM_APP_KEY
                    + "\" in the server extras.");
            return;
        }
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        sdk.init(sdk.getMVConfigurationMap(appId, appKey), activity.getApplicationContext());
        sConfigured = true;
    }

    static boolean isConfigured() {
        return sConfigured;
    }
}
