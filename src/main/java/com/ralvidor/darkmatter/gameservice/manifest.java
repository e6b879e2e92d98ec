package com.ralvidor.darkmatter.gameservice;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterError;
import com.ralvidor.darkmatter.DarkMatterErrorCode;
import com.ralvidor.darkmatter.DarkMatterErrorService;
import com.ralvidor.darkmatter.IDarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.darkmatter.networking.INetworkManager;
import com.ralvidor.darkmatter.networking.Response;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * The game server manifest. The last downloaded manifest is kept in the player prefs, so a
 * manifest is available from preInitialize on, before the first update check of a launch.
 * checkForUpdate fetches the manifest from the game server, replaces the held one, saves it and
 * updates the usertypes from it.
 */
public class manifest implements IManifest {

    public static final String TAG = "manifest";

    /**
     * Game server path of the manifest. The version query is always present, so the usertypes
     * can be appended to it with '&'.
     */
    private static final String PATH_MANIFEST = "/manifest";
    private static final String PARAM_VERSION = "version";

    /**
     * A manifest downloaded longer ago than this has expired.
     */
    private static final long MANIFEST_EXPIRY_MILLIS = 24L * 60L * 60L * 1000L;

    //storage file keys
    private static final String SAVE_KEY_MANIFEST = "Ralvidor.Libraries.DarkMatter.Manifest.Data";
    private static final String SAVE_KEY_TIME_OF_LAST_CHECK = "Ralvidor.Libraries.DarkMatter.Manifest.TimeOfLastCheck";
    private static final String SAVE_KEY_LAST_SERVER_TIMESTAMP = "Ralvidor.Libraries.DarkMatter.Manifest.LastServerTimestamp";

    static manifest _instance = null;

    private boolean _initialized;
    private IDarkMatter _darkMatter = null;
    private IUsertypes _usertypes = null;
    private INetworkManager _networkManager = null;
    private IGameService _gameService = null;

    private JsonObject _manifestData = null;
    private boolean _manifestChanged = false;
    private boolean _checkingForUpdate = false;
    /**
     * Device time at which the held manifest was downloaded.
     */
    private Date _timeOfLastCheck = null;
    /**
     * Server time sent with the held manifest; null when the response carried none.
     */
    private Date _lastServerTimestamp = null;

    private manifest() {
    }

    public static manifest getInstance() {
        if (_instance == null) _instance = new manifest();
        return _instance;
    }

    /**
     * The next getInstance builds a fresh instance with no loaded state, while the cached manifest
     * in the preferences stays.
     */
    public static void reset() {
        _instance = null;
    }

    //region Initialization

    /**
     * Loads the manifest cached by an earlier launch, if any. A cache that cannot be parsed is
     * dropped.
     */
    public void preInitialize() {
        _manifestData = null;
        _timeOfLastCheck = null;
        _lastServerTimestamp = null;

        if (PlayerPrefs.HasKey(SAVE_KEY_MANIFEST)) {
            String saved = PlayerPrefs.GetString(SAVE_KEY_MANIFEST);
            try {
                if (!NativeUtilities.isNullOrEmpty(saved)) {
                    JsonElement element = new JsonParser().parse(saved);
                    if (element != null && element.isJsonObject()) {
                        _manifestData = element.getAsJsonObject();
                    }
                }
            } catch (RuntimeException e) {
                DarkMatter.Log(Log.ERROR, TAG, "preInitialize - the cached manifest could not be parsed.", e);
            }

            if (_manifestData == null) {
                invalidateManifest();
            } else {
                _timeOfLastCheck = loadDate(SAVE_KEY_TIME_OF_LAST_CHECK);
                _lastServerTimestamp = loadDate(SAVE_KEY_LAST_SERVER_TIMESTAMP);
            }
        }
    }

    @Override
    public void initialize(IDarkMatter darkMatter, IUsertypes usertypes, INetworkManager networkManager, IGameService gameService) {
        if (darkMatter == null || usertypes == null || networkManager == null || gameService == null) {
            throw DarkMatterErrorService.getInstance().error(DarkMatterErrorCode.DependenciesNull.toString());
        }

        _darkMatter = darkMatter;
        _usertypes = usertypes;
        _networkManager = networkManager;
        _gameService = gameService;

        // The usertypes start from the held (cached) manifest, so the first update check already
        // sends them.
        _usertypes.initialize(this);

        _initialized = true;
    }

    //endregion

    //region Update

    /**
     * Fetches the manifest from the game server. On success the new manifest replaces the held
     * one, is saved, and the usertypes are updated from it; the promise resolves with the server
     * response. Only one check runs at a time.
     */
    @Override
    public Promise<Response, Exception, Void> checkForUpdate() {
        Promise<Response, Exception, Void> promise;

        if (!_initialized) {
            promise = new DeferredObject<Response, Exception, Void>().reject(
                    DarkMatterErrorService.getInstance().error(DarkMatterErrorCode.Uninitialized.toString()));
        } else if (_checkingForUpdate) {
            promise = new DeferredObject<Response, Exception, Void>().reject(
                    DarkMatterErrorService.getInstance().error(DarkMatterErrorCode.AlreadyCheckingForUpdate.toString()));
        } else {
            final DeferredObject<Response, Exception, Void> check = new DeferredObject<>();
            promise = check;
            _checkingForUpdate = true;

            try {
                GameServiceRequest manifestRequest = new GameServiceRequest(Request.Method.GET, getManifestPath(), new HashMap<String, Object>(), true, _networkManager, _gameService);
                manifestRequest.send().fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception error) {
                        _checkingForUpdate = false;
                        DarkMatterError dmError = (error instanceof DarkMatterError)
                                ? (DarkMatterError) error
                                : DarkMatterErrorService.getInstance().error(DarkMatterErrorCode.FailedToGetManifest.toString());
                        DarkMatter.Log(Log.ERROR, TAG, "checkForUpdate - " + dmError.getMessage(), dmError);
                        check.reject(dmError);
                    }
                }).done(new DoneCallback<Response>() {
                    @Override
                    public void onDone(Response rsp) {
                        _checkingForUpdate = false;
                        if (rsp != null && rsp.success && rsp.data != null) {
                            updateManifest(rsp.data, readServerTimestamp(rsp.headers));
                            check.resolve(rsp);
                        } else {
                            check.reject(DarkMatterErrorService.getInstance().error(DarkMatterErrorCode.UnableToHandleManifestResponse.toString()));
                        }
                    }
                });
            } catch (RuntimeException e) {
                // e.g. no active configuration to build the URL from.
                _checkingForUpdate = false;
                DarkMatter.Log(Log.ERROR, TAG, "checkForUpdate - the request could not be sent.", e);
                check.reject(DarkMatterErrorService.getInstance().error(DarkMatterErrorCode.FailedToGetManifest.toString()));
            }
        }

        return promise;
    }

    /**
     * Checks for an update and resolves with true when the downloaded manifest differs from the
     * one held before.
     */
    @Override
    public Promise<Boolean, Exception, Void> hasNewManifest() {
        return checkForUpdate().then(new DonePipe<Response, Boolean, Exception, Void>() {
            @Override
            public Promise<Boolean, Exception, Void> pipeDone(Response rsp) {
                return new DeferredObject<Boolean, Exception, Void>().resolve(_manifestChanged);
            }
        });
    }

    private String getManifestPath() {
        String version = _darkMatter.getGameVersion();
        String path = PATH_MANIFEST + "?" + PARAM_VERSION + "=" + Uri.encode(version != null ? version : "");
        return _usertypes.addUsertypesToRequestURL(path);
    }

    private void updateManifest(JsonObject data, Date serverTimestamp) {
        _manifestChanged = (_manifestData == null || !_manifestData.equals(data));
        _manifestData = data;
        _timeOfLastCheck = new Date();
        _lastServerTimestamp = serverTimestamp;

        saveManifest();

        _usertypes.updateValuesFromManifest(this);
    }

    /**
     * The server time comes in the mcs-timestamp header as unix seconds, the same form the client
     * sends. Header names are compared without case.
     */
    private static Date readServerTimestamp(Map<String, String> headers) {
        if (headers == null) return null;

        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (GameServiceHeaderKeys.TIMESTAMP.equalsIgnoreCase(header.getKey()) && !NativeUtilities.isNullOrEmpty(header.getValue())) {
                try {
                    return new Date((long) (Double.parseDouble(header.getValue().trim()) * 1000.0d));
                } catch (NumberFormatException e) {
                    DarkMatter.Log(Log.WARN, TAG, "Invalid server timestamp " + header.getValue(), e);
                    return null;
                }
            }
        }
        return null;
    }

    //endregion

    //region Cache

    private void saveManifest() {
        PlayerPrefs.SetString(SAVE_KEY_MANIFEST, _manifestData.toString());
        saveDate(SAVE_KEY_TIME_OF_LAST_CHECK, _timeOfLastCheck);
        saveDate(SAVE_KEY_LAST_SERVER_TIMESTAMP, _lastServerTimestamp);
    }

    private static void saveDate(String key, Date value) {
        if (value != null) {
            PlayerPrefs.SetString(key, Long.toString(value.getTime()));
        } else {
            PlayerPrefs.DeleteKey(key);
        }
    }

    private static Date loadDate(String key) {
        Date result = null;
        if (PlayerPrefs.HasKey(key)) {
            try {
                result = new Date(Long.parseLong(PlayerPrefs.GetString(key)));
            } catch (NumberFormatException e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Drops the held manifest and its cached copy; hasManifest is false until the next successful
     * update check.
     */
    @Override
    public void invalidateManifest() {
        _manifestData = null;
        _manifestChanged = false;
        _timeOfLastCheck = null;
        _lastServerTimestamp = null;
        PlayerPrefs.DeleteKey(SAVE_KEY_MANIFEST);
        PlayerPrefs.DeleteKey(SAVE_KEY_TIME_OF_LAST_CHECK);
        PlayerPrefs.DeleteKey(SAVE_KEY_LAST_SERVER_TIMESTAMP);
    }

    //endregion

    //region Properties

    @Override
    public boolean hasManifest() {
        return _manifestData != null;
    }

    @Override
    public boolean isCheckingForUpdate() {
        return _checkingForUpdate;
    }

    @Override
    public Date getTimeOfLastCheck() {
        return _timeOfLastCheck;
    }

    @Override
    public Date getLastServerTimestamp() {
        return _lastServerTimestamp;
    }

    /**
     * The server time of the last manifest response moved on by the device time passed since
     * then; null when no server time is known.
     */
    @Override
    public Date getCurrentServerTimestamp() {
        if (_lastServerTimestamp == null || _timeOfLastCheck == null) return null;
        long elapsed = new Date().getTime() - _timeOfLastCheck.getTime();
        return new Date(_lastServerTimestamp.getTime() + elapsed);
    }

    /**
     * True when there is no manifest or it was downloaded longer than MANIFEST_EXPIRY_MILLIS ago.
     */
    @Override
    public boolean hasManifestExpiryElapsed() {
        if (!hasManifest() || _timeOfLastCheck == null) return true;
        return (new Date().getTime() - _timeOfLastCheck.getTime()) >= MANIFEST_EXPIRY_MILLIS;
    }

    //endregion

    //region Values

    @Override
    public <T> T getValue(Class<T> type, T defaultValue, String... path) {
        return getValue((Type) type, defaultValue, path);
    }

    /**
     * Reads the value at path through DarkMatter.gson(). Each path entry is a key of the object
     * reached so far. No path reads the whole manifest. A missing or null value, or one that does not convert to
     * type, gives defaultValue.
     */
    @Override
    public <T> T getValue(Type type, T defaultValue, String... path) {
        JsonElement element = getElement(path);
        if (element == null || element.isJsonNull()) return defaultValue;

        try {
            T value = DarkMatter.gson().fromJson(element, type);
            return value != null ? value : defaultValue;
        } catch (RuntimeException e) {
            DarkMatter.Log(Log.ERROR, TAG, "getValue - unable to read " + pathToString(path) + " as " + type, e);
            return defaultValue;
        }
    }

    private JsonElement getElement(String... path) {
        JsonElement current = _manifestData;
        if (path != null) {
            for (String key : path) {
                if (current == null) break;
                current = getChild(current, key);
            }
        }
        return current;
    }

    private static JsonElement getChild(JsonElement parent, String key) {
        if (parent == null || NativeUtilities.isNullOrEmpty(key) || !parent.isJsonObject()) return null;

        JsonObject object = parent.getAsJsonObject();
        return object.has(key) ? object.get(key) : null;
    }

    private static String pathToString(String... path) {
        if (path == null) return "";
        StringBuilder result = new StringBuilder();
        for (String key : path) {
            if (result.length() > 0) result.append('/');
            result.append(key);
        }
        return result.toString();
    }

    //endregion
}
