/*
 * Manifest key names for the gameService node and the sendAnalytics flag.
 */
package com.ralvidor.darkmatter.gameservice;

public class GameServiceManifestKeys {
    /*
    The gameService manifest keys.
     */
    public static final String GAMESERVICE = "gameService";
    public static final String SEND_ANALYTICS = "sendAnalytics";
}
