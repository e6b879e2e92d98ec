/*
 * HTTP header names for game-service requests. The mcs- group carries install, key, nonce,
 * timestamp, signature, new-install and build values, while the X- group describes the app and the
 * device.
 */
package com.ralvidor.darkmatter.gameservice;

public class GameServiceHeaderKeys {
    /*
    The headers used when performing GameService requests.
     */
    public static final String INSTALL_ID      = "mcs-install-id";
    public static final String KEY             = "mcs-key";
    public static final String NONCE           = "mcs-nonce";
    public static final String TIMESTAMP       = "mcs-timestamp";
    public static final String SIGNATURE       = "mcs-signature";
    public static final String NEW_INSTALL     = "mcs-install-new";
    public static final String BUILD_ID = "mcs-build-id";

    /**
     * App and device description headers, kept apart from the mcs- identification and signature
     * headers above.
     */
    public static final String APP_NAME                    = "X-App-Name";
    public static final String APP_VERSION                 = "X-App-Version";
    public static final String APP_BUILD_VERSION           = "X-App-Build-Version";
    public static final String DEVICE_PLATFORM             = "X-Device-Platform";
    public static final String DEVICE_OS                   = "X-Device-OS";
    public static final String DEVICE_MODEL                = "X-Device-Model";
}
