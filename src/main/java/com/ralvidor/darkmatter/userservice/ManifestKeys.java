package com.ralvidor.darkmatter.userservice;

/**
 * Config names match the userService node keys named in UserServiceError messages.
 */
public enum ManifestKeys
{
    /**
     * Manifest key to get bank data from.
     */
    bankConfig,

    /**
     * Manifest key to get storage data from.
     */
    storageConfig,

    /**
     * Manifest key to get get data from.
     */
    fetchConfig,

    /**
     * Analytic key for user id.
     */
    userId,

    /**
     * Type of action.
     */
    type
}
