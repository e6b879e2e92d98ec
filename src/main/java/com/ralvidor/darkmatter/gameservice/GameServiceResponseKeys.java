package com.ralvidor.darkmatter.gameservice;

/**
 * USER_ID and USER_CONNECTED_USER share their values with GameServiceRequestKeys.
 */
public class GameServiceResponseKeys {
    /*
    The expected keys in the response data.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_TOKEN = "user_token";
    public static final String USER_CONNECTED_USER = "connected_user_id";
}
