package com.ralvidor.darkmatter.userservice;

/**
 * Changing this string orphans tokens already stored under the old key.
 */
public class UserServicePlayerPrefKeys
{
    /**
     * The prefs key for the user token.
     */
    public static final String USER_TOKEN = "Ralvidor.Libraries.UserToken";
}
