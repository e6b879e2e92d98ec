package com.ralvidor.darkmatter.userservice;

/**
 * Distinct from the prefs key under which UserService stores the token.
 */
public class UserServiceHeaderKeys
{
    /**
     * Key into the headers for user token.
     */
    public static final String USER_TOKEN = "user_token";
}
