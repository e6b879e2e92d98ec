package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import java.util.Map;

/**
 * AdMob SDK setup shared by the AdMob adapters. The server extras may carry the AdMob application
 * id under "appID"; without it the SDK is left to take the id from the app's manifest.
 */
final class CustomAdMobShared {
    static final String KEY_EXTRA_APPLICATION_ID = "appID";
    private static final String TAG = "MoPubToAdMob";

    private CustomAdMobShared() {
    }

    static void initializeSdk(Activity activity, Map<String, String> serverExtras) {
        String applicationId = serverExtras.get(KEY_EXTRA_APPLICATION_ID);
        if (TextUtils.isEmpty(applicationId)) {
            Log.w(TAG, "No AdMob application id in the server extras; using the manifest's.");
            return;
        }
        MobileAds.initialize(activity, applicationId);
    }
}
