/*
 * Exposes each EnvironmentAndroid query as a static method that forwards to the stored instance,
 * so callers need no object reference. EnvironmentAndroid.setInstance must have run first;
 * otherwise, with assertions off, every call fails with a NullPointerException on the null
 * instance.
 */
package com.ralvidor.runtimeenvironment;

public class EnvironmentAndroidInterface
{
	/**
	 * Private constructor: the class holds only static forwarders and is never instantiated.
	 */
	private EnvironmentAndroidInterface() {}

	public static float staticGetXDPI()
	{
		return EnvironmentAndroid.getInstance().getXDPI();
	}

	public static float staticGetYDPI()
	{
		return EnvironmentAndroid.getInstance().getYDPI();
	}

	/**
	 * Result is in inches, derived from pixel size and DPI.
	 */
	public static float staticGetScreenDiagonalInches()
	{
		return EnvironmentAndroid.getInstance().getScreenDiagonalInches();
	}

	public static boolean staticOpenURL(String url)
	{
		return EnvironmentAndroid.getInstance().openURL(url);
	}

	public static String staticGetProxyName()
	{
		return EnvironmentAndroid.getInstance().getProxyName();
	}

	public static int staticGetProxyPort()
	{
		// 0 means no proxy port was found.
		return EnvironmentAndroid.getInstance().getProxyPort();
	}

	public static boolean staticIsNetworkAvailable()
	{
		return EnvironmentAndroid.getInstance().isNetworkAvailable();
	}

	public static void staticVibrate(int duration)
	{
		EnvironmentAndroid.getInstance().vibrate(duration);
	}

	public static String staticGetVersionNumber()
	{
		return EnvironmentAndroid.getInstance().getVersionNumber();
	}

	public static String staticGetInstallerPackageName()
	{
		return EnvironmentAndroid.getInstance().getInstallerPackageName();
	}

	public static String staticGetAppName()
	{
		return EnvironmentAndroid.getInstance().getAppName();
	}

	public static String staticGetDeviceHardwareName()
	{
		return EnvironmentAndroid.getInstance().getDeviceHardwareName();
	}

	public static String staticGetRegServerID()
	{
		return EnvironmentAndroid.getInstance().getRegServerID();
	}

	/**
	 * Returns the encoded form of the ANDROID_ID, not the raw value.
	 */
	public static String staticGetDeviceAndroidID()
	{
		return EnvironmentAndroid.getInstance().getDeviceAndroidID();
	}

	public static String staticGetDeviceOSVersion()
	{
		return EnvironmentAndroid.getInstance().getDeviceOSVersion();
	}
	public static String staticGetDeviceLanguage()
	{
		return EnvironmentAndroid.getInstance().getDeviceLanguage();
	}
	public static String staticGetAppBuildID()
	{
		return EnvironmentAndroid.getInstance().getAppBuildID();
	}

	public static String staticGetDeviceCountry()
	{
		return EnvironmentAndroid.getInstance().getDeviceCountry();
	}

	public static String staticGetDownloadPath()
	{
		return EnvironmentAndroid.getInstance().getDownloadPath();
	}

	public static String staticGetExternalStorageDirectory()
	{
		return EnvironmentAndroid.getInstance().getExternalStorageDirectory();
	}

	public static String staticGetExternalFilesDirectory()
	{
		return EnvironmentAndroid.getInstance().getExternalFilesDirectory();
	}

	/**
	 * Returns EnvironmentAndroid.EMAIL_SUCCESS or EMAIL_FAILURE.
	 */
	public static int staticOpenEmailClient(String to, String subject, String body)
	{
	    return EnvironmentAndroid.getInstance().openEmailClient(to, subject, body);
	}

	/**
	 * Megabytes read from /proc/meminfo, or -1 if it cannot be read.
	 */
	public static long staticGetDeviceRAM()
	{
		return EnvironmentAndroid.getInstance().getDeviceRAM();
	}

	public static String staticGetAPKPath()
	{
	    return EnvironmentAndroid.getInstance().getAPKPath();
	}

	/**
	 * Forwards to getHmacSha256Value, which returns a lowercase hex digest or "" on failure.
	 */
	public static String staticGetHmacSha265Value(String key, String message)
	{
		return EnvironmentAndroid.getInstance().getHmacSha256Value(key, message);
	}
}
