/*
 * Holds a lazily created singleton that configures and opens the UserVoice feedback SDK for the
 * current activity. Each init builds a Config whose custom fields describe the app and device,
 * read from EnvironmentAndroid, plus a player id. setActivity initializes with an empty player id,
 * and openUserVoice initializes again with the real id before launching UserVoice.
 */
package com.ralvidor.uservoice;

import android.app.Activity;
import android.util.Log;

import com.ralvidor.runtimeenvironment.EnvironmentAndroid;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.HashMap;
import java.util.Map;

public class UserVoiceManager
{
	private static UserVoiceManager mInstance;

	protected Activity mActivity;

	/**
	 * Reinitializes the SDK on every call; EnvironmentAndroid must already have an instance, and
	 * mActivity must be set, as setActivity does before calling this.
	 */
	private void init(String playerId)
	{
		Config config = new Config("feedback.example");
		config.setTopicId(49350);
		config.setForumId(271461);

		// custom data

		String appName = EnvironmentAndroid.getInstance().getAppName();
		String deviceName = EnvironmentAndroid.getInstance().getDeviceHardwareName();
		String deviceOSVersion = EnvironmentAndroid.getInstance().getDeviceOSVersion();
		String deviceLanguage = EnvironmentAndroid.getInstance().getDeviceLanguage();
		String deviceCountry = EnvironmentAndroid.getInstance().getDeviceCountry();
		String appVersion = EnvironmentAndroid.getInstance().getVersionNumber();

		Map<String, String> map = new HashMap<>();
		map.put("app_name", appName);
		map.put("device", deviceName);
		map.put("os_version", deviceOSVersion);
		// The language goes in under both "langugae" and "language", so either key is filled.
		map.put("langugae", deviceLanguage);
		map.put("language", deviceLanguage);
		map.put("country", deviceCountry);
		map.put("app_version", appVersion);
		map.put("V5_User_ID", playerId);

		config.setCustomFields(map);

		UserVoice.init(config, mActivity);
	}

	public static UserVoiceManager getInstance()
	{
		Log.e("UserVoiceManager", "getInstance()");
		if (mInstance == null)
		{
			Log.e("UserVoiceManager", "getInstance() created new instance");
			mInstance = new UserVoiceManager();
		}
		return mInstance;
	}

	public void setActivity(Activity activity)
	{
		Log.e("MoPubManager", "setActivity(): " + activity);
		this.mActivity = activity;

		// Gives UserVoice an initial configuration with an empty V5_User_ID; openUserVoice
		// replaces it.
		init("");
	}

	public void openUserVoice(String playerIdForUserVoice)
	{
		init(playerIdForUserVoice);
		UserVoice.launchUserVoice(mActivity);
	}
}
