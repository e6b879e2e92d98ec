/*
 * Lists game-service failures; each constant's numeric code is 1000 plus its declaration position,
 * so reordering or inserting constants changes the codes that are reported.
 */
package com.ralvidor.darkmatter.gameservice;

public enum GameServiceErrorCode {
    MANIFEST_INVALID,
    DEFAULT_CONFIG_INVALID,
    ACTIVECONFIG_INVALID_MANIFEST,
    ACTIVECONFIG_INVALID_DEFAULT,
    URL_INVALID,
    FAILED_TO_IDENTIFY,
    CONFIGURATION_CHANGED_ISSUE,
    INVALID_INSTALLID_SET,
    LOGIN_FACEBOOK_INVALID_TOKEN,
    RESOLVE_CONFLICT_INVALID_PARAMETERS;

    public final static int GAME_SERVICE_ERROR_RANGE = 1000;
    /**
     * Computed per constant: MANIFEST_INVALID gets 1000, and RESOLVE_CONFLICT_INVALID_PARAMETERS
     * gets 1009.
     */
    private int code = GAME_SERVICE_ERROR_RANGE + this.ordinal();

    public int getCode() {
        return this.code;
    }
}
