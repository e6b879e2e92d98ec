/*
 * Body field names for game-service requests: the Facebook token, the user and connected-user ids,
 * the Facebook and guest profiles in an account conflict, and the force-overwrite flag.
 */
package com.ralvidor.darkmatter.gameservice;

public class GameServiceRequestKeys {
    /*
    The body keys expected in various requests' body.
     */
    public static final String FACEBOOK_TOKEN = "token";
    public static final String USER_ID = "user_id";
    public static final String USER_CONNECTED_USER = "connected_user_id";
    public static final String CONFLICT_ACCOUNT_FACEBOOK = "profile_connected_user";
    public static final String CONFLICT_ACCOUNT_GUEST = "profile_guest";
    public static final String FACEBOOK_FORCEOVERWRITE = "force_overwrite";
}
