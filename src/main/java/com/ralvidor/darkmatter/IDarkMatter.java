/*
 * Declares the library core's contract for the activity, identifiers, tokens, analytics flag and
 * tracker, SDK versions and error logging; DarkMatter implements it as a lazily created singleton.
 */
package com.ralvidor.darkmatter;

import android.app.Activity;

import java.util.List;

public interface IDarkMatter {

	List<String> getSDKVersions();

	IAnalyticsTracker getAnalytics();

	void setAnalytics(IAnalyticsTracker tracker);

	Activity getActivity();

	String getRalvidorID();

	void setRalvidorID(String newId);

	String getUserID();

	void setUserID(String newId);

	boolean getSendAnalytics();

	void setSendAnalytics(boolean value);

	String getDeviceID();

	String getGameVersion();

	String getPlatformID();

	void setPlatformID(String platID);

	String getGameID();

	void setGameID(String gmID);

	/**
	 * In DarkMatter, isDebugBuild picks the dev token, else the prod token.
	 */
	String getGameToken();

	boolean isDebugBuild();

	void logDarkMatterError(String errorKey, DarkMatterError error);

	/**
	 * Sends under the caller's event name, where the other overload uses "_dmerror".
	 */
	void logDarkMatterError(String eventName, String errorKey,
			String... customParameters);

	void addSDKVersion(String sdkver);

}
