package com.ralvidor.darkmatter.userservice;

/**
 * Each code is 3000 plus its ordinal, e.g. MANIFEST_ERROR is 3000 and INVALID_USER_ID is 3012.
 * Inserting or reordering constants shifts every later code, so new constants go at the end.
 * name() doubles as the key into UserServiceError._usErrors.
 */
public enum UserServiceErrorCode
{
    /**
     * Please See static dictionary for description.
     */
    MANIFEST_ERROR,

    /**
     * Please See static dictionary for description.
     */
    INITIALIZE_DATA_MODEL,

    /**
     * Please See static dictionary for description.
     */
    INITIALIZE_DATA_MODEL_BANK,

    /**
     * Please See static dictionary for description.
     */
    INITIALIZE_DATA_MODEL_STORAGE,

    /**
     * Please See static dictionary for description.
     */
    INITIALIZE_DATA_MODEL_FETCH,

    /**
     * Please See static dictionary for description.
     */
    INITIALIZE_NEW_USER_FAILED,

    /**
     * Please See static dictionary for description.
     */
    INITIALIZE_NEW_USER_FAILED_NO_USERID,

    /**
     * Please See static dictionary for description.
     */
    SAVE_USER_PROFILE_FAILED,

    /**
     * Please See static dictionary for description.
     */
    UNSUPPORTED_TYPE,

    /**
     * Please See static dictionary for description.
     */
    INVALID_FETCH_ID,

    /**
     * Please See static dictionary for description.
     */
    FETCH_QUEUE_INVALID,

    /**
     * Please See static dictionary for description.
     */
    FETCH_ID_NOT_IN_MANIFEST,

    /**
     *  The user id was null or empty.
     */
    INVALID_USER_ID,

    /**
     *  The add function was called from an invalid user.
     */
    ADD_INVALID_USER,

    /**
     * Returned when we tried to load a user that has already been loaded.
     */
    ADD_USER_ALREADY_EXISTS,

    /**
     * The maximum number of concurrent user fetch operations.
     */
    MAX_USER_FETCH_COUNT,

    /**
     * The requested user profile was not found in userservice Server.
     */
    USER_PROFILE_NOT_FOUND,

    /**
     * Inventory type not supported.
     */
    INVALID_TYPE_ID,

    /**
     * A server error occurred while loading the user.
     */
    PROFILE_LOAD_SERVER_ERROR,

    /**
     * A result was returned but the result was malformed.
     */
    PROFILE_LOAD_INVALID_SERVER_RESPONSE,

    /**
     * A server error occurred while saving the user.
     */
    PROFILE_SAVE_SERVER_ERROR,

    /**
     * A result was returned but the result was malformed.
     */
    PROFILE_SAVE_INVALID_SERVER_RESPONSE;


    /**
     * The min value that the error can be.
     */
    public static final int USER_SERVICE_ERROR_RANGE = 3000;

    /**
     * error codes start at 3000.
     */
    private int code = USER_SERVICE_ERROR_RANGE + ordinal();

    /**
     * Gets the error code for this specific error within its error range.
     * @return The error code for this error.
     */
    public int getCode()
    {
        // Fixed per constant when the enum is initialised.
        return this.code;
    }
}
