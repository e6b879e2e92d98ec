package com.ralvidor.darkmatter.userservice;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterErrorCode;
import com.ralvidor.darkmatter.DarkMatterErrorService;
import com.ralvidor.darkmatter.IDarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.gameservice.GameService;
import com.ralvidor.darkmatter.gameservice.IGameService;
import com.ralvidor.darkmatter.gameservice.IManifest;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.networking.INetworkManager;
import com.ralvidor.darkmatter.networking.NetworkManager;
import com.ralvidor.darkmatter.networking.Response;
import com.ralvidor.darkmatter.userservice.datatypes.UserServiceDataModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Singleton holding user profiles in memory, keyed by user ID. Most promise-returning operations
 * reject with an Uninitialized error until Initialize has resolved. The plain lookups and
 * resetUserToken do not check initialization.
 */
public class UserServiceProfileManager implements IUserServiceProfileManager {

    private static UserServiceProfileManager _instance = null;
    /**
     * Map of user ids to full user userProfiles
     */
    private Map<String, UserServiceProfile> userProfiles = new HashMap<>();
    /**
     * Cap to the number of user profiles that can be loaded per call
     */
    private int _maxUserDataFetchCount = 25;
    /**
     * State of initialization
     */
    private boolean _initialized;
    private DefaultDeferredManager _dm;
    /**
     * Reference to parent Dark Matter instance for accessing local user
     * information data.
     */
    private IDarkMatter _darkMatter = null;
    private IManifest _manifest = null;
    private IUserService _userService = null;
    private UserServiceDataModel _dataModel = null;
    private INetworkManager _networkManager = null;
    private IGameService _gameService = null;

    /**
     * Lazily creates the instance on first call. Later calls return the same object until reset
     * drops it.
     */
    public static UserServiceProfileManager getInstance() {
        if (_instance == null) {
            _instance = new UserServiceProfileManager();
        }
        return _instance;
    }

    private UserServiceProfileManager() {
    }

    /**
     * Clears the profiles and the user token of the current instance, then drops it so the next
     * getInstance builds a fresh, uninitialized manager. An instance must already exist.
     */
    public static void reset() {
        _instance.resetUser();
        _instance = null;
    }

    /*
     * @return the cap to the number of user profiles that can be loaded per call
     */
    @Override
    public int getMaxUserDataFetchCount() {
        return _maxUserDataFetchCount;
    }

    /*
     * @return true if the IUserServiceProfileManager is initialized
     */
    public boolean isInitialized() {
        return _initialized;
    }

    /**
     * @return the {@link DefaultDeferredManager}
     */
    public DefaultDeferredManager getDeferredManager() {
        // Created once and reused, so every when() call goes through the same manager.
        if (_dm == null) {
            _dm = new DefaultDeferredManager();
        }
        return _dm;
    }

    @Override
    public Promise<Response, Exception, Void> Initialize() {
        // Convenience overload that passes in each dependency's singleton.
        return Initialize(manifest.getInstance(), DarkMatter.getInstance(),
                UserService.getInstance(), UserServiceDataModel.getInstance(),
                NetworkManager.getInstance(),
                GameService.getInstance());
    }

    /**
     * @param manifest
     * @param darkMatter
     * @param userService
     * @param networkManager
     * @param gameService
     * @return Promise {@link Response}
     */
    @Override
    public Promise<Response, Exception, Void> Initialize(IManifest manifest,
                                                         IDarkMatter darkMatter,
                                                         IUserService userService, UserServiceDataModel dataModel,
                                                         INetworkManager networkManager,
                                                         IGameService gameService) {
        Promise<Response, Exception, Void> initUserPromise;

        // All six dependencies are required. Any null rejects at once and leaves earlier state,
        // including _initialized, as it was.
        if (manifest == null || darkMatter == null || userService == null ||
                dataModel == null || networkManager == null || gameService == null) {
            initUserPromise = new DeferredObject().reject(
                    DarkMatterErrorService.getInstance().errorWithEvent(
                            DarkMatterErrorCode.DependenciesNull.toString(), "_usinite"));
        } else {
            // The dependencies and the cleared profile map take effect immediately, even if the
            // data model initialization below later fails.
            _manifest = manifest;
            _darkMatter = darkMatter;
            _dataModel = dataModel;
            _userService = userService;
            _networkManager = networkManager;
            _gameService = gameService;

            // Create an empty Map
            userProfiles = new HashMap<>();

            // A rejection from the data model passes through then() unchanged, so _initialized
            // stays false. On success the data model's response is dropped and callers receive a
            // new empty Response.
            initUserPromise = _dataModel.initialize(manifest).then(new DonePipe<Response, Response, Exception, Void>() {
                @Override
                public Promise<Response, Exception, Void> pipeDone(Response rsp) {
                    _initialized = true;

                    DeferredObject dobj = new DeferredObject();
                    dobj.resolve(new Response());
                    return dobj;
                }
            });
        }

        return initUserPromise;
    }

    /**
     * Drops every stored profile and blanks the user service token. Initialization state and
     * dependencies are kept.
     */
    private void resetUser() {
        userProfiles = new HashMap<>();
        if (_userService != null) {
            _userService.setUserToken("");
        }
    }

    /**
     * @param userProfile {@link UserServiceProfile}
     * @return
     */
    public Promise<Response, Exception, Void> addUserData(
            UserServiceProfile userProfile) {
        return addUserData(userProfile, false);
    }

    /**
     * Add userServiceProfile to {@link UserServiceProfileManager}
     *
     * @param userProfile           {@link UserServiceProfile} to be added
     * @param replaceExistingRecord overwrite a profile already stored under the same user ID
     * @return Promise {@link Response}
     */
    @Override
    public Promise<Response, Exception, Void> addUserData(
            UserServiceProfile userProfile, boolean replaceExistingRecord) {
        // The store happens synchronously, so the returned promise is already settled. An existing
        // profile under the same ID is kept and the call rejects, unless replaceExistingRecord is
        // true.
        Deferred<Response, Exception, Void> dobj;

        if (!_initialized) {
            dobj = new DeferredObject<>();
            dobj.reject(DarkMatterErrorService.getInstance()
                    .errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(), "_usadde", ""));
        } else if (userProfile == null || NativeUtilities.isNullOrEmpty(userProfile.getUserID())) {
            dobj = new DeferredObject<>();
            dobj.reject(DarkMatterErrorService
                    .getInstance()
                    .errorWithEvent(UserServiceErrorCode.ADD_INVALID_USER.toString(), "_usadde", ""));
        } else if (replaceExistingRecord || !userProfiles.containsKey(userProfile.getUserID())) {
            userProfiles.put(userProfile.getUserID(), userProfile);
            dobj = new DeferredObject<>();
            dobj.resolve(new Response());
        } else {
            dobj = new DeferredObject<>();
            dobj.reject(DarkMatterErrorService
                    .getInstance()
                    .errorWithEvent(UserServiceErrorCode.ADD_USER_ALREADY_EXISTS.toString(), "_usadde",
                            userProfile.getUserID()));
        }

        return dobj;
    }

    /**
     * Get the {@code UserServiceProfile}s associated with the given list of
     * user IDs.
     *
     * @param userIDs List of userIDs (strings) to retrieve
     * @return Map of userIDs to {@link UserServiceProfile}. If there is no match
     * for a particular userID it will be set to null in the map.
     */
    @Override
    public Map<String, UserServiceProfile> getUserMap(
            List<String> userIDs) {
        // Returns null, not an empty map, for a null or empty list. Duplicate IDs collapse into
        // one key, and IDs with no stored profile map to null.
        Map<String, UserServiceProfile> userMap = null;

        if (userIDs != null && userIDs.size() > 0) {
            userMap = new HashMap<>();

            for (String id : userIDs) {
                if (userProfiles.containsKey(id)) {
                    userMap.put(id, userProfiles.get(id));
                } else {
                    userMap.put(id, null);
                }
            }
        }

        return userMap;
    }

    /**
     * Get a list of {@link UserServiceProfile} based on the passed list of user
     * IDs. Optionally, if any of the passed user IDs are not found in
     * memory, they will be loaded/downloaded and added to the user data. The key
     * must be present in the data model's fetch config.
     *
     * @param userIds      List of userIDs to attempt to retrieve
     * @param createIfNone Load user profiles that are not found in memory.
     * @param stopOnFail   Not used
     * @param key          Key of {@code FetchConfig} object to use
     * @return Promise {@link Map} of {@link UserServiceProfile} objects
     */
    @Override
    public Promise<Map<String, UserServiceProfile>, Exception, Void> getUserData(final List<String> userIds,
                                                                                 boolean createIfNone, boolean stopOnFail, final String key) {
        // Checks run in a fixed order and the first failure wins. For example, an uninitialized
        // manager given an empty list reports Uninitialized. The cap is inclusive: with it at 25,
        // 25 IDs pass and 26 reject.
        Deferred<Map<String, UserServiceProfile>, Exception, Void> dobj;

        // verify the profile manager is initialized
        if (!_initialized) {
            dobj = new DeferredObject<>();
            dobj.reject(DarkMatterErrorService.getInstance()
                    .errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(),
                            "_usgete", "", key));
        }
        // verify userIDs are valid
        else if (userIds == null || userIds.size() == 0) {
            dobj = new DeferredObject<>();
            dobj.reject(DarkMatterErrorService
                    .getInstance()
                    .errorWithEvent(UserServiceErrorCode.INVALID_USER_ID.toString(),
                            "_usgete", "", key));
        }
        // verify within cap
        else if (userIds.size() > _maxUserDataFetchCount) {
            dobj = new DeferredObject<>();
            dobj.reject(DarkMatterErrorService
                    .getInstance()
                    .errorWithEvent(UserServiceErrorCode.MAX_USER_FETCH_COUNT.toString(),
                            "_usgete", "", key));
        }
        // verify the key is not null or empty
        else if (NativeUtilities.isNullOrEmpty(key)) {
            dobj = new DeferredObject<>();
            dobj.reject(DarkMatterErrorService
                    .getInstance()
                    .errorWithEvent(UserServiceErrorCode.INVALID_FETCH_ID.toString(),
                            "_usgete", "", ""));
        }
        // verify there is a transaction config that has the key
        else if (!UserServiceDataModel.getInstance().fetchConfig.containsKey(key)) {
            dobj = new DeferredObject<>();
            dobj.reject(DarkMatterErrorService
                    .getInstance()
                    .errorWithEvent(UserServiceErrorCode.FETCH_ID_NOT_IN_MANIFEST.toString(),
                            "_usgete", "", key));
        }
        // all checks pass
        else {
            final DeferredObject<Map<String, UserServiceProfile>, Exception, Void> getUserPromise =
                    new DeferredObject<>();
            dobj = getUserPromise;

            // One single-ID fetch per entry, all started together. stopOnFail is not consulted.
            Promise<UserServiceProfile, Exception, Void>[] promises = new Promise[userIds.size()];
            for (int i = 0; i < promises.length; i++) {
                promises[i] = getUserData(userIds.get(i), createIfNone, key);
            }

            // The first rejection rejects the whole result, while the other fetches keep running
            // and may still store profiles. On success the map is rebuilt from the stored profiles
            // rather than from the individual results.
            getDeferredManager().when(promises).fail(new FailCallback<OneReject>() {
                @Override
                public void onFail(OneReject result) {
                    getUserPromise.reject((Exception) result.getReject());
                }
            }).done(new DoneCallback<MultipleResults>() {
                @Override
                public void onDone(MultipleResults result) {
                    getUserPromise.resolve(getUserMap(userIds));
                }
            });
        }

        return dobj;
    }

    /**
     * Attempt to retrieve a single {@link UserServiceProfile} based on the passed
     * user ID. If the passed ID is not found in memory and createIfNone
     * is true, the profile is loaded and added to the collected user data.
     *
     * @param userID       of the {@link UserServiceProfile} to retrieve
     * @param createIfNone if true when a match is not found locally the profile
     *                     will be downloaded from the backend. Otherwise the promise
     *                     is rejected.
     * @return Promise {@link UserServiceProfile}
     */
    @Override
    public Promise<UserServiceProfile, Exception, Void> getUserData(String userID,
                                                                    boolean createIfNone, String fetchID) {
        Promise<UserServiceProfile, Exception, Void> userProfilePromise;

        if (!_initialized) {
            userProfilePromise = new DeferredObject<UserServiceProfile, Exception, Void>()
                    .reject(DarkMatterErrorService.getInstance()
                    .errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(),
                            "_usgete", userID, fetchID));
        } else if (NativeUtilities.isNullOrEmpty(userID)) {
            userProfilePromise = new DeferredObject<UserServiceProfile, Exception, Void>()
                    .reject(DarkMatterErrorService
                    .getInstance()
                    .errorWithEvent(UserServiceErrorCode.INVALID_USER_ID.toString(),
                            "", fetchID));
        } else if (NativeUtilities.isNullOrEmpty(fetchID)) {
            userProfilePromise = new DeferredObject<UserServiceProfile, Exception, Void>()
                    .reject(DarkMatterErrorService
                    .getInstance()
                    .errorWithEvent(UserServiceErrorCode.INVALID_FETCH_ID.toString(),
                            userID, ""));
        } else {
            final DeferredObject<UserServiceProfile, Exception, Void>
                    getUserPromise = new DeferredObject<>();
            userProfilePromise = getUserPromise;

            // A stored profile is reused. Only when it reports requiresSync is it reloaded, and in
            // that case the profile's own load promise is returned in place of getUserPromise.
            if (userProfiles.containsKey(userID)) {
                if (userProfiles.get(userID).requiresSync()) {
                    userProfilePromise = userProfiles.get(userID).loadUserProfile(fetchID, false);
                } else {
                    getUserPromise.resolve(userProfiles.get(userID));
                }
            } else {
                if (createIfNone) {
                    // The new profile is stored only after its load succeeds, so a failed load
                    // leaves nothing behind. A successful load overwrites any profile stored under
                    // that ID in the meantime.
                    final UserServiceProfile userProfile = new UserServiceProfile(userID, _networkManager, _gameService);
                    userProfile.loadUserProfile(fetchID, false)
                            .fail(new FailCallback<Exception>() {
                                @Override
                                public void onFail(Exception error) {
                                    getUserPromise.reject(error);
                                }
                            }).done(new DoneCallback<UserServiceProfile>() {
                        @Override
                        public void onDone(UserServiceProfile rsp) {
                            userProfiles.put(userProfile.getUserID(), userProfile);
                            getUserPromise.resolve(userProfile);
                        }
                    });
                } else {
                    // Without createIfNone a missing profile is an error, not an empty result.
                    getUserPromise.reject(DarkMatterErrorService
                            .getInstance()
                            .errorWithEvent(UserServiceErrorCode.USER_PROFILE_NOT_FOUND.toString(),
                                    "_usgete", userID, fetchID));
                }
            }
        }

        return userProfilePromise;
    }

    /**
     * @param userID Attempt to retrieve a single {@link UserServiceProfile} based on the passed user ID. If the passed ID is not found into memory,
     *               null will be returned
     * @return {@link UserServiceProfile} on sucess, null on failure or not found.
     */
    @Override
    public UserServiceProfile getUserData(String userID) {
        // Plain lookup: it never loads anything and does not require initialization.
        return !NativeUtilities.isNullOrEmpty(userID) && userProfiles.containsKey(userID) ? userProfiles.get(userID) : null;
    }

    /**
     * Get a {@link Map} of {@link UserServiceProfile} currently being with user ID as the keys
     * @return {@link Map} of {@link UserServiceProfile}
     */
    @Override
    public Promise<Map<String, UserServiceProfile>, Exception, Void> getAllUserData() {
        // Resolves with the live map itself, so changes made through it alter the stored profiles.
        return !_initialized ? new DeferredObject<Map<String, UserServiceProfile>, Exception, Void>()
                .reject(DarkMatterErrorService
                        .getInstance()
                        .errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(),
                                "_usgete", "", "")) :
                new DeferredObject<Map<String, UserServiceProfile>, Exception, Void>().resolve(userProfiles);
    }

    /**
     * Add the given profile to the {@link UserServiceProfileManager}'s collection
     * of user profiles and make it the local user in {@link IDarkMatter}.
     * A null profile resolves without changes.
     *
     * @param localUserProfile Candidate local user to reference is {@link UserServiceProfileManager} and {@link IDarkMatter}
     * @return Promise {@link Response}
     */
    @Override
    public Promise<Response, Exception, Void> setLocalUserData(
            final UserServiceProfile localUserProfile) {
        Deferred<Response, Exception, Void> dobj;

        if (!_initialized) {
            dobj = new DeferredObject<>();
            dobj.reject(DarkMatterErrorService.getInstance()
                    .errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(),
                            "_usgete", "", ""));
        } else {
            final DeferredObject<Response, Exception, Void> localUserPromise = new DeferredObject<>();
            dobj = localUserPromise;

            if (localUserProfile != null) {
                // Switching the local user goes through addUserData without replacement. If a
                // profile with this ID is already stored, the call rejects and the local user ID
                // stays unchanged; the ID changes only after the profile is stored.
                if (!localUserProfile.getUserID().equals(
                        _darkMatter.getUserID())) {
                    addUserData(localUserProfile).fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception error) {
                            localUserPromise.reject(error);
                        }
                    }).done(new DoneCallback<Response>() {
                        @Override
                        public void onDone(Response rsp) {
                            _darkMatter.setUserID(localUserProfile.getUserID());
                            localUserPromise.resolve(new Response());
                        }
                    });
                } else {
                    // already the local user
                    localUserPromise.resolve(new Response());
                }
            } else {
                // A null profile changes nothing and still resolves.
                localUserPromise.resolve(new Response());
            }
        }

        return dobj;
    }

    /**
     * Set the user token to an invalid value.
     */
    @Override
    public void resetUserToken() {
        // Besides blanking the token, this also clears all stored profiles.
        resetUser();
    }

    /**
     * Attempt to retrieve local user data.
     *
     * @return {@link UserServiceProfile} <br>
     * If local user not managed by {@link UserServiceProfileManager}'s profiles return null
     */
    @Override
    public UserServiceProfile getLocalUserData() {
        // Null when no local user ID is set or its profile is not stored. Nothing is loaded.
        return !NativeUtilities.isNullOrEmpty(_darkMatter.getUserID()) &&
                userProfiles.containsKey(_darkMatter.getUserID()) ?
                userProfiles.get(_darkMatter.getUserID()) : null;
    }

    /**
     * Get initial values configuration in the manifest and set the local user
     * profile's data to those initial values. A profile for the local user is
     * created if none is stored.
     *
     * @return Promise {@link Response}
     */
    @Override
    public Promise<Response, Exception, Void> initializeNewLocalUserProfile() {
        Promise<Response, Exception, Void> initUserPromise;

        if (!_initialized) {
            initUserPromise = new DeferredObject<Response, Exception, Void>()
                    .reject(DarkMatterErrorService.getInstance()
                    .errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(),
                            "_usinitusre"));
        } else {
            // Checks run in order: initialization, manifest presence, then a local user ID.
            if (!_manifest.hasManifest()) {
                initUserPromise = new DeferredObject<Response, Exception, Void>()
                        .reject(DarkMatterErrorService
                        .getInstance()
                        .errorWithEvent(UserServiceErrorCode.MANIFEST_ERROR.toString(),
                                "_usinitusre"));
            } else {
                if (NativeUtilities.isNullOrEmpty(_darkMatter.getUserID())) {
                    initUserPromise = new DeferredObject<Response, Exception, Void>()
                            .reject(DarkMatterErrorService
                            .getInstance()
                            .errorWithEvent(UserServiceErrorCode.INITIALIZE_NEW_USER_FAILED_NO_USERID.toString(),
                                    "_usinitusre"));
                } else {
                    // The null check also covers an ID mapped to null. An existing profile is
                    // reused, so its current data is overwritten by the initial values.
                    if (!userProfiles.containsKey(_darkMatter.getUserID()) || userProfiles.get(_darkMatter.getUserID()) == null) {
                        userProfiles.put(_darkMatter.getUserID(), new UserServiceProfile(
                                _darkMatter.getUserID(), _networkManager, _gameService));
                    }

                    initUserPromise = userProfiles.get(_darkMatter.getUserID()).setToInitialValues();
                }
            }
        }

        return initUserPromise;
    }


}
