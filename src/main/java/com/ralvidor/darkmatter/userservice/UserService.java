package com.ralvidor.darkmatter.userservice;

import android.util.Log;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterError;
import com.ralvidor.darkmatter.DarkMatterErrorCode;
import com.ralvidor.darkmatter.DarkMatterErrorService;
import com.ralvidor.darkmatter.IDarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.darkmatter.gameservice.GameService;
import com.ralvidor.darkmatter.gameservice.IGameService;
import com.ralvidor.darkmatter.gameservice.IManifest;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.networking.INetworkManager;
import com.ralvidor.darkmatter.networking.NetworkManager;
import com.ralvidor.darkmatter.networking.Response;
import com.ralvidor.darkmatter.userservice.datatypes.UserServiceDataModel;

import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Singleton with a private constructor, so getInstance is the only way to get one.
 */
public class UserService implements IUserService
{
    /**
     * The instance of the UserService.
     */
    static UserService _instance = null;

    /**
     * The manifest used for initialization.
     */
    private IManifest _manifest = null;

    /**
     * The dark matter instance used for initialization.
     */
    private IDarkMatter _darkMatter = null;

    /**
     * The profile manager used for initialization.
     */
    private IUserServiceProfileManager _profileManager = null;

    /**
     * The user token used to validate/lookup the user.
     */
    private String _userToken;

    /**
     * Should analytics be sent for user service actions.
     */
    private boolean sendAnalytics = false;

    /**
     * Was this is a new user.
     */
    private boolean _newUser = false;

    /**
     * Creates the user service.
     */
    private UserService()
    {
        // keep protected/private so that only getInstance can be used to create an instance.
    }

    /**
     * Gets an instance of the user service.
     * @return The user service.
     */
    public static UserService getInstance()
    {
        if (_instance == null)
        {
            _instance = new UserService();
        }

        return _instance;
    }

    /**
     * Reset the instance.
     */
    public static void reset()
    {
        // The next getInstance creates a new object with no cached token and the new-user flag
        // false; references already handed out keep their own state.
        _instance = null;
    }

    public void preInitialize()
    {
        // Registers _usErrors, keyed by error code name, with the shared error service.
        DarkMatterErrorService.getInstance().registerErrors(UserServiceError._usErrors);
    }

    /**
     * Initializes a new user service with default manifest and profile manager values.
     * @return A promise to init with.
     */
    public Promise<Response, Exception, Void> initialize()
    {
        // Uses the shared singleton for every dependency.
        return this.initialize(manifest.getInstance(), DarkMatter.getInstance(), UserServiceProfileManager.getInstance(), NetworkManager.getInstance(), GameService.getInstance());
    }

    /**
     * Initializes user data, creates a new user if needed.
     * @return Promise when the initialization is complete.
     */
    public Promise<Response, Exception, Void> initialize(IManifest manifest, final IDarkMatter darkMatter, IUserServiceProfileManager profileManager,
                                                         INetworkManager networkManager, IGameService gameService)
    {
        // Rejects at once and leaves fields set by any earlier initialize untouched.
        if (manifest == null || darkMatter == null || profileManager == null || networkManager == null || gameService == null)
        {
            return new DeferredObject<Response, Exception, Void>().reject(
                DarkMatterErrorService.getInstance().errorWithEvent(DarkMatterErrorCode.DependenciesNull.toString(), UserServiceAnalyticKeys.NAME_INIT));
        }

        _manifest = manifest;
        _darkMatter = darkMatter;
        _profileManager = profileManager;

        // Reads userService.sendAnalytics from the manifest; false when absent.
        sendAnalytics = _manifest.getValue(boolean.class, false, UserServiceManifestKeys.SERVICE, UserServiceManifestKeys.SEND_ANALYTICS);

        // Captured before the async chain and then cleared, so a later initialize fetches the
        // existing profile instead of resetting it again unless setNewUser is called once more.
        final boolean newUser = this._newUser;
        this._newUser = false; // Set to false after so that we do not keep overriding.

        // initializeLocalUser runs only after the profile manager resolves; a rejection from
        // Initialize skips it and rejects the returned promise.
        Promise<Response, Exception, Void> promiseProfileInit = _profileManager.Initialize(_manifest, _darkMatter, this,
            UserServiceDataModel.getInstance(), networkManager, gameService).then(
            new DonePipe<Response, Response, Exception, Void>()
            {
                @Override
                public Promise<Response, Exception, Void> pipeDone(Response res)
                {
                    return UserService.this.initializeLocalUser(newUser);
                }
            });

        return promiseProfileInit;
    }

    /**
     * Create or fetch user data for the defualt user id.
     * @param resetToDefaults Should the user be treated as a new user.
     * @return Promise when the initialization is complete.
     */
    public Promise<Response, Exception, Void> initializeLocalUser(boolean resetToDefaults)
    {
        Promise<Response, Exception, Void> promise;
        // Needs _darkMatter, which only initialize sets. A null or empty user id rejects with
        // INVALID_USER_ID.
        if (NativeUtilities.isNullOrEmpty(_darkMatter.getUserID()))
        {
            promise = new DeferredObject<Response, Exception, Void>().reject(DarkMatterErrorService.getInstance().errorWithEvent(UserServiceErrorCode.INVALID_USER_ID.toString(),
                                                                                                 UserServiceAnalyticKeys.NAME_INIT_USER));
        }
        else
        {
            // A separate deferred so both branches resolve with a plain new Response, whatever
            // value the profile call produced.
            final DeferredObject<Response, Exception, Void> userInit = new DeferredObject<Response, Exception, Void>();
            promise = userInit;

            if (resetToDefaults)
            {
                _profileManager.initializeNewLocalUserProfile().fail(new FailCallback<Exception>()
                {
                    @Override
                    public void onFail(Exception error)
                    {
                        DarkMatter.Log(Log.ERROR, "UserService", "Failed to initialize a new local user profile.", error);

                        // Failures are wrapped as a DarkMatterError before rejecting.
                        DarkMatterError dmError = DarkMatterErrorService.getInstance().error(error);

                        // Stop loading on error.
                        userInit.reject(dmError);
                    }
                }).done(new DoneCallback<Response>()
                {
                    @Override
                    public void onDone(Response result)
                    {
                        // Stop loading on done.
                        userInit.resolve(new Response());
                    }
                });
            }
            else
            {
                _profileManager.getUserData(_darkMatter.getUserID(), true, "onLoad").fail(new FailCallback<Exception>()
                {
                    @Override
                    public void onFail(Exception error)
                    {
                        DarkMatter.Log(Log.ERROR, "UserService", "Failed to fetch on_load user profile data for local user: " + _darkMatter.getUserID(), error);

                        DarkMatterError dmError = DarkMatterErrorService.getInstance().error(error);

                        // Stop loading on error.
                        userInit.reject(dmError);
                    }
                }).done(new DoneCallback<UserServiceProfile>()
                {
                    @Override
                    public void onDone(UserServiceProfile result)
                    {
                        // Stop loading on done.
                        userInit.resolve(new Response());
                    }
                });
            }
        }

        return promise;
    }

    public String getUserToken()
    {
        // Prefs are read only while the cached token is null or empty; with nothing stored either
        // way, the result is null or empty.
        if (NativeUtilities.isNullOrEmpty(_userToken) && PlayerPrefs.HasKey(UserServicePlayerPrefKeys.USER_TOKEN))
        {
            _userToken = PlayerPrefs.GetString(UserServicePlayerPrefKeys.USER_TOKEN);
        }

        return _userToken;
    }

    public void setUserToken(String value)
    {
        _userToken = value;
        // Written through to prefs so a fresh instance after reset still finds the token.
        PlayerPrefs.SetString(UserServicePlayerPrefKeys.USER_TOKEN, _userToken);
    }

    public void setNewUser(boolean value)
    {
        // Read and then cleared by the next initialize.
        _newUser = value;
    }
}
