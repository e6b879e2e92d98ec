/*
 * Wraps an Activity to answer device, app, network and storage queries and to launch browser and
 * email intents. The constructor also hands the activity's assets to AssetManagerAdapter, and one
 * instance is stored statically through setInstance so static callers can reach it. Several
 * methods turn failures into fallback return values such as null, "", 0, -1 or false instead of
 * throwing.
 */
package com.ralvidor.runtimeenvironment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvidor.darkmatter.NativeUtilities;
import com.sdkbox.adbooster.MD5Encoder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class EnvironmentAndroid
{
	public static void setInstance(EnvironmentAndroid environment)
	{
		mInstance = environment;
	}

	/**
	 * The assert only checks when assertions are enabled; otherwise this returns null until
	 * setInstance has been called.
	 */
	public static EnvironmentAndroid getInstance()
	{
		assert( mInstance != null );
		return mInstance;
	}

	public EnvironmentAndroid(Activity activity, String appName)
	{
		mActivity = activity;

		mAppName = appName;

		// Constructing this object is what makes AssetManagerAdapter usable, so it must happen
		// before any asset read.
		AssetManagerAdapter.setAssetManager( activity.getAssets());
	}

	public float getXDPI()
	{
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.xdpi;
	}

	public float getYDPI()
	{
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.ydpi;
	}

	/**
	 * Converts pixel width and height to inches with the per-axis DPI, then takes the Pythagorean
	 * diagonal; e.g. 1080x1920 px at 480 dpi on both axes gives 2.25 by 4.0 inches and a diagonal
	 * of about 4.59.
	 */
	public float getScreenDiagonalInches()
	{
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float width_inches = dm.widthPixels / dm.xdpi;
		float height_inches = dm.heightPixels / dm.ydpi;

		return (float) Math.sqrt( (width_inches*width_inches) + (height_inches*height_inches) );
	}

	/**
	 * Returns false only when no installed activity can handle the view intent for the parsed URL.
	 */
	public boolean openURL(String url)
	{
	    boolean result = true;

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try
		{
			mActivity.startActivity(browserIntent);
		}
		catch(ActivityNotFoundException e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * From API 11 the host comes from the http.proxyHost system property, before that from the
	 * Proxy helper; a missing host is returned as "" so callers never get null.
	 */
	public String getProxyName()
	{
		String proxy_host;
		if (android.os.Build.VERSION.SDK_INT >= API_VERSION_11)
		{
			proxy_host = System.getProperty(SYSTEM_PROPERTY_PROXY_HOST);
		}
		else
		{
			proxy_host = android.net.Proxy.getHost(mActivity.getApplicationContext());
		}

		if (proxy_host == null)
		{
			proxy_host = "";
		}

		return proxy_host;
	}

	/**
	 * An absent http.proxyPort property leaves 0, and -1 from either source is also mapped to 0,
	 * so 0 means no port is known.
	 */
	public int getProxyPort()
	{
		int proxy_port_number = 0;
		if (android.os.Build.VERSION.SDK_INT >= API_VERSION_11)
		{
			if( System.getProperty(SYSTEM_PROPERTY_PROXY_PORT) != null )
			{
				proxy_port_number = Integer.parseInt(System.getProperty(SYSTEM_PROPERTY_PROXY_PORT));
			}
		}
		else
		{
			proxy_port_number = android.net.Proxy.getPort(mActivity.getApplicationContext());
		}

		if (proxy_port_number == -1)
		{
			proxy_port_number = 0;
		}

		return proxy_port_number;
	}

	public boolean isNetworkAvailable()
	{
	    ConnectivityManager connectivity_manager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo active_network_info = connectivity_manager.getActiveNetworkInfo();
	    // No active network gives false, as does one that does not report itself connected.
	    return active_network_info != null && active_network_info.isConnected();
	}

	public void vibrate(int duration)
	{
		Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);

		// Vibrate for duration milliseconds
		v.vibrate(duration);
	}

	public String getAppName()
	{
		return mAppName;
	}

	public String getVersionNumber()
	{
		String result = null;

		try
		{
			// Null is returned when the package lookup fails.
			result = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		}

		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public String getInstallerPackageName()
	{
		String result = null;

		try
		{
			result = mActivity.getPackageManager().getInstallerPackageName(mActivity.getPackageName());
		}
		catch (Exception e)
		{
			// Null return value, no errors.
			e.printStackTrace();
		}

		return result;
	}

	public String getDeviceHardwareName()
	{
		return android.os.Build.MODEL;
	}

	public String getRegServerID()
	{
		return NativeUtilities.getDeviceID();
	}

	public String getDeviceAndroidID()
	{
		String result = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The raw ANDROID_ID is not returned; it is passed through MD5Encoder.encode first.
		return MD5Encoder.encode(result);
	}

	public String getAppBuildID()
	{
		String result;

		try
		{
			Context context = mActivity.getApplicationContext();

			// The integer versionCode is returned as decimal text, e.g. 42 becomes "42"; any
			// failure gives "" and a log line.
			Integer version_code = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
			result = version_code.toString();
		}
		catch(Exception e)
		{
			result = "";
			Log.e(TAG, "Error. getBuildID. " + e.toString());
		}

		return result;
	}

	public String getDeviceOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public String getDeviceLanguage()
	{
		return java.util.Locale.getDefault().getLanguage();
	}

	public String getDeviceCountry()
	{
		return java.util.Locale.getDefault().getCountry();
	}

	public int openEmailClient(String to, String subject, String body)
	{
		int result = EMAIL_SUCCESS;

		Intent email_intent = new Intent(android.content.Intent.ACTION_SEND);
		email_intent.setType("text/plain");
		email_intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {to});
		email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		email_intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		try
		{
			// The chooser makes the system show an app picker; EMAIL_FAILURE is returned only if
			// no activity can be started.
			mActivity.startActivity(Intent.createChooser(email_intent, null));
		}
		catch(android.content.ActivityNotFoundException e)
		{
			result = EMAIL_FAILURE;
		}

		return result;
	}

	/**
	 * Uses the external cache directory only when external storage is mounted read-write;
	 * read-only or any other state falls back to the internal files directory.
	 */
	public String getDownloadPath()
	{
		String state = Environment.getExternalStorageState();
		String path;

		if( Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			path = mActivity.getApplicationContext().getExternalCacheDir().getPath();
		}
		else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			Log.i(TAG, "External Cache is Read-Only");
			path = mActivity.getApplicationContext().getFilesDir().getPath();
		}
		else
		{
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write.
			Log.i(TAG, "External Cache is unreachable / unmounted");
			path = mActivity.getApplicationContext().getFilesDir().getPath();
		}

		return path;
	}

	public String getExternalStorageDirectory()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public String getExternalFilesDirectory()
	{
		return mActivity.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
	}

	public long getDeviceRAM()
	{
		long initial_memory;
		String meminfo_path = "/proc/meminfo";

		try
		{
			FileReader local_file_reader = new FileReader(meminfo_path);
			BufferedReader local_buffered_reader = new BufferedReader(local_file_reader, 8192);
			// The first line of /proc/meminfo is MemTotal in kB; e.g. "MemTotal:  2048000 kB"
			// splits into "MemTotal:", "2048000", "kB", and 2048000 / 1024 gives 2000, so the
			// result is in MB.
			initial_memory = (Integer.valueOf(local_buffered_reader.readLine().split("\\s+")[1]).intValue() / 1024);
			local_buffered_reader.close();
		}
		catch (IOException e)
		{
			// -1 signals that the file could not be read.
			initial_memory = -1;
		}

		return initial_memory;
	}

	public String getAPKPath()
	{
		ApplicationInfo applicationInfo = mActivity.getApplicationInfo();
		return applicationInfo.sourceDir;
	}

	/**
	 * Computes HMAC-SHA256 of the UTF-8 bytes of message keyed by the UTF-8 bytes of key and
	 * returns it as lowercase hex; any exception is logged and yields "".
	 */
	public String getHmacSha256Value(String key, String message)
	{
		String result = "";

		try
		{
			javax.crypto.SecretKey signing_key = new javax.crypto.spec.SecretKeySpec(key.getBytes("UTF-8"), "HMACSHA256");

			javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HMACSHA256");
			mac.init(signing_key);

			byte[] digest = mac.doFinal(message.getBytes("UTF-8"));

			StringBuilder sig = new StringBuilder();
			for (byte digest_element : digest)
			{
				// Masking with 0xFF turns a negative byte into 0..255, and one-digit results get a
				// leading zero so each byte is two characters; e.g. byte 0x0A gives "a", padded to
				// "0a", and the 32-byte digest becomes 64 characters.
				String hex = Integer.toHexString(0xFF & digest_element);
				if (hex.length() == 1)
				{
					sig.append('0');
				}
				sig.append(hex);
			}
			result = sig.toString();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "getHmacSha256Value: " + ex.getMessage());
		}

		return result;
	}

	protected Activity mActivity = null;
	private static EnvironmentAndroid mInstance = null;

	protected String mAppName = null;

	/**
	 * Return codes of openEmailClient.
	 */
	public static final int EMAIL_SUCCESS = 0;
	public static final int EMAIL_FAILURE = 1;

	protected static final String SYSTEM_PROPERTY_PROXY_HOST = "http.proxyHost";
	protected static final String SYSTEM_PROPERTY_PROXY_PORT = "http.proxyPort";

	/**
	 * Threshold both proxy getters use to choose between system properties and the older Proxy
	 * API.
	 */
	protected static final int API_VERSION_11 = 11;

	private static final String TAG = "EnvironmentAndroid.java";
}
