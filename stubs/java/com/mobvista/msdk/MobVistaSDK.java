package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MobVista SDK's MobVistaSDK: SDK start with the app's id and key. This stand-in
 * only prints the start; its ads do not depend on it.
 */
public final class MobVistaSDK {
    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> configuration = new HashMap<>();
        configuration.put("appId", appId);
        configuration.put("appKey", appKey);
        return configuration;
    }

    public void init(Map<String, String> configuration, Context context) {
        System.out.println("[MobVista] initialized with app id " + configuration.get("appId"));
    }
}
