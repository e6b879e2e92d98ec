package com.ralvidor.darkmatter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralvidor.darkmatter.storefront.StoreFront;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Base DarkMatter Library</p>
 * 
 * <p>The core DarkMatter code that init's/shutdowns all libraries.<br/>
 * Init's anything that isn't handled by another core class.<br/>
 * <span style="color: #333399">[NATIVE ANDROID]</span></p>
 */
public class DarkMatter implements IDarkMatter {
	
	//////////////////////////////////////////////////////////////////////////
	// public
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * The key to the PlayerPrefs key that contains the Ralvidor ID.
	 */
  public static final String PREFSKEY_MAGMICID = "Ralvidor.Libraries.DarkMatter.Analytics.RalvidorID";
  
  /**
   * The key to the PlayerPrefs that contains the developer-defined user id
   */
  public static final String PREFSKEY_USERID = "Ralvidor.Libraries.DarkMatter.UserID";
  
  /**
   * The key to the PlayerPrefs that indicates whether or not to send analytics.
   */
  public static final String PREFSKEY_SEND_ANALYTICS = "Ralvidor.Libraries.SendAnalytics";
  
  /**
   * The SDK version for the library.<br/>
   * natCode.framework.targetVersion.majorVersion.minorVersion.build
   */
  public static final String SDK_VERSION = "DarkMatter::4.1.2.0";
	
	/*+-----------------------------------------------------------------------+
	  |                                                                       |
	  | Instance Management                                                   |
	  |                                                                       |
	  | Methods involved in the setup of the DarkMatter instance.             |
	  |                                                                       |
	  +-----------------------------------------------------------------------+*/
	 
	/**
	 * Returns the singleton instance of this DarkMatter instance.<br/>
	 * Always guaranteed to not be null.
	 * @return DarkMatter.
	 */
	public static DarkMatter getInstance() {
		// Created on first call and reused until reset() replaces it; the call takes no lock.
		if (_instance == null) {
			_instance = new DarkMatter();
		}
		return _instance;
	}
	
	/**
	 * Internal singleton reference
	 */
	private static DarkMatter _instance = null;
	
	/**
	 * Returns an instance of the current GsonBuilder instance. Preferred method for accessing the
	 * singleton GsonBuilder. By default, a new instance will not be created between calls.<br/>
	 * <br/>
	 * However, for the purposes of adding custom TypeToken Adapter Factories, a new Gson instance 
	 * will be created to allow for the addition of said factories. 
	 * @return GsonBuilder.
	 */
	private static GsonBuilder _gsonbuilder;
	public static GsonBuilder gsonBuilder() {
		if (_gsonbuilder == null) {
			// The builder is created once, with the PostDeserializeEnabler factory registered
			// before any factory a caller adds.
			_gsonbuilder = new GsonBuilder().registerTypeAdapterFactory(new PostDeserializeEnabler());
		}
		// Every call marks the Gson stale, because the caller may add adapter factories to the
		// returned builder. Changes made to a builder reference kept from an earlier call after
		// gson() has run are not picked up until gsonBuilder() is called again.
		_gsonDirty = true;
		return _gsonbuilder;
	}

	/**
	 * Returns an instance of the current Gson object. Preferred method for accessing the singleton Gson object.
	 * @return Gson.
	 */
	private static Gson _gson = null;
	private static boolean _gsonDirty = true;
	public static Gson gson() {
		// A Gson is built only when marked stale. The flag starts true, so the first call always
		// builds one.
		if (_gsonDirty) {
			if (_gsonbuilder == null) {
				// This sets the stale flag again, but the flag is cleared right after the build
				// below.
				gsonBuilder();
			}
			_gson = _gsonbuilder.create();
			_gsonDirty = false;
		}
		return _gson;
	}

	/**
	 * Resets the instance data.
	 */
	public static void reset() {
		// The activity is read before the instance is swapped so it survives the reset. Every
		// other value is dropped: ids, tokens, the tracker, SDK versions and the initialized flag.
		Activity mainActivity = getInstance()._mainActivity;
		_instance = new DarkMatter();
		// This registers the DarkMatter errors again. The error service keeps its own map, so
		// those keys are skipped with warnings.
		_instance.preInitialize(mainActivity);
	}
	
	/**
	 * Gets whether or not Dark Matter is initialized and ready to use. 
	 * @return <code>true</code> if initialized.
	 */
	public boolean isInitialized() {
		return this._initialized;
	}
	
	private boolean _initialized;
	
	
	//////////////////////////////////////////////////////////////////////////
	// IDarkMatter properties
	//////////////////////////////////////////////////////////////////////////
	
	/*+-----------------------------------------------------------------------+
	  |                                                                       |
	  | Properties                                                            |
	  |                                                                       |
	  | Initialization Properties and accessors.                              |
	  |                                                                       |
	  +-----------------------------------------------------------------------+*/
	
	/**
	 * True if this is a debug build.
	 */
	@Override
	public boolean isDebugBuild() {
		return _isDebugBuild;
	}

	/**
	 * A list of SDK versions as they are added to the library.<br/>
	 * Used primarily for analytics and bug reporting purposes. 
	 */
	@Override 
	public List<String> getSDKVersions() {
		return _sdkVersions;
	}
	private List<String> _sdkVersions = new ArrayList<String>();

	
	/**
	 * The target analytics tracker used for sending analytics events.
	 */
	@Override
	public IAnalyticsTracker getAnalytics() {
		return _analytics;
	}
	
	/**
	 * The target analytics tracker used for sending analytics events.
	 */
	@Override
	public void setAnalytics(IAnalyticsTracker tracker) {
		_analytics = tracker;
	}
	private IAnalyticsTracker _analytics;
	
	/**
	 * The current activity that is running.
	 */
	@Override
	public Activity getActivity() {
		return _mainActivity;
	}
	private Activity _mainActivity;
	

	/**
	 * Cached-on-first-use Ralvidor ID.
	 */
	@Override
	public String getRalvidorID() {
		
		// are we not cached?
		if (
			NativeUtilities.isNullOrEmpty(_ralvidorID) && 
			!_checkedCachedMID) { 
			
			// The flag is set before the lookup, so the stored value is read at most once per
			// instance. After that, an empty result is returned as is and not retried.
			_checkedCachedMID = true;
			if (PlayerPrefs.HasKey(PREFSKEY_MAGMICID)) {
				_ralvidorID = PlayerPrefs.GetString(PREFSKEY_MAGMICID);
				// A key that is present but empty falls back to the native id. That fallback is
				// not written back to the preferences.
				if (NativeUtilities.isNullOrEmpty(_ralvidorID)) {
					_ralvidorID = NativeUtilities.getRalvidorID();
					if (NativeUtilities.isNullOrEmpty(_ralvidorID)) {
						_ralvidorID = null;
					}
				}
			} else {
				// With no stored key, the native id is persisted both natively and to the
				// preferences, even when it is empty.
				setRalvidorID(NativeUtilities.getRalvidorID()); 
			}
		}
		
		// return found value
		return _ralvidorID;
	}
	private String _ralvidorID = null;
	private boolean _checkedCachedMID;
	
	/**
	 * Sets the targeted Ralvidor ID.
	 */
	@Override
	public void setRalvidorID(String newId) {
		_ralvidorID = newId;
		NativeUtilities.saveRalvidorID(_ralvidorID);
		PlayerPrefs.SetString(PREFSKEY_MAGMICID, _ralvidorID);
	}
	
	/**
	 * Cached-on-first-use User ID.
	 */
	@Override
	public String getUserID() {
		
		// are we not cached?
		if (
			NativeUtilities.isNullOrEmpty(_userID) && 
			PlayerPrefs.HasKey(PREFSKEY_USERID)) { 
			
			// Nothing records that this check ran, so a stored empty string is read again on every
			// call.
			_userID = PlayerPrefs.GetString(PREFSKEY_USERID);
		}
		
		// return found value
		return _userID;
	}
	
	/**
	 * Sets the targeted User ID.
	 */
	@Override
	public void setUserID(String newId) {
		_userID = newId;
		PlayerPrefs.SetString(PREFSKEY_USERID, _userID);
	}
	private String _userID = null;
	
	/**
	 * Cached-on-first-use send analytics flag.
	 * Defaults to false when nothing has been stored yet.
	 */
	@Override
	public boolean getSendAnalytics() {
		
		// lazy cache
		if (NativeUtilities.isNullOrEmpty(_sendAnalytics)) {
			// With no stored key, the default false is written to the preferences, so it persists
			// from then on.
			if (PlayerPrefs.HasKey(PREFSKEY_SEND_ANALYTICS)) {
				_sendAnalytics = PlayerPrefs.GetString(PREFSKEY_SEND_ANALYTICS);
			} else {
				setSendAnalytics(false);
			}
		}
		
		// return found value
		return "True".equals(_sendAnalytics);
	}
	
	/**
	 * Sets the send analytics flag.
	 */
	@Override
	public void setSendAnalytics(boolean value) {
		_sendAnalytics = value ? "True" : "False";
		PlayerPrefs.SetString(PREFSKEY_SEND_ANALYTICS, _sendAnalytics);
	}
	private String _sendAnalytics;
	
	/**
	 * Cached-on-first-use device ID.
	 */
	@Override
	public String getDeviceID() {
		
		// do we have a device ID yet?
		if (NativeUtilities.isNullOrEmpty(_deviceID)) {
			// While the native call returns null or empty, it is retried on every call.
			_deviceID = NativeUtilities.getDeviceID();
		}
		
		return _deviceID;
	}
	private String _deviceID = null;
	
	/**
	 * Returns the game version set at initialization.
	 */
	@Override
	public String getGameVersion() {
		return _gameVersion;
	}
	private String _gameVersion;

	@Override
	public String getPlatformID() {
		return this._platformID;
	}
	
	@Override
	public void setPlatformID(String platID) {
		this._platformID = platID;
		
	}
	private String _platformID;
	
	@Override
	public String getGameID() {
		return this._gameID;
	}
	
	@Override
	public void setGameID(String gmID) {
		this._gameID = gmID;
		
	}


	private String _gameID;
	
	/**
	 * Returns the dev or prod token depending on whether this is a debug build. 
	 */
	@Override
	public String getGameToken() {
		// Before initialize() runs, both tokens are null.
		return _isDebugBuild
				? _devToken
				: _prodToken;
	}
	private String _devToken;
	private String _prodToken;
	private boolean _isDebugBuild;
	
	
	/*+-----------------------------------------------------------------------+
	  |                                                                       |
	  | preInitialize                                                         |
	  |                                                                       |
	  | Does a first-time init (ensures registration of prereqs).             |
	  |                                                                       |
	  +-----------------------------------------------------------------------+*/

	/**
	 * Does all the initial registration of required dependencies.
	 * @param mainActivity 
	 */
	public void preInitialize(Activity mainActivity) {
		
		// store activity
		_mainActivity = mainActivity;
		
		// register all errors
		DarkMatterErrorService.getInstance().registerErrors(DarkMatterError._dmErrors);

		// initialize PlayerPrefs
		PlayerPrefs.initialize();
	}


	/*+----------------------------------------------------------------------+
	  |                                                                      |
	  | variants of native initialize call from to be called from c# or app. |
	  |                                                                      |
	  +----------------------------------------------------------------------+*/
	/**
	 * Initializes the Dark Matter library with all required settings provided by the developer.<br/>
	 * Note: the game version is taken from NativeUtilities.<br/>
	* @param gameID - Game identifier.
	* @param devToken - Developer authorization token.
	* @param prodToken - Production authorization token.
	* @param isDebugBuild - Indicates that this is a Dev or Live compiled game.
	    <p>False assume production tokens are in use, true assumes dev tokens.<p>
	*/
	public void initialize(String gameID, String devToken, String prodToken, boolean isDebugBuild) {
		// This variant takes the game version from NativeUtilities.
		this.initialize(gameID, devToken, prodToken, NativeUtilities.getGameVersion(), isDebugBuild);
	}
	/**
	 * Initializes the Dark Matter library with all required settings provided by the developer.
	* @param gameID - Game identifier.
	* @param devToken - Developer authorization token.
	* @param prodToken - Production authorization token.
	* @param gameVersion - Game version code.
	* @param isDebugBuild - Indicates that this is a Dev or Live compiled game.
	    <p>False assume production tokens are in use, true assumes dev tokens.<p>
	*/
	public void initialize(String gameID, String devToken, String prodToken, String gameVersion, boolean isDebugBuild) {
		
		// Log does not filter by level, so this line is always emitted at debug.
		Log(Log.DEBUG, "core", "initialize", null);
		
		_gameID = gameID;
		_devToken = devToken;
		_prodToken = prodToken;
		_gameVersion = gameVersion;
		_isDebugBuild = isDebugBuild;
		_logLevel = isDebugBuild 
					? Log.DEBUG 
					: Log.ERROR;
		
		// Each call appends SDK_VERSION again, so calling initialize twice lists it twice.
		addSDKVersion(SDK_VERSION);
		
		// This overwrites any stored or earlier setting. Analytics are on after initialize only
		// for debug builds.
		setSendAnalytics(isDebugBuild);
		NativeUtilities.initialize();
		// This is set last. If NativeUtilities.initialize throws, the fields above are already
		// assigned but the library still reports uninitialized.
		_initialized = true;
	}
	
	
	//////////////////////////////////////////////////////////////////////////
	// IDarkMatter
	//////////////////////////////////////////////////////////////////////////

	@Override
	public void logDarkMatterError(String errorKey, DarkMatterError error) {
		
		// Nothing is sent without a tracker, with sending disabled, or with an empty key.
		// getSendAnalytics may persist its default here.
		if (
			_analytics != null && 
			this.getSendAnalytics() && 
			!NativeUtilities.isNullOrEmpty(errorKey)) { 
			
			// A null error or an empty message is reported as "undefined".
			String errorMsg = (error == null || NativeUtilities.isNullOrEmpty(error.getMessage()))
							?	"undefined"
							:	error.getMessage();
			
			// The three empty strings fill positional fields. The key and message follow as custom
			// parameters.
			_analytics.sendAnalyticsEvent(
				"_dmerror", 
				"",
				"",
				"",
				errorKey,
				errorMsg);
		}
	}
	
	@Override
	public void logDarkMatterError(String eventName, String errorKey, String... customParameters) {
		
		// Both the event name and the key must be non-empty, otherwise nothing is sent.
		if (
			_analytics != null && 
			this.getSendAnalytics() && 
			!NativeUtilities.isNullOrEmpty(eventName) && 
			!NativeUtilities.isNullOrEmpty(errorKey)) { 
			
			_analytics.sendAnalyticsEvent(
				eventName, 
				"",
				"",
				"",
				errorKey,
				customParameters);
		}
	}
	
	
	/**
	 * Forwards the activity result to the StoreFront, if present.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false when no StoreFront instance exists.
		return StoreFront.getInstance() != null
				? StoreFront.getInstance().handleActivityResult(requestCode, resultCode, data)
				: false;
	}

	
	/*+-----------------------------------------------------------------------+
	  |                                                                       |
	  | _sdkversions                                                          |
	  |                                                                       |
	  | Public interface methods to manipulate the SDK version string.        |
	  |                                                                       |
	  +-----------------------------------------------------------------------+*/

	/**
	 * Adds the targeted sdkver string to an internal list.<br/>
	 * Do not worry about duplicates. sdkver REFE style.
	 * @param sdkver - REFE version string.
	 */
	@Override
	public void addSDKVersion(String sdkver) {
		// No duplicate check; every call appends.
		_sdkVersions.add(sdkver);
	}
	

	//////////////////////////////////////////////////////////////////////////
	// Logging
	//////////////////////////////////////////////////////////////////////////
	

	/**
	 * Current log level; set to debug or error level by initialize.
	 */
	private static int _logLevel = Log.VERBOSE;
	/**
	 * Combined with the caller's tag, e.g. "core" becomes "DarkMatter.native.core".
	 */
	private static final String DARKMATTER_LOG_TAG = "DarkMatter.native.";
	public static void Log(
		int logLevel, 
		String tag,
		String msg, 
		Throwable tr) {
		
		// The level only picks the android.util.Log method; every call is emitted. 0 is treated as
		// VERBOSE and ASSERT as ERROR.
		switch (logLevel) {
		case 0:
		case Log.VERBOSE:
			Log.v(DARKMATTER_LOG_TAG + tag, msg, tr);
			break;
		case Log.DEBUG:
			Log.d(DARKMATTER_LOG_TAG + tag, msg, tr);
			break;
		case Log.INFO:
			Log.i(DARKMATTER_LOG_TAG + tag, msg, tr);
			break;
		case Log.WARN:
			Log.w(DARKMATTER_LOG_TAG + tag, msg, tr);
			break;
		case Log.ERROR:
		case Log.ASSERT:
			Log.e(DARKMATTER_LOG_TAG + tag, msg, tr);
			break;
		default:
			// An unknown level drops the caller's message and logs only this notice.
			Log.e(DARKMATTER_LOG_TAG + "Log", "Error - unsupported log level.");
			break;
		}
	}
}
