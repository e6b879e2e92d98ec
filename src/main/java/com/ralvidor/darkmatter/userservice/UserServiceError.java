/*
 * Maps each UserServiceErrorCode name to its numeric code and message, so that the shared error
 * service can turn a code name into a full error. UserService.preInitialize registers this map
 * with DarkMatterErrorService. Later, errors are raised by passing the enum's toString() name, as
 * initializeLocalUser does with INVALID_USER_ID.
 */
package com.ralvidor.darkmatter.userservice;

import com.ralvidor.darkmatter.ErrorData;

import java.util.HashMap;
import java.util.Map;

public class UserServiceError
{
    /**
     * Built with double-brace initialization, an anonymous HashMap subclass filled in its instance
     * initializer. Keys are the enum constant names from the default toString(). Each value pairs
     * getCode(), which is 3000 plus the constant's ordinal, with a message. A new constant needs a
     * matching put here, and reordering the constants renumbers every later code. The map is
     * package-visible and mutable, and holds one entry for each of the 22 constants.
     */
    static Map<String, ErrorData> _usErrors = new HashMap<String, ErrorData>()
    {{
        // MANIFEST_ERROR is ordinal 0, so its code is 3000 + 0 = 3000.
        put(UserServiceErrorCode.MANIFEST_ERROR.toString(),
            new ErrorData(UserServiceErrorCode.MANIFEST_ERROR.getCode(),
                          "Manifest library dependency is not yet initialized or the current manifest is null."));
        // The four data model errors take codes 3001 to 3004: one for the whole userService node,
        // then one each for bankConfig, storageConfig and fetchConfig, matching the node named in
        // each message.
        put(UserServiceErrorCode.INITIALIZE_DATA_MODEL.toString(),
            new ErrorData(UserServiceErrorCode.INITIALIZE_DATA_MODEL.getCode(),
                          "Failed to initialize the user service data model, check to make sure the 'userService' node is present in the manifest."));
        put(UserServiceErrorCode.INITIALIZE_DATA_MODEL_BANK.toString(),
            new ErrorData(UserServiceErrorCode.INITIALIZE_DATA_MODEL_BANK.getCode(),
                          "Failed to initialize the user service data model, check to make sure the 'userService.bankConfig node is valid."));
        put(UserServiceErrorCode.INITIALIZE_DATA_MODEL_STORAGE.toString(),
            new ErrorData(UserServiceErrorCode.INITIALIZE_DATA_MODEL_STORAGE.getCode(),
                          "Failed to initialize the user service data model, check to make sure the 'userService.storageConfig node is valid."));
        put(UserServiceErrorCode.INITIALIZE_DATA_MODEL_FETCH.toString(),
            new ErrorData(UserServiceErrorCode.INITIALIZE_DATA_MODEL_FETCH.getCode(),
                          "Failed to initialize the user service data model, check to make sure the 'userService.fetchConfig node is valid."));
        // Codes 3005 and 3006 separate a failed new-user setup from one attempted while no user is
        // logged in.
        put(UserServiceErrorCode.INITIALIZE_NEW_USER_FAILED.toString(),
            new ErrorData(UserServiceErrorCode.INITIALIZE_NEW_USER_FAILED.getCode(),
                          "There was an error attempting to initialize the new user data."));
        put(UserServiceErrorCode.INITIALIZE_NEW_USER_FAILED_NO_USERID.toString(),
            new ErrorData(UserServiceErrorCode.INITIALIZE_NEW_USER_FAILED_NO_USERID.getCode(),
                          "A user must be logged in before there data can be initialized."));
        put(UserServiceErrorCode.SAVE_USER_PROFILE_FAILED.toString(),
            new ErrorData(UserServiceErrorCode.SAVE_USER_PROFILE_FAILED.getCode(),
                          "Unable to save the users profile to the server."));
        put(UserServiceErrorCode.UNSUPPORTED_TYPE.toString(),
            new ErrorData(UserServiceErrorCode.UNSUPPORTED_TYPE.getCode(),
                          "Unable to save the user profile because it contains an unsupported type."));
        put(UserServiceErrorCode.INVALID_FETCH_ID.toString(),
            new ErrorData(UserServiceErrorCode.INVALID_FETCH_ID.getCode(),
                          "The fetch id is null or empty."));
        put(UserServiceErrorCode.FETCH_QUEUE_INVALID.toString(),
            new ErrorData(UserServiceErrorCode.FETCH_QUEUE_INVALID.getCode(),
                          "The fetch queue is null or empty."));
        put(UserServiceErrorCode.FETCH_ID_NOT_IN_MANIFEST.toString(),
            new ErrorData(UserServiceErrorCode.FETCH_ID_NOT_IN_MANIFEST.getCode(),
                          "The fetch id was not found in the manifest."));
        // INVALID_USER_ID is ordinal 12, giving 3012. UserService.initializeLocalUser rejects with
        // this key when DarkMatter reports a null or empty user id.
        put(UserServiceErrorCode.INVALID_USER_ID.toString(),
            new ErrorData(UserServiceErrorCode.INVALID_USER_ID.getCode(),
                          "The user id is null or empty."));
        // The two add errors, 3013 and 3014, split a null profile or user id from an id that is
        // already present.
        put(UserServiceErrorCode.ADD_INVALID_USER.toString(),
            new ErrorData(UserServiceErrorCode.ADD_INVALID_USER.getCode(),
                          "Failed to add user because the profile or userid is null."));
        put(UserServiceErrorCode.ADD_USER_ALREADY_EXISTS.toString(),
            new ErrorData(UserServiceErrorCode.ADD_USER_ALREADY_EXISTS.getCode(),
                          "Failed to add user because a user with the id already exists. Either remove the old user of set the force overwrite flag when adding"));
        put(UserServiceErrorCode.MAX_USER_FETCH_COUNT.toString(),
            new ErrorData(UserServiceErrorCode.MAX_USER_FETCH_COUNT.getCode(),
                          "The maximum number of concurrent user fetch operations."));
        put(UserServiceErrorCode.USER_PROFILE_NOT_FOUND.toString(),
            new ErrorData(UserServiceErrorCode.USER_PROFILE_NOT_FOUND.getCode(),
                          "User profile not found."));
        put(UserServiceErrorCode.INVALID_TYPE_ID.toString(),
            new ErrorData(UserServiceErrorCode.INVALID_TYPE_ID.getCode(),
                          "Invalid inventory type."));
        // The last four codes, 3018 to 3021, pair load and save failures, each split into an error
        // reported by the server and a malformed response received by the client.
        put(UserServiceErrorCode.PROFILE_LOAD_SERVER_ERROR.toString(),
            new ErrorData(UserServiceErrorCode.PROFILE_LOAD_SERVER_ERROR.getCode(),
                          "The server encountered an error while attempting to load a user."));
        put(UserServiceErrorCode.PROFILE_LOAD_INVALID_SERVER_RESPONSE.toString(),
            new ErrorData(UserServiceErrorCode.PROFILE_LOAD_INVALID_SERVER_RESPONSE.getCode(),
                          "The client received an invalid server response while attempting to load a user."));
        put(UserServiceErrorCode.PROFILE_SAVE_SERVER_ERROR.toString(),
            new ErrorData(UserServiceErrorCode.PROFILE_SAVE_SERVER_ERROR.getCode(),
                          "The server encountered an error while attempting to save a user."));
        // PROFILE_SAVE_INVALID_SERVER_RESPONSE is the last constant, ordinal 21, so the highest
        // code in this table is 3021.
        put(UserServiceErrorCode.PROFILE_SAVE_INVALID_SERVER_RESPONSE.toString(),
            new ErrorData(UserServiceErrorCode.PROFILE_SAVE_INVALID_SERVER_RESPONSE.getCode(),
                          "The client received an invalid server response while attempting to save a user."));
    }};
}
