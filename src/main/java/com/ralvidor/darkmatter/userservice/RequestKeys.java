package com.ralvidor.darkmatter.userservice;

/**
 * storage_data is spelled the same as ItemType.storage_data and CATEGORY_TYPE_STORAGE.
 */
public enum RequestKeys
{
    /**
     * Request key for sending changes.
     */
    changes,

    /**
     * Request key for storage data.
     */
    storage_data,

    /**
     * Request key for response success.
     */
    success
}
