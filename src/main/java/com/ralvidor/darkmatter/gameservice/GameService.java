/*
 * Manages a game backend session. It validates a default configuration and swaps in configurations
 * read from a manifest. It gets an install ID, nonce and user token through an identify request,
 * and signs outgoing requests with an HMAC-SHA256 of a timestamped payload. One shared instance
 * holds the collaborators given to initialize, and most operations reject with an Uninitialized
 * error until initialize sets the initialized flag. Install ID, nonce, Facebook token and the
 * failed-init counter are kept in PlayerPrefs and read back by loadCredentials. Login, logout and
 * initialization are chains of jdeferred promises; each chain turns failures into a
 * DarkMatterError that rejects the caller's promise.
 */
package com.ralvidor.darkmatter.gameservice;

import android.util.Log;

import com.android.volley.Request;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterError;
import com.ralvidor.darkmatter.DarkMatterErrorCode;
import com.ralvidor.darkmatter.DarkMatterErrorService;
import com.ralvidor.darkmatter.IDarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.darkmatter.networking.INetworkManager;
import com.ralvidor.darkmatter.networking.NetworkManager;
import com.ralvidor.darkmatter.networking.Response;
import com.ralvidor.darkmatter.userservice.IUserService;
import com.ralvidor.darkmatter.userservice.IUserServiceProfileManager;
import com.ralvidor.darkmatter.userservice.UserService;
import com.ralvidor.darkmatter.userservice.UserServiceProfile;
import com.ralvidor.darkmatter.userservice.UserServiceProfileManager;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Shared service reached through getInstance; every network step builds a GameServiceRequest that
 * calls back into generateHeadersForRequest and getRequestBodyWithAuthValues on this object.
 */
public class GameService implements IGameService {

    public static final String TAG = "GameService";
    private static final String defaultConfigKey = "default";
    /**
     * Read by updateConfigurationsFromManifest: once failedInitAttempts reaches 1 and the manifest
     * expiry has elapsed, the manifest's configuration is no longer applied.
     */
    private static final int MAX_FAILED_FETCH_REQUESTS = 1;

    public boolean isInitialized() {
        return _initialized;
    }
    /**
     * Set to true in initialize before the configuration chain runs, because identify rejects
     * while it is false; set back to false when that chain fails.
     */
    private boolean _initialized;

    /**
     * US-ASCII charset assigned in initialize's success branch; it encodes both the HMAC key and
     * every signed payload, so it is null until that branch runs.
     */
    private Charset ENCODER;

    /**
     * HMAC-SHA256 key built from the active configuration's secret; rebuilt only when a manifest
     * configuration counts as a major change.
     */
    private SecretKeySpec SECRET;

    /**
     * Private so that instances come only from getInstance.
     */
    private GameService() {

    }

    @Override
    public int getFailedInitAttempts() {
        return failedInitAttempts;
    }

    /**
     * Creates the instance lazily on the first call; after reset, the next call builds a fresh
     * object with every field back at its default.
     */
    public static GameService getInstance() {
        if (_instance == null) _instance = new GameService();
        return _instance;
    }

    /**
     * Drops only the in-memory instance; values stored in PlayerPrefs stay and are read back by
     * loadCredentials on the new instance.
     */
    public static void reset() {
        _instance = null;
    }

    public String getInstallId() {
        return _installId;
    }

    /**
     * Retrieves the current Nonce.
     *
     * @return the current Nonce
     */
    public String getNonce() {
        return nonce;
    }

    /**
     * Sets the install ID in Player Preferences, which can be retrieved later when GameService is re-initialized.
     * This will only set the install ID if no install ID is currently held;
     * otherwise, the request is ignored and the current install ID is kept.
     *
     * @param value - The install ID to be set.
     */
    public void setInstallId (String value)
    {
        // Once an install ID is held, calls are ignored: if loadCredentials restored "abc",
        // setInstallId("xyz") keeps "abc" and writes nothing. identify assigns the field directly
        // and skips this guard.
        if(!NativeUtilities.isNullOrEmpty(this._installId)){
            return;
        }
        else{
            this._installId = value;
            PlayerPrefs.SetString(SAVE_KEY_INSTALL_ID,this._installId);
        }
    }

    /*
     Sets the Nonce in player preferences, which can be retrieved later when GameService is re-initialized.

    @param value - The Nonce to be set.*/
    public void setNonce (String value)
    {
        // A non-empty nonce makes this throw a DarkMatterError carrying the DEFAULT_CONFIG_INVALID
        // code; a value is accepted only when the nonce is null or empty, as after
        // invalidateSession or invalidateInstall. identify writes the field directly instead.
        if (!NativeUtilities.isNullOrEmpty(nonce)) {
            throw new DarkMatterError(GameServiceErrorCode.DEFAULT_CONFIG_INVALID.getCode());
        } else {
            nonce = value;
            PlayerPrefs.SetString(SAVE_KEY_NONCE, nonce);
        }
    }

    /**
     * In-memory copy of the Facebook token; an empty string means no token is held.
     */
    private String _facebookToken = "";

    @Override
    public String getFacebookToken()
    {
        // Falls back to PlayerPrefs only when the in-memory copy is empty, and caches what it
        // reads there.
        if (NativeUtilities.isNullOrEmpty(_facebookToken)) {
            //if not in default variable try player prefs
            if (PlayerPrefs.HasKey(SAVE_KEY_FACEBOOK_TOKEN)){
                _facebookToken = PlayerPrefs.GetString(SAVE_KEY_FACEBOOK_TOKEN);
            }
        }
        return _facebookToken;
    }

    @Override
    public void setFacebookToken(String value)
    {
        // Writes both the field and PlayerPrefs. An empty value is stored as it is, not deleted;
        // loadCredentials and invalidateInstall clear the token this way.
        _facebookToken = value;
        PlayerPrefs.SetString(SAVE_KEY_FACEBOOK_TOKEN, _facebookToken);
    }

    @Override
    public GameServiceLoginStatus getLoginStatus() {
        return _loginStatus;
    }

    //region Initialization
    /*
     Registers the GameService errors and loads the stored credentials.
     */
    public void preInitialize() {
        // Errors are registered before anything can raise them. Credentials are loaded so the
        // getters return stored values even before initialize runs.
        DarkMatterErrorService.getInstance().registerErrors(GameServiceError._gsErrors);
        loadCredentials();
    }

    /**
     * Convenience overload that passes each collaborator's shared instance to the full initialize.
     */
    public Promise<Response, Exception, Void> initialize(GameServiceConfiguration defaultConfig) {
        return this.initialize(manifest.getInstance(), DarkMatter.getInstance(), UserService.getInstance(), UserServiceProfileManager.getInstance(), Usertypes.getInstance(), NetworkManager.getInstance(), defaultConfig);
    }

    /**
     * Initialize the GameService with the default or custom configuration.
     *
     * @param manifest      - The manifest to be used.
     * @param darkMatter    - The Dark Matter instance to be used.
     * @param userService   - The User Service instance to be used.
     * @param usertypes     - The Usertypes instance to be used.
     * @param networkManager- The Network Manager instance to be used.
     * @param defaultConfig - The initial configuration to be used.
     * @return Promise containing details on the success/failure of the initialization request
     */
    public Promise<Response, Exception, Void> initialize(IManifest manifest, IDarkMatter darkMatter, IUserService userService, IUserServiceProfileManager profileManager, IUsertypes usertypes, INetworkManager networkManager, final GameServiceConfiguration defaultConfig) {
        // Checks the default configuration first (the error is tagged with the "default" key),
        // then the dependencies (tagged with getActiveConfigKey, which is null on a first run).
        // Only then is the asynchronous chain built; the promise returned here is either already
        // rejected or is initPromise.
        Promise<Response, Exception, Void> promise;
        if (defaultConfig == null || !defaultConfig.isValid()) {
            DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(GameServiceErrorCode.DEFAULT_CONFIG_INVALID.toString(), EVENT_GAME_SERVICE_INIT, String.valueOf(failedInitAttempts), GameService.defaultConfigKey);
            promise = new DeferredObject<Response, Exception, Void>().reject(error);
        } else if (manifest == null || darkMatter == null || userService == null || profileManager == null || usertypes == null || networkManager == null) {
            DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(DarkMatterErrorCode.DependenciesNull.toString(), EVENT_GAME_SERVICE_INIT, String.valueOf(failedInitAttempts), getActiveConfigKey());
            promise = new DeferredObject<Response, Exception, Void>().reject(error);
        } else {
            _darkMatter = darkMatter;
            _manifest = manifest;
            _userService = userService;
            _profileManager = profileManager;
            _usertypes = usertypes;
            _networkManager = networkManager;
            // Restores the persisted failure count before any manifest check, so the expiry rule
            // in updateConfigurationsFromManifest applies across app launches.
            if (PlayerPrefs.HasKey(SAVE_KEY_FAILED_INIT_ATTEMPTS)) {
                failedInitAttempts = PlayerPrefs.GetInt(SAVE_KEY_FAILED_INIT_ATTEMPTS);
            }
            // The manifest is initialized with this service as a collaborator before
            // updateConfigurationsFromManifest asks it for values.
            _manifest.initialize(_darkMatter, _usertypes, _networkManager, this);
            // initPromise is settled only in the third pipe or in the fail callback; the chain's
            // own promise is not handed to the caller.
            final DeferredObject<Response, Exception, Void> initPromise = new DeferredObject<>();
            promise = initPromise;
            // A fresh configuration service starts with the default as its active configuration; a
            // valid manifest configuration later replaces the whole service.
            _configService = new GameServiceConfigurationService();
            _configService.addConfiguration(defaultConfigKey, defaultConfig);
            _configService.setActiveConfiguration(defaultConfigKey);
            ENCODER = Charset.forName("US-ASCII");
            // The key bytes are the ASCII encoding of the configured secret, and the same encoder
            // is used later for payloads.
            SECRET = new SecretKeySpec(ENCODER.encode(defaultConfig.secret).array(),"HmacSHA256");
            _loginStatus = GameServiceLoginStatus.Uninitialized;

            // Loading again makes the stored install ID and nonce available to the request headers
            // of the identify call that follows.
            loadCredentials();
            _initialized = true;
            // Pass one applies any cached manifest configuration; its Boolean result is ignored,
            // and initializeConfiguration (identify, manifest check, reapply) always runs next.
            updateConfigurationsFromManifest().then(new DonePipe<Boolean, Boolean, Exception, Void>() {
                @Override
                public Promise<Boolean, Exception, Void> pipeDone(Boolean loadedConfig) {
                    return initializeConfiguration();
                }
            }).then(new DonePipe<Boolean, Boolean, Exception, Void>() {
                @Override
                public Promise<Boolean, Exception, Void> pipeDone(Boolean newConfig) {
                    // A second identify round runs only when the first reported a major
                    // configuration change, so the new secret and endpoints are used for identify.
                    if(newConfig){
                        return initializeConfiguration();
                    }
                    return new DeferredObject<Boolean, Exception, Void>().resolve(false);
                }
            }).then(new DonePipe<Boolean, Response, Exception, Void>() {
                @Override
                public Promise<Response, Exception, Void> pipeDone(Boolean didChangeAgain) {
                    // A change after the second round as well, for example a secret that changes
                    // again, is treated as failure and rejects with CONFIGURATION_CHANGED_ISSUE.
                    if (didChangeAgain) {
                        _initialized = false;
                        // updateFailedInitAttempts writes only PlayerPrefs; the in-memory
                        // failedInitAttempts keeps its value until the next initialize reads it,
                        // so the error below reports the count from before this increment.
                        updateFailedInitAttempts(failedInitAttempts + 1);
                        DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(GameServiceErrorCode.CONFIGURATION_CHANGED_ISSUE.toString(), EVENT_GAME_SERVICE_INIT, String.valueOf(failedInitAttempts), getActiveConfigKey());
                        initPromise.reject(error);
                    } else {
                        // Success stores zero, so the manifest expiry rule stops blocking on later
                        // launches.
                        updateFailedInitAttempts(0);
                        // The status becomes Facebook only when install ID, nonce and Facebook
                        // token are all non-empty; otherwise it is Guest.
                        _loginStatus = hasLoginCredentials() ? GameServiceLoginStatus.Facebook : GameServiceLoginStatus.Guest;
                        initPromise.resolve(new Response());
                    }
                    return initPromise;
                }
            }).fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception error) {
                    // Any rejection along the chain clears the initialized flag, stores the
                    // failure count plus one, and converts the error to a DarkMatterError for the
                    // caller.
                    _initialized = false;
                    updateFailedInitAttempts(failedInitAttempts + 1);
                    DarkMatterError dmError = DarkMatterErrorService.getInstance().error(error);
                    initPromise.reject(dmError);
                }
            }).done(new DoneCallback<Response>() {
                @Override
                public void onDone(Response result) {

                }
            });
        }
        return promise;
    }

    /**
     * Runs identify, then the manifest update check, then reapplies the manifest configuration,
     * and resolves with whether a major change happened. It needs _initialized to be true, since
     * identify rejects otherwise.
     */
    private Promise<Boolean, Exception, Void> initializeConfiguration() {
        return identify().then(new DonePipe<Response, Response, Exception, Void>() {
            @Override
            public Promise<Response, Exception, Void> pipeDone(Response rspIdf) {
                return _manifest.checkForUpdate();
            }
        }).then(new DonePipe<Response, Boolean, Exception, Void>() {
            @Override
            public Promise<Boolean, Exception, Void> pipeDone(Response rspMan) {
                return updateConfigurationsFromManifest();
            }
        });
    }
    /**
     * Resolves true only when a valid manifest configuration is a major change from the current
     * one. It resolves false when there is no manifest, when the expiry rule blocks, or when the
     * gameService entry cannot be read. It rejects when that entry's active configuration is
     * invalid.
     */
    private Promise<Boolean, Exception, Void> updateConfigurationsFromManifest(){
        Promise<Boolean, Exception, Void> promise=null;

        if(this._manifest == null || !this._manifest.hasManifest()){
            promise = new DeferredObject<Boolean, Exception, Void>().resolve(false);
        }
        else if(this._manifest.hasManifestExpiryElapsed() && failedInitAttempts >= (MAX_FAILED_FETCH_REQUESTS)) {
            promise = new DeferredObject<Boolean, Exception, Void>().resolve(false);
        }
        else
        {
            // The analytics flag is taken from gameService/sendAnalytics (default false) before
            // the configuration itself is validated.
            _darkMatter.setSendAnalytics(_manifest.getValue(boolean.class, false, "gameService", "sendAnalytics"));
            GameServiceConfigurationService updatedService = _manifest.getValue(GameServiceConfigurationService.class, null, MF_GAME_SERVICE);
            // A missing or unreadable gameService entry is logged and resolves false rather than
            // rejecting, so initialization continues on the current configuration.
            if(updatedService == null){
                DarkMatterError error = DarkMatterErrorService.getInstance().error(GameServiceErrorCode.MANIFEST_INVALID.toString());
                DarkMatter.Log(Log.ERROR, TAG, GameServiceErrorCode.MANIFEST_INVALID.toString(), error);

                promise = new DeferredObject<Boolean, Exception, Void>().resolve(false);
            }
            else {
                GameServiceConfiguration manifestConfig = updatedService.getActiveConfiguration();
                if (manifestConfig == null || !manifestConfig.isValid()) {
                    DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(GameServiceErrorCode.MANIFEST_INVALID.toString(), EVENT_GAME_SERVICE_CONFIGURATION_ERROR);
                    promise = new DeferredObject<Boolean, Exception, Void>().reject(error);
                }
                else {
                    // At this point manifestConfig is non-null and valid, so the outcome depends
                    // only on whether a current configuration exists and on
                    // isMajorConfigurationChange.
                    GameServiceConfiguration currentConfig = null;
                    //try to load the current config (if we have it)
                    if (_configService != null) currentConfig = _configService.getActiveConfiguration();
                    boolean hasChanged = false;
                    if (currentConfig != null || manifestConfig != null) {
                        if (currentConfig == null && manifestConfig != null && manifestConfig.isValid()) {
                            hasChanged = true;
                        } else if (manifestConfig != null && manifestConfig.isValid()) {
                            hasChanged = currentConfig.isMajorConfigurationChange(manifestConfig);
                        }
                    }

                    // Only a major change rebuilds the key; any other difference keeps the
                    // previous secret even though the service is replaced below.
                    if (hasChanged) {
                        //Recalculate the secret and update the config
                        SECRET = new SecretKeySpec(ENCODER.encode(manifestConfig.secret).array(), "HmacSHA256");
                    }
                    // Replaced whenever a valid configuration was found, so from now on endpoint
                    // paths and the mcs-key header come from the manifest.
                    _configService = updatedService;
                    promise = new DeferredObject<Boolean, Exception, Void>().resolve(hasChanged);
                }
            }
        }
        return promise;
    }
    //endregion

    //region Login Actions
    /*
     Logs in a guest user.

     @return - Promise with Response or Exception
     */
    @Override
    public Promise<Response, Exception, Void> loginGuest() {
        // Makes no network call. It resolves with an empty Response when initialized, because the
        // guest session itself comes from identify during initialization.
        Promise<Response, Exception, Void> promise;
        if (!this.isInitialized()) {
            DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(), EVENT_GAME_SERVICE_LOGIN, LOGIN_PARAM_GUEST);
            promise = new DeferredObject<Response, Exception, Void>().reject(error);
        } else {
            promise = new DeferredObject<Response, Exception, Void>().resolve(new Response());
        }
        return promise;
    }

    /**
     * Log in with Facebook.
     *
     * @return Promise containing a response or exception
     */
    public Promise<Response, Exception, Void> loginFacebook() {
        // Uses the stored token with no overwrite.
        return this.loginFacebook(null, false, null);
    }

    /**
     * Log in with Facebook.
     *
     * @param token          - Facebook token to be used for login. If null or empty string provided it will use internally stored token saved from a previous login.
     * @param forceOverwrite - Whether to override account accociated with facebook - only needed for continuation of onMergeConflict flow
     * @param guestId        - guestUserId to overwrite with facebook account - only needed for continuation of onMergeConflict flow
     * @return Promise containing a response or exception
     */
    @Override
    public Promise<Response, Exception, Void> loginFacebook(String token, boolean forceOverwrite, String guestId) {
        // A non-empty token argument is saved first; otherwise the in-memory or stored token is
        // used. The login is rejected with LOGIN_FACEBOOK_INVALID_TOKEN when neither exists.
        Promise<Response, Exception, Void> promise;
        if (!this.isInitialized()) {
            DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(), EVENT_GAME_SERVICE_LOGIN, LOGIN_PARAM_FACEBOOK);
            promise = new DeferredObject<Response, Exception, Void>().reject(error);
        } else {
            //if passed in
            if (!NativeUtilities.isNullOrEmpty(token)) setFacebookToken(token);
            if (NativeUtilities.isNullOrEmpty(getFacebookToken()))//still not set, reject
            {
                DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(GameServiceErrorCode.LOGIN_FACEBOOK_INVALID_TOKEN.toString(), EVENT_GAME_SERVICE_LOGIN, LOGIN_PARAM_FACEBOOK);
                promise = new DeferredObject<Response, Exception, Void>().reject(error);

            } else//proceed with login
            {
                Map<String, Object> body = new HashMap<>();
                body.put("token", getFacebookToken());
                // Overwrite fields are sent only when forceOverwrite is set and a guest ID is
                // given; forceOverwrite without an ID sends a plain login.
                if (forceOverwrite && !NativeUtilities.isNullOrEmpty(guestId)) {
                    body.put("force_overwrite", "true");
                    body.put("user_id", guestId);
                }

                final DeferredObject<Response, Exception, Void> login = new DeferredObject<>();
                promise = login;
                // auth is true, so generateHeadersForRequest puts the nonce and the JSON body into
                // the signed payload.
                GameServiceRequest loginRequest = new GameServiceRequest(Request.Method.POST, _configService.getEndpointPath("login"), body, true, _networkManager, this);
                loginRequest.send().then(new DonePipe<Response, Void, Exception, Void>() {
                    @Override
                    public Promise<Void, Exception, Void> pipeDone(Response res) {
                        // Reads user_id and user_token from the response data and stores them on
                        // DarkMatter and the user service before the manifest check.
                        _darkMatter.setUserID(res.data.get("user_id").getAsString());
                        _userService.setUserToken(res.data.get("user_token").getAsString());
                        return new DeferredObject<Void, Exception, Void>().resolve(null);
                    }
                }).then(new DonePipe<Void, Response, Exception, Void>() {
                    @Override
                    public Promise<Response, Exception, Void> pipeDone(Void voidThing) {
                        // The manifest check's failure also rejects the login, through the fail
                        // callback below.
                        return _manifest.checkForUpdate();
                    }
                }).fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(final Exception loginError) {
                        final DarkMatterError gseError = DarkMatterErrorService.getInstance().error(loginError);
                        // On a merge conflict that carries both IDs, the current user ID is set to
                        // the connected account and both profiles are fetched. The raw IDs in the
                        // error data are replaced by profile_guest and profile_connected_user,
                        // each present only when that profile came back. The login is rejected
                        // with the same error whether or not the profile fetch succeeds.
                        if (gseError.code == DarkMatterErrorCode.AccountMergeConflict.getCode()) {
                            if (gseError.data != null && gseError.data.has("user_id") && gseError.data.has("connected_user_id")) {
                                final String guest = gseError.data.get("user_id").getAsString();
                                final String connected = gseError.data.get("connected_user_id").getAsString();
                                // Sets the user ID through DarkMatter.getInstance(), not through
                                // the injected _darkMatter.
                                DarkMatter.getInstance().setUserID(connected);
                                List<String> userIDs = new ArrayList<String>();
                                userIDs.add(guest);
                                userIDs.add(connected);
                                _profileManager.getUserData(userIDs, true, false, "onConflict").then(new DonePipe<Map<String, UserServiceProfile>, Void, Exception, Void>() {
                                    @Override
                                    public Promise<Void, Exception, Void> pipeDone(final Map<String, UserServiceProfile> userDataRsp) {
                                        if (userDataRsp != null) {
                                            gseError.data.remove("user_id");
                                            gseError.data.remove("connected_user_id");
                                            if (userDataRsp.containsKey(guest)) {
                                                gseError.data.addProperty("profile_guest", guest);
                                            }
                                            if (userDataRsp.containsKey(connected)) {
                                                gseError.data.addProperty("profile_connected_user", connected);
                                            }
                                        }
                                        login.reject(gseError);
                                        return new DeferredObject<Void, Exception, Void>().resolve(null);
                                    }
                                })
                                        .fail(new FailCallback<Exception>() {
                                            @Override
                                            public void onFail(Exception userDataError) {
                                                login.reject(gseError);
                                            }
                                        })
                                        .done(new DoneCallback<Void>() {
                                            @Override
                                            public void onDone(Void result) {

                                            }

                                        });
                            } else {
                                login.reject(gseError);
                            }
                        } else {
                            login.reject(gseError);
                        }
                    }
                }).done(new DoneCallback<Response>() {
                    @Override
                    public void onDone(Response rsp) {
                        // The status changes only after both the login request and the manifest
                        // check succeed; the caller gets an empty Response, not the server's.
                        _loginStatus = GameServiceLoginStatus.Facebook;
                        login.resolve(new Response());
                    }
                });
            }
        }
        return promise;
    }

    /**
     * Attempts to resolve account merge conflict by instructing server to proceed with login_facebook with force overwrite set to true.
     *
     * @param userId - the userId to overwrite the current one with when doing the re-login_facebook.
     * @return Promise containing a response or exception
     */
    @Override
    public Promise<Response, Exception, Void> resolveConflictFacebook(String userId) {
        Promise<Response, Exception, Void> promise;
        if (!this.isInitialized()) {
            DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(), EVENT_GAME_SERVICE_ACCOUNT_CONFLICT);
            promise = new DeferredObject<Response, Exception, Void>().reject(error);
        } else {
            boolean overwrite = false;
            // Example: the current user is "c1" and the player picks "g1", so force_overwrite is
            // sent with user_id "g1". Picking "c1" sends a plain login. The empty token makes
            // loginFacebook reuse the stored one.
            if (!userId.equals(DarkMatter.getInstance().getUserID())) {
                overwrite = true;
            }
            promise = this.loginFacebook("", overwrite, userId);
        }
        return promise;
    }

    /**
     * Attempts to create a new guest session with the server.
     *
     * @return Promise containing a response or exception
     */
    private Promise<Response, Exception, Void> identify() {
        // Sends an unsigned-body POST (auth false) with an empty map to the configured identify
        // endpoint. It resolves only when the response succeeded and carries user_id and
        // user_token in its data and mcs-nonce and mcs-install-id in its headers; anything else
        // rejects with FAILED_TO_IDENTIFY.
        Promise<Response, Exception, Void> promise;
        if (!this.isInitialized()) {
            DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(), EVENT_GAME_SERVICE_LOGIN, LOGIN_PARAM_GUEST);
            promise = new DeferredObject<Response, Exception, Void>().reject(error);
        } else {

            final DeferredObject<Response, Exception, Void> identifyPromise = new DeferredObject<>();

            GameServiceRequest identifyRequest = new GameServiceRequest(Request.Method.POST, _configService.getEndpointPath("identify"), new HashMap<String, Object>(), false, _networkManager, this);
            identifyRequest.send().fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception error) {
                    identifyPromise.reject(DarkMatterErrorService.getInstance().error(error));
                }
            }).done(new DoneCallback<Response>() {
                @Override
                public void onDone(Response rsp) {
                    if (rsp.success && rsp.data != null && rsp.headers != null && rsp.data.has("user_id") && rsp.data.has("user_token") && rsp.headers.containsKey("mcs-nonce") && rsp.headers.containsKey("mcs-install-id")) {
                        // With full Facebook credentials held, the existing user ID is kept and
                        // only the token, nonce and install ID are refreshed.
                        if (!hasLoginCredentials()) {
                            _darkMatter.setUserID(rsp.data.get("user_id").getAsString());
                        }
                        _userService.setUserToken(rsp.data.get("user_token").getAsString());
                        nonce = rsp.headers.get("mcs-nonce");
                        // Marks a new user when no install ID was held before this response, as on
                        // a first launch or after invalidateInstall.
                        if (NativeUtilities.isNullOrEmpty(_installId)) {
                            _userService.setNewUser(true);
                        }
                        // Assigns the nonce and install ID directly, skipping the guards in
                        // setNonce and setInstallId; saveCredentials then stores them.
                        _installId = rsp.headers.get("mcs-install-id");
                        saveCredentials();
                        identifyPromise.resolve(rsp);
                    } else {
                        identifyPromise.reject(DarkMatterErrorService.getInstance().errorWithEvent(GameServiceErrorCode.FAILED_TO_IDENTIFY.toString(), EVENT_GAME_SERVICE_LOGIN, LOGIN_PARAM_GUEST));
                    }
                }
            });
            // Hands out the read-only promise view so callers cannot settle it.
            promise = identifyPromise.promise();
        }
        return promise;
    }

    /**
     * Logs out the facebook account (if logged in) then creates new or logged back in to existing guest account.
     *
     * @return Promise containing a response or exception
     */
    @Override
    public Promise<Response, Exception, Void> logout() {
        // Sends a signed POST with the user token to the fixed logout path. Then it wipes the
        // install, identifies as a fresh guest, checks the manifest and reinitializes the local
        // user. Any step's failure rejects the caller and leaves the status at Uninitialized.
        Promise<Response, Exception, Void> promise;
        if (!this.isInitialized()) {
            DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(DarkMatterErrorCode.Uninitialized.toString(), EVENT_GAME_SERVICE_LOGOUT);
            promise = new DeferredObject<Response, Exception, Void>().reject(error);
        } else {
            Map<String, Object> body = new HashMap<>();
            body.put("user_token", _userService.getUserToken());
            final DeferredObject<Response, Exception, Void> logout = new DeferredObject<>();
            promise = logout;
            GameServiceRequest logoutRequest = new GameServiceRequest(Request.Method.POST, PATH_USERS_LOGOUT, body, true, _networkManager, this);
            logoutRequest.send().then(new DonePipe<Response, Response, Exception, Void>() {
                @Override
                public Promise<Response, Exception, Void> pipeDone(Response rspLog) {
                    //Invalidate the current install
                    invalidateInstall();
                    // Marked Uninitialized between wiping the install and a completed re-identify;
                    // it becomes Guest only in the done callback.
                    _loginStatus = GameServiceLoginStatus.Uninitialized;
                    return identify();
                }
            }).then(new DonePipe<Response, Response, Exception, Void>() {
                @Override
                public Promise<Response, Exception, Void> pipeDone(Response rspIdf) {
                    return _manifest.checkForUpdate();
                }
            }).then(new DonePipe<Response, Response, Exception, Void>() {
                @Override
                public Promise<Response, Exception, Void> pipeDone(Response rspMan) {
                    return _userService.initializeLocalUser(true);
                }
            }).fail(new FailCallback<Exception>() {
                @Override
                public void onFail(Exception error) {
                    DarkMatterError dmError = DarkMatterErrorService.getInstance().error(error);
                    logout.reject(dmError);
                }
            }).done(new DoneCallback<Response>() {
                @Override
                public void onDone(Response rsp) {
                    _loginStatus = GameServiceLoginStatus.Guest;
                    logout.resolve(new Response());
                }
            });
        }
        return promise;
    }

    //endregion

    //region Helpers
    private void saveCredentials() {
        // The install ID is always written; the nonce only when non-empty. The Facebook token is
        // not written here because its setter already stores it.
        PlayerPrefs.SetString(SAVE_KEY_INSTALL_ID, _installId);
        if (!NativeUtilities.isNullOrEmpty(nonce)) {
            PlayerPrefs.SetString(SAVE_KEY_NONCE, nonce);
        }
    }

    /**
     * Missing keys become empty strings rather than null. The Facebook token goes through its
     * setter, which writes the value back to PlayerPrefs.
     */
    private void loadCredentials() {
        if (PlayerPrefs.HasKey(SAVE_KEY_INSTALL_ID)) {
            _installId = PlayerPrefs.GetString(SAVE_KEY_INSTALL_ID);
        } else {
            _installId = "";
        }
        if (PlayerPrefs.HasKey(SAVE_KEY_NONCE)) {
            nonce = PlayerPrefs.GetString(SAVE_KEY_NONCE);
        } else {
            nonce = "";
        }
        if (PlayerPrefs.HasKey(SAVE_KEY_FACEBOOK_TOKEN)) {
            setFacebookToken(PlayerPrefs.GetString(SAVE_KEY_FACEBOOK_TOKEN));
        } else {
            setFacebookToken("");
        }
    }

    /*
     Invalidates the session with the server.*/
    @Override
    public void invalidateSession() {
        // Ends the session only: the nonce, user token and user ID are cleared, while the install
        // ID and Facebook token are kept, unlike invalidateInstall.
        nonce = null;
        if (_userService != null) _userService.setUserToken("");
        PlayerPrefs.DeleteKey(SAVE_KEY_USER_TOKEN);
        PlayerPrefs.DeleteKey(SAVE_KEY_NONCE);
        if (_darkMatter != null) _darkMatter.setUserID("");
    }

    /*
     Invalidates the install with the server.*/
    @Override
    public void invalidateInstall() {
        // Also clears the install ID and stores an empty Facebook token; with the install ID key
        // deleted, the next identify marks the user as new.
        nonce = null;
        if (_userService != null) _userService.setUserToken("");
        _installId = "";
        setFacebookToken("");
        PlayerPrefs.DeleteKey(SAVE_KEY_USER_TOKEN);
        PlayerPrefs.DeleteKey(SAVE_KEY_NONCE);
        PlayerPrefs.DeleteKey(SAVE_KEY_INSTALL_ID);
        if (_darkMatter != null) _darkMatter.setUserID("");
    }

    @Override
    public Map<String, String> generateHeadersForRequest(GameServiceRequest request) {

        // The signed payload depends on the request. For a POST with auth, nonce "n1", body
        // {"a":1} and timestamp T, it is T + "n1" + {"a":1}. A POST without auth signs T + "{}"
        // whatever its body. Any other method signs T alone.
        Map<String, String> headers = new HashMap<String, String>();

        // Whole seconds since the epoch; the long cast drops the fraction.
        double unixtime = ((new Date()).getTime() / 1000.0d);
        String timestamp = Long.toString((long) unixtime);
        String noncePart = "";
        String data = (request.getType() == com.android.volley.Request.Method.POST) ? DarkMatter.gson().toJson(request.getBody()) : "";
        final String emptyBody = "{}";
        String payload = "";

        if (request.getType() == Request.Method.POST) {
            if (request.auth) {
                if (!NativeUtilities.isNullOrEmpty(nonce)) noncePart = nonce;
                payload = timestamp + noncePart + data;
                // The header receives the raw field, which is null after an invalidation, while
                // the payload uses the empty noncePart in that case.
                headers.put("mcs-nonce", nonce);
            } else {
                payload = timestamp + emptyBody;
            }
        } else {
            payload = timestamp;
        }

        // Needs _configService, so this works only after initialize has set it; the key header
        // follows whichever configuration is active.
        GameServiceConfiguration activeConfig = _configService.getActiveConfiguration();
        String signature = generateSignatureHash(payload);
        headers.put("mcs-key", activeConfig.key);
        headers.put("mcs-signature", signature);
        headers.put("mcs-timestamp", timestamp);
        headers.put("mcs-build-id", _darkMatter.getGameVersion());

        //Android specific headers
        headers.put("X-Device-Platform", "Android");
        headers.put("X-Device-Model", NativeUtilities.getDeviceString());
        headers.put("X-Device-OS", NativeUtilities.getDeviceOS());
        headers.put("X-App-Name", NativeUtilities.getApplicationName());
        headers.put("X-App-Version", _darkMatter.getGameVersion());
        headers.put("X-App-Build-Version", NativeUtilities.getBundleVersion());

        // The install-id header is left out until identify or loadCredentials supplies a non-empty
        // ID.
        if (!NativeUtilities.isNullOrEmpty(_installId)) headers.put("mcs-install-id", _installId);
        return headers;
    }

    @Override
    public String generateSignatureHash(String body) {
        // Builds a new Mac on every call, keyed with the current SECRET, so a key rebuilt by
        // updateConfigurationsFromManifest applies to the next request. Setup failures are logged
        // at ASSERT level.
        Mac HASHER = null;
        try {
            HASHER = Mac.getInstance("HmacSHA256");
            HASHER.init(SECRET);
        } catch (NoSuchAlgorithmException nsae) {
            DarkMatter.Log(Log.ASSERT, TAG, "Failed to create Hasher object", nsae);
        } catch (InvalidKeyException ike) {
            DarkMatter.Log(Log.ASSERT, TAG, "Failed to init Hasher object", ike);
        }

        //Create hash
        return bytesToHex(HASHER == null ? null : HASHER.doFinal(ENCODER.encode(body).array()), false);
    }

    /**
     * Two lowercase or uppercase hex characters per byte. The & 0xFF mask reads bytes as unsigned:
     * byte -1 gives 255, "ff"; byte 10 gives "a", padded to "0a".
     */
    private String bytesToHex(byte[] bytes, boolean upperCase) {
        StringBuilder result = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            String str = Integer.toHexString(bytes[i] & 0xFF);
            if (upperCase) {
                str = str.toUpperCase();
            }
            if (str.length() == 1) {
                result.append('0');
            }
            result.append(str);
        }

        return result.toString();
    }

    @Override
    public boolean hasLoginCredentials() {
        // All three must be non-empty. A guest has an install ID and nonce but no Facebook token,
        // so it returns false.
        return (!NativeUtilities.isNullOrEmpty(_installId) && !NativeUtilities.isNullOrEmpty(nonce) && !NativeUtilities.isNullOrEmpty(getFacebookToken()));
    }

    @Override
    public Map<String, Object> getRequestBodyWithAuthValues(GameServiceRequest request) {
        // common auth body available
        Map<String, Object> body = null;
        // Only POST requests with a body are handled, and the request's own map is changed in
        // place. A user_id already present, such as the guest ID in a forced overwrite, is kept.
        // Any other request gets null.
        if (request.getType() == com.android.volley.Request.Method.POST && request.getBody() != null) {
            body = request.getBody();
            if (!body.containsKey("user_id")) {
                // attempt to set value
                if (!NativeUtilities.isNullOrEmpty(_darkMatter.getUserID()))
                    body.put("user_id", _darkMatter.getUserID());
            }
        }
        return body;
    }

    //endregion

    //region Properties

    /**
     * Returns the currently active GameServiceConfiguration
     *
     * @return the active configuration, or null if no configuration service is set
     */
    @Override
    public GameServiceConfiguration getActiveConfig() {
        // Null before initialize has created the configuration service.
        return _configService != null ? _configService.getActiveConfiguration() : null;
    }

    /**
     * Returns the active GameServiceConfiguration key
     *
     * @return the active configuration key, or null if no configuration service is set
     */
    @Override
    public String getActiveConfigKey() {
        // Null before initialize, which is why the dependency error in initialize can carry a null
        // key.
        return _configService != null ? _configService.getActiveConfigKey() : null;
    }

    /*
     Fetches GameServiceConfigurations from the current manifest.

     @return - Map mapping GameServiceConfiguration keys to GameServiceConfigurations defined in the manifest.*/
    @Override
    public Map<String, GameServiceConfiguration> getAllConfig() {
        // Throws rather than returning a rejected promise, because this getter is synchronous.
        if (!_initialized) {
            DarkMatterError error = DarkMatterErrorService.getInstance().errorWithEvent(
                    DarkMatterErrorCode.Uninitialized.toString(), EVENT_GAME_SERVICE_CONFIGURATION_ERROR);
            throw error;
        }
        return _configService.getAllConfigurations();
    }

    /**
     * Writes PlayerPrefs only; the failedInitAttempts field is updated only when initialize reads
     * the stored value.
     */
    private void updateFailedInitAttempts(int attempts) {
        PlayerPrefs.SetInt(SAVE_KEY_FAILED_INIT_ATTEMPTS, attempts);
    }

    /**
     * Manifest key holding the serialized configuration service.
     */
    private static final String MF_GAME_SERVICE = "gameService";

    /**
     * Event names passed to errorWithEvent, one for each operation that can fail.
     */
    private static final String EVENT_GAME_SERVICE_LOGIN = "_gslogin";
    private static final String EVENT_GAME_SERVICE_LOGOUT = "_gslogout";

    private static final String EVENT_GAME_SERVICE_INIT = "_gsinit";
    private static final String EVENT_GAME_SERVICE_ACCOUNT_CONFLICT = "_gsconf";
    private static final String EVENT_GAME_SERVICE_CONFIGURATION_ERROR = "_gsconfige";

    private static final String LOGIN_PARAM_GUEST = "guest";
    private static final String LOGIN_PARAM_FACEBOOK = "facebook";

    //path for constants
    private static final String PATH_USERS_LOGOUT = "/users/logout";

    //storage file keys
    private static final String SAVE_KEY_INSTALL_ID = "login:install_id";
    /**
     * Deleted by both invalidate methods; this class never writes it.
     */
    private static final String SAVE_KEY_USER_TOKEN = "login:user_token";
    private static final String SAVE_KEY_NONCE = "login:nonce";
    private static final String SAVE_KEY_FACEBOOK_TOKEN = "login:facebook_token";
    /**
     * Survives restarts, which lets the expiry rule in updateConfigurationsFromManifest count
     * failures across launches.
     */
    private static final String SAVE_KEY_FAILED_INIT_ATTEMPTS = "GameService:failed_init_attempts";

    /**
     * Package-visible holder for the shared instance; reset sets it to null.
     */
    static GameService _instance = null;
    private IDarkMatter _darkMatter = null;
    private IManifest _manifest = null;
    private IUserService _userService = null;
    private IUserServiceProfileManager _profileManager = null;
    private IUsertypes _usertypes = null;
    private INetworkManager _networkManager = null;
    private IGameServiceConfigurationService _configService = null;
    /**
     * Null at first and after an invalidation; an empty string when loadCredentials found no
     * stored nonce.
     */
    private String nonce = null;
    /**
     * Read from PlayerPrefs in initialize; code in this class never increments it in memory.
     */
    private int failedInitAttempts = 0;
    private String _installId = null;
    private GameServiceLoginStatus _loginStatus = GameServiceLoginStatus.Uninitialized;
    //endregion
}
