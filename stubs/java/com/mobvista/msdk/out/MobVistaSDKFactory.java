package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

/**
 * Stand-in for the MobVista SDK's MobVistaSDKFactory: hands out the one SDK object.
 */
public final class MobVistaSDKFactory {
    private static final MobVistaSDK sdk = new MobVistaSDK();

    private MobVistaSDKFactory() {
    }

    public static MobVistaSDK getMobVistaSDK() {
        return sdk;
    }
}
