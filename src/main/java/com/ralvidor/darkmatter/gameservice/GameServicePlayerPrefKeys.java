package com.ralvidor.darkmatter.gameservice;

/**
 * Player pref keys. The login: entries hold session and install data; the last one holds failed
 * initialization attempts.
 */
public class GameServicePlayerPrefKeys {
    /*
    The keys used to store data in the player prefs.
     */
    public static final String USER_TOKEN = "login:user_token";
    public static final String NONCE = "login:nonce";
    public static final String INSTALL_ID = "login:install_id";
    public static final String FACEBOOK_TOKEN = "login:facebook_token";
    public static final String FAILED_INIT_ATTEMPTS_PREFS_KEY = "GameService:failed_init_attempts";
}
