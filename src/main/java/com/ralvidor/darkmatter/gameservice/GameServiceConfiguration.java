package com.ralvidor.darkmatter.gameservice;

import android.net.Uri;

import com.ralvidor.darkmatter.NativeUtilities;

/**
 * Think of it like an API key docked to your Game Server.
 */
public class GameServiceConfiguration {
    public String                                  url           = "";
    public String                                  gameId        = "";
    public String 								   skuid		 = "";
    public String                                  key           = "";
    public String                                  secret        = "";
    public String[]                                retries       = null;

    /**
     * Transient, so it is not serialized; getBaseUrl rebuilds it from url on demand, including
     * after deserialization.
     */
    private transient Uri                          baseUrl       = null;

    private void setBaseUrl(String url) {
        if (!NativeUtilities.isNullOrEmpty(url)) {
            baseUrl = Uri.parse(url);
        }
    }

    /**
     * Parses url on the first call and caches the result. Returns null while url is null or empty,
     * and later changes to url are not seen once parsed.
     */
    public Uri getBaseUrl() {
        if (baseUrl == null) {
            setBaseUrl(url);
        }
        return baseUrl;
    }

    /**
     * Initializes the GameServiceConfiguration object by passing in all values.
     *
     * @param gameId The clientId of the server, a reference label.
     * @param url The url of the game server.
     * @param secret A secret token used for signing the requests.
     * @param key A key used to hash the requests.
     * @param retries The retry settings for failed requests.
     */
    public GameServiceConfiguration(String gameId, String skuid, String url, String secret, String key,
                                    String[] retries) {
        this.gameId = gameId;
        this.skuid  = skuid;
        this.url    = url;
        setBaseUrl(this.url);
        this.secret = secret;
        this.key = key;
        this.retries = retries;
    }

    public GameServiceConfiguration() {
        this.retries = null;
    }

    /**
     * Compares the configs for any major changes. A major change is a change that makes the client a different user
     * or a different client than the other configs. This is needed to assess if we must wipe the user/install information when
     * we switch to a new installation.
     * @param compare - The Configs to compare against
     * @return - if there was a major change between the configs.
     */
    public boolean isMajorConfigurationChange(GameServiceConfiguration compare) {
        // Result is true when any of skuid, url, secret or key differs; gameId and retries are not
        // compared. A null compare gives false. This side's fields must be non-null or equals
        // throws.
        boolean match = false;

        if (compare != null) {
            match = !this.skuid.equals(compare.skuid) ||
                    !this.url.equals(compare.url) ||
                    !this.secret.equals(compare.secret) ||
                    !this.key.equals(compare.key);

        }
        return match;
    }

    /**
     * gameId and retries are not required for a configuration to count as valid.
     */
    public boolean isValid() {
        return !NativeUtilities.isNullOrEmpty(this.skuid) &&
                !NativeUtilities.isNullOrEmpty(this.url) &&
                !NativeUtilities.isNullOrEmpty(this.secret) &&
                !NativeUtilities.isNullOrEmpty(this.key);
    }
}
