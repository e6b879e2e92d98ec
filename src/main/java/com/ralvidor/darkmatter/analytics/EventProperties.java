package com.ralvidor.darkmatter.analytics;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.darkmatter.gameservice.Usertypes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One analytics event's payload. toString writes the fields through Gson under their own names, so
 * renaming a field changes that JSON. Session-wide state lives in the static fields, and
 * createEvent copies it into each event.
 */
public class EventProperties {

	/**
	 * Ralvidor ID of the user. Access the user ID with
	 * DarkMatter.getInstance().getRalvidorID().
	 */
	private String mid;

	/**
	 * In-Game user ID (number provided by the game developer). Access the user
	 * ID with DarkMatter.getInstance().getUserID().
	 */
	private String uid;

	/**
	 * Name of the event in camalCase format. This name must start with a Verb.
	 * Examples: downloadGame, startLevel, spendCurrency etc.
	 */
	private String n;

	/**
	 * Category of the event.
	 */
	private String st1;

	/**
	 * Sub-Category of the event (related to category if applicable) Example:
	 * for spendCurrency an event's category might be AddricArrows
	 */
	private String st2;

	/**
	 * Sub-SubCategory of the event (related to subCategory if applicable).
	 * Example: for AddricArrows the actionName could be filetype
	 */
	private String st3;

	/**
	 * Value associated with the sub-subCategory. Example: for an event with
	 * action name of spendCurrency and the subCategory of AddricArrows, Value
	 * could be 100
	 */
	private String v;

	/**
	 * API version of the library
	 */
	private String api;

	/**
	 * Id of the platform for the user’s device. See PlatformID
	 */
	private String pid;

	/**
	 * Device ID
	 */
	private String did;

	/**
	 * Device OS
	 */
	private String os;

	/**
	 * Game ID provided by Ralvidor
	 */
	private String a;

	/**
	 * Server time stamp on the client’s device
	 */
	private String ts;

	/**
	 * game version
	 */
	private String ver;

	/**
	 * Client’s country code
	 */
	private String c;

	/**
	 * String representation of the device.
	 */
	private String d;

	/**
	 * Session time span
	 */
	public static double sessionLength;

	/**
	 * PlayerPref key for Session Length
	 */
	public static final String PREFSKEY_SESSION_LENGTH = "Ralvidor.Libraries.DarkMatter.Analytics.SessionLength";

	/**
	 * The total time a user has played the game
	 */
	public static double timeInGame;

	/**
	 * PlayerPref key for Timeplayed
	 */
	public static final String PREFSKEY_TIME_IN_GAME = "Ralvidor.Libraries.DarkMatter.Analytics.TimeInGame";

	/**
	 * Depricated PlayerPref key for TimePlayed The value is still used while
	 * migrating user
	 */
	public static final String PREFSKEY_TIME_IN_GAME_DEPRECATED = "Ralvidor.Libraries.Magic.Analytics.TimeInGame";

	/**
	 * PlayerPref key for the server to device time difference
	 */
	public static final String PREFSKEY_TIME_DIFF = "Ralvidor.Libraries.DarkMatter.Analytics.TimeDiff";

	/**
	 * PlayerPref key for firstLaunch
	 */
	public static final String PREFSKEY_FIRSTLAUNCH = "Ralvidor.Libraries.DarkMatter.Analytics.FirstLaunch";

	/**
	 * Depricated PlayerPref key for firstLaunch. The value is still used while
	 * migrating user
	 */
	public static final String PREFSKEY_FIRSTLAUNCH_DEPRECATED = "Ralvidor.Libraries.Magic.Analytics.FirstLaunch";

	/**
	 * Session ID, created anew each time the properties are initialized.
	 */
	public static String sessionID;

	/**
	 * Session ID of the event
	 */
	private String sid;

	/**
	 * Language of the client’s phone for system. Example: fr
	 */
	private String lg;

	/**
	 * AB test group. Payload ID belongs to. Or the test ID the client belongs
	 * to.
	 */
	public static String abGroup;

	/**
	 * AB test group of the event
	 */
	private String ab;

	/**
	 * Time zone of the client’s device
	 */
	private String tz;

	/**
	 * Custom parameter key values for sub events
	 */
	private String[] cp;

	/**
	 * The User Type
	 */
	private String[] ut;

	/**
	 * The difference between server time and the client's device time.
	 */
	private static double serverToDeviceTimeDifference;

	/**
	 * The time in game of the user
	 */
	private String tig;

	/**
	 * Gets ralvidor ID
	 * 
	 * @return Ralvidor ID
	 */
	public String getRalvidorID() {
		return mid;
	}

	/**
	 * Sets the ralvidor ID
	 * 
	 * @param newId - new ralvidor ID
	 */
	public void setRalvidorID(String newId) {
		mid = newId;
	}

	/**
	 * Gets event name
	 * 
	 * @return Name of event
	 */
	public String getName() {
		return n;
	}

	/**
	 * Sets custom parameters
	 * 
	 * @param customParams - Custom parameters to set
	 */
	public void setCustomParameters(String[] customParams) {
		cp = customParams;
	}

	/**
	 * Gets the timestamp
	 * 
	 * @return TimeStamp
	 */
	public String getTimeStamp() {
		return ts;
	}

	/**
	 * Sets the timestamp
	 * 
	 * @param timeStamp
	 */
	public void setTimeStamp(String timeStamp) {
		ts = timeStamp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "[EventProperties: " + DarkMatter.gson().toJson(this) + "]";
	}

	/**
	 * Gets the user data for tagging on events
	 * 
	 * @return User data
	 */
	public Map<String, Object> getUserData() {
		// Holds only the user, device and session fields. It leaves out the event name,
		// categories, value, timestamp, time in game and custom parameters. Entries may be null,
		// and "ut" holds the array itself.
		Map<String, Object> data = new HashMap<String, Object>();

		data.put("mid", mid);
		data.put("api", api);
		data.put("pid", pid);
		data.put("did", did);
		data.put("os", os);
		data.put("d", d);
		data.put("a", a);
		data.put("ver", ver);
		data.put("c", c);
		data.put("lg", lg);
		data.put("ab", ab);

		data.put("uid", uid);
		data.put("sid", sid);
		data.put("tz", tz);
		data.put("ut", ut);

		return data;
	}

	/**
	 * Create an event
	 * 
	 * @param name
	 *            - EventName
	 * @param cat
	 *            - Event's Category
	 * @param subcat
	 *            - Event's Subcategory
	 * @param subsubcat
	 *            - Event's Subsubcategory
	 * @param value
	 *            - Event Value
	 * @return Event properties
	 */
	public static EventProperties createEvent(String name, String cat, String subcat, String subsubcat, String value) {
		// Every value is read at this moment. Later changes to abGroup, sessionID, time in game or
		// the time difference affect only events created afterwards. Custom parameters are not
		// filled here; use setCustomParameters.
		EventProperties properties = new EventProperties();

		properties.mid = DarkMatter.getInstance().getRalvidorID();
		properties.api = "3.0.0.0";
		properties.pid = getCurrentPlatformID();
		properties.did = DarkMatter.getInstance().getDeviceID();
		properties.os = getDeviceOS();
		properties.d = getDeviceString();
		properties.a = DarkMatter.getInstance().getGameID();
		properties.ver = DarkMatter.getInstance().getGameVersion();
		properties.c = getCountryCode();
		properties.lg = getLanguage();
		properties.ab = abGroup;

		properties.uid = DarkMatter.getInstance().getUserID();
		properties.sid = sessionID;
		properties.tz = getTimeZone();
		properties.ts = getServerRelativeTimestamp();
		properties.tig = getTimeInGame();

		properties.n = name;

		properties.st1 = cat;
		properties.st2 = subcat;
		properties.st3 = subsubcat;
		properties.v = value;

		List<String> userTypeList = Usertypes.getInstance().getUserTypesServer();
		// Copied into a new array sized to the list, so later changes to the list do not reach
		// this event.
		properties.ut = userTypeList.toArray(new String[userTypeList.size()]);

		return properties;
	}

	/**
	 * Initializes all of the Event Properties
	 */
	public static void initializeProperties() {
		// Only the in-memory value is cleared; the stored session length key keeps whatever it
		// held.
		sessionLength = 0;

		// The current key wins. If only the old key exists, its value is copied up to the current
		// key and the old key is kept. Values come back as whole numbers, so any fraction from the
		// last session is lost.
		if (PlayerPrefs.HasKey(PREFSKEY_TIME_IN_GAME)) {
			timeInGame = PlayerPrefs.GetInt(PREFSKEY_TIME_IN_GAME);
		} else if (PlayerPrefs.HasKey(PREFSKEY_TIME_IN_GAME_DEPRECATED)) {
			timeInGame = PlayerPrefs.GetInt(PREFSKEY_TIME_IN_GAME_DEPRECATED);
			// Save the value up to the new key
			PlayerPrefs.SetInt(PREFSKEY_TIME_IN_GAME, (int) timeInGame);
		} else {
			timeInGame = 0;
		}

		// A new ID on every call, so events created before and after a call carry different
		// session IDs.
		sessionID = UUID.randomUUID().toString();

		if (PlayerPrefs.HasKey(PREFSKEY_TIME_DIFF)) {
			serverToDeviceTimeDifference = PlayerPrefs.GetInt(PREFSKEY_TIME_DIFF);
		} else {
			serverToDeviceTimeDifference = 0;
		}
	}

	/**
	 * Updates the session length and time in game
	 * 
	 * @param deltaTime - delta time
	 */
	public static void updateTimeSpans(double deltaTime) {
		// Session length is only counted while its key exists. resetSessionLength creates the key,
		// and deleteSessionLength stops the counting.
		if (PlayerPrefs.HasKey(PREFSKEY_SESSION_LENGTH)) { // check to see if it exists
			sessionLength += deltaTime;
			// Stored truncated, e.g. 12.7 is saved as 12, while the in-memory total keeps the
			// fraction.
			PlayerPrefs.SetInt(PREFSKEY_SESSION_LENGTH, (int) sessionLength);
		}

		timeInGame += deltaTime;
		// Time in game is always counted and saved, truncated the same way.
		PlayerPrefs.SetInt(PREFSKEY_TIME_IN_GAME, (int) timeInGame);
	}

	/**
	 * Resets the session length
	 */
	public static void resetSessionLength() {
		sessionLength = 0;

		// Writing 0 also creates the key, which turns on session length counting in
		// updateTimeSpans.
		PlayerPrefs.SetInt(PREFSKEY_SESSION_LENGTH, (int) sessionLength); // 0 out the
		// session length
		// for the
		// previous session
		// data.
	}

	/**
	 * Deletes the session length; zeroed too, so an ended session is not ended again (on quit)
	 */
	public static void deleteSessionLength() {
		sessionLength = 0;
		PlayerPrefs.DeleteKey(PREFSKEY_SESSION_LENGTH);
	}

	/**
	 * Sets the time difference
	 * 
	 * @param newDiff - New underlying time difference
	 */
	public static void setTimeDifference(double newDiff) {
		serverToDeviceTimeDifference = newDiff;
		// Persisted truncated toward zero, e.g. 3.8 is saved as 3, while this session keeps using
		// 3.8.
		PlayerPrefs.SetInt(PREFSKEY_TIME_DIFF, (int) serverToDeviceTimeDifference);
	}

	/**
	 * Gets the underlying time difference
	 * 
	 * @return Time difference
	 */
	public static double getTimeDifference() {
		return serverToDeviceTimeDifference;
	}

	/**
	 * Gets the current platform id
	 * 
	 * @return Current platform ID
	 */
	private static String getCurrentPlatformID() {
		String platformID;

		// Only ever reports GOOGLE_PLAY or ANDROID_EMULATOR; the other PlatformID values are never
		// produced here.
		if (NativeUtilities.isSimulator()) {
			platformID = Integer.toString(PlatformID.ANDROID_EMULATOR.getNumVal());
		} else {
			platformID = Integer.toString(PlatformID.GOOGLE_PLAY.getNumVal());
		}

		return platformID;
	}

	/**
	 * Gets the device OS
	 * 
	 * @return Device OS
	 */
	private static String getDeviceOS() {
		return NativeUtilities.getDeviceOS();
	}

	/**
	 * Gets device complete device info
	 * 
	 * @return Device info
	 */
	private static String getDeviceString() {
		return NativeUtilities.getDeviceString();
	}

	/**
	 * Gets current user's country code
	 * 
	 * @return The user's country code
	 */
	private static String getCountryCode() {
		return NativeUtilities.getCountryCode();
	}

	/**
	 * Gets the language
	 * 
	 * @return The user's language
	 */
	private static String getLanguage() {
		return NativeUtilities.getLanguage();
	}

	/**
	 * Gets the time in game
	 * 
	 * @return The user's time in game
	 */
	private static String getTimeInGame() {
		// Drops the fraction, e.g. 95.9 becomes "95".
		return Long.toString((long) timeInGame);
	}

	/**
	 * Gets the timezone
	 * 
	 * @return The user's timezone
	 */
	private static String getTimeZone() {
		// Pattern "Z" gives the current offset from UTC, e.g. "-0500", so daylight saving is
		// reflected. A new formatter is made per call because SimpleDateFormat is not safe to
		// share across threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat("Z");
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(new Date());
	}

	/**
	 * Gets the current server relative timestamp
	 * 
	 * @return The time now
	 */
	private static String getServerRelativeTimestamp() {
		// Device clock in seconds plus the stored difference, truncated: 1000.9 with a difference
		// of -5 gives "995".
		double currentUTC = new Date().getTime() / 1000.0;
		return Long.toString((long) (currentUTC + serverToDeviceTimeDifference));
	}

}
