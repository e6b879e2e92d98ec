/*
 * Static helpers for the rest of the SDK: device and app facts, the advertising ID, MD5 hex
 * strings, and a small JSON record of user info kept in a file on external storage. initialize()
 * loads that record into localRecord and starts a background advertising-ID lookup, which
 * onResume() repeats. The ID lands in _advertisingID when the task finishes. getProperty reads
 * user info only from the in-memory record, and only when its fileVersion passes a range check;
 * saveProperty rebuilds the record and writes it back. The package-info and locale getters read
 * from DarkMatter's current activity and fall back to an empty string when it is absent.
 */
package com.ralvidor.darkmatter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.json.JSONObject;

public class NativeUtilities
{
	// ralvidor ID portion
	private static JSONObject localRecord = null;
	private final static String LOCALRECORD_DIRECTORY = "/Android/data/com.ralvidor.darkmatter/files/";
	private final static String LOCALRECORD_FILE = "LocalRecord.dat";
	private final static Charset LOCALRECORD_CHARSET = Charset.forName("UTF-8");
	private final static String MID_KEY = "ralvidorID";
	private final static String VERSION_KEY = "fileVersion";
	private final static String USERINFO_KEY = "userInfo";
	/**
	 * Version stamped on every record saveProperty writes. Records read by getProperty must
	 * compare strictly above MIN and strictly below MAX.
	 */
	private final static String DARKMATTERSHAREDLOCALRECORDVERSION = "1.0.1";
	private final static String DARKMATTERSHAREDLOCALRECORDMINVERSION = "0.0.0";
	private final static String DARKMATTERSHAREDLOCALRECORDMAXVERSION = "2.0.0";

    /**
     * Empty until a GetGoogleAdIDTask finishes, and set back to empty by any later lookup that
     * fails or finds ad tracking limited.
     */
    private static String _advertisingID = "";


	public static void initialize()
	{
        // The record is loaded synchronously, so getProperty works as soon as initialize returns;
        // the ad ID arrives later.
        loadData();

        GetGoogleAdIDTask task = new GetGoogleAdIDTask();
        task.execute();
	}

    public static void onResume()
    {
        // Re-runs the lookup so that a change of ad ID or of the limit-tracking setting made while
        // the app was away is picked up.
        GetGoogleAdIDTask task = new GetGoogleAdIDTask();
        task.execute();
    }

    /**
     * Runs the blocking Play services lookup on a worker thread, and onPostExecute then stores the
     * result on the main thread. Any of the three caught failures leaves adInfo null, which yields
     * an empty ID.
     */
    private static class GetGoogleAdIDTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... strings)
        {
            // Uses DarkMatter's activity, not sCurrentActivity, so that activity must be set
            // before the task runs.
            Activity act = DarkMatter.getInstance().getActivity();
            AdvertisingIdClient.Info adInfo = null;
            try
            {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(act.getApplicationContext());
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e)
            {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e)
            {
                e.printStackTrace();
            }
            // The advertising id or empty string if ad tracking should be limited.
            return ((adInfo == null || adInfo.isLimitAdTrackingEnabled()) ? "" : adInfo.getId());
        }

        @Override
        protected void onPostExecute(String id)
        {
            _advertisingID = id;
        }
    }

    public static void setActivity(Activity act)
    {
        sCurrentActivity = act;
    }

    public static Activity sCurrentActivity;

	// ralvidor id portion

	private static void loadData()
	{
		// Nothing happens when storage is not readable or the file is missing, so localRecord
		// keeps its previous value, which is null at startup. Unparsable contents are logged and
		// also leave it unchanged.
		if(AndroidFileUtilities.isExternalStorageReadable())
		{
			byte[] data = AndroidFileUtilities.getBytesFromFile(LOCALRECORD_FILE, LOCALRECORD_DIRECTORY, true);
			if(data != null)
			{
				try 
				{
					String jsonString = new String(data, LOCALRECORD_CHARSET);
					localRecord = new JSONObject(jsonString);
				} catch (Exception e) {
					DarkMatter.Log(Log.ERROR, "DarkMatter.NativeUtilities", "loadData Error", e);
				}
			}
		}
	}

	private static void saveData()
	{
		// With no record in memory nothing is written, so any existing file is left as it is.
		if(AndroidFileUtilities.isExternalStorageWritable())
		{
			byte[] byteData = null;
			if(localRecord != null)
			{
				String jsonDataString = localRecord.toString();
				byteData = jsonDataString.getBytes(LOCALRECORD_CHARSET);
			}
			if(byteData != null)
			{
				AndroidFileUtilities.writeBytesToFile(LOCALRECORD_FILE, LOCALRECORD_DIRECTORY, true, byteData);
			}
		}
	}

	/**
	 * This retrieves the Ralvidor ID that was stored in the LocalRecord.dat file from an earlier game.
	 * @return
	 * 		Returns the Ralvidor ID if one was found, or null if no file was found or if it does not have a Ralvidor ID.
	 */
	public static String getRalvidorID()
	{
		return getProperty(MID_KEY);
	}

	public static String getProperty(String key)
	{
		String property = null;

		if(localRecord != null)
		{
			if(localRecord.has(VERSION_KEY))
			{
				String loadedVersion = localRecord.optString(VERSION_KEY, "0");
				Version loadedVer = new Version(loadedVersion);
				Version minVer = new Version(DARKMATTERSHAREDLOCALRECORDMINVERSION);
				Version maxVer = new Version(DARKMATTERSHAREDLOCALRECORDMAXVERSION);
				//check file version
				if(loadedVer.compareTo(minVer) > 0 && loadedVer.compareTo(maxVer) < 0)
				{
					if(localRecord.has(USERINFO_KEY))
					{
						JSONObject userInfo = localRecord.optJSONObject(USERINFO_KEY);
						if(userInfo.has(key))
						{
							property = userInfo.optString(key, null);
						}
					}
				}

				// An empty stored value is reported as null, so callers get null for both missing
				// and blank data.
				if (isNullOrEmpty(property))
				{
					property = null;
				}
			}
		}

		return property;
	}

	/**
	 * This saves a ralvidor ID to the shared LocalRecord.dat file.
	 * 
	 * @param mid
	 * 		The Ralvidor ID string
	 */
	public static void saveRalvidorID(String mid)
	{
		saveProperty(MID_KEY, mid);
	}

	/**
	 * Builds a fresh record holding only this key under userInfo, so any other stored property is
	 * dropped from memory and from the file. The write is skipped when the loaded record's version
	 * is newer than 1.0.1; a record without fileVersion is overwritten. Exceptions are swallowed.
	 */
	private static void saveProperty(String key, String value)
	{
		boolean write = true;

		if(localRecord != null)
		{
			if(localRecord.has(VERSION_KEY))
			{
				String loadedVersion = localRecord.optString(VERSION_KEY, "0");
				Version loadedVer = new Version(loadedVersion);
				Version currVer = new Version(DARKMATTERSHAREDLOCALRECORDVERSION);
				//check file version
				if(currVer.compareTo(loadedVer) < 0)
				{
					write = false;
				}
			}
		}
		if(write)
		{
			try 
			{
				localRecord = new JSONObject();
				JSONObject userInfo = new JSONObject();
				userInfo.put(key, value);
				localRecord.put(VERSION_KEY, DARKMATTERSHAREDLOCALRECORDVERSION);
				localRecord.put(USERINFO_KEY, userInfo);

				saveData();
			} catch (Exception e) {}
		}
	}

	public static String getDeviceID()
	{
		// Returns an empty string before the first lookup completes or when tracking is limited.
		return _advertisingID;
	}

	public static String getDeviceOS()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getDeviceString()
	{
		return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
	}

	public static String getCountryCode()
	{
		String countryCode = "";
		// Empty when no activity is set; otherwise the locale's country code, which may itself be
		// empty.
		if(DarkMatter.getInstance().getActivity() != null)
			countryCode = DarkMatter.getInstance().getActivity().getResources().getConfiguration().locale.getCountry();
		return countryCode;
	}

	public static String getLanguage()
	{
		String languageCode = "";
		// Returns the language's display name (for example "English"), not a code, and an empty
		// string without an activity.
		if(DarkMatter.getInstance().getActivity() != null)
			languageCode = DarkMatter.getInstance().getActivity().getResources().getConfiguration().locale.getDisplayLanguage();
		return languageCode;
	}

	public static boolean isSimulator()
	{
		// Matches any PRODUCT containing "sdk", such as "sdk_gphone_x86"; the optional underscores
		// do not narrow the match.
		return android.os.Build.PRODUCT.matches(".*_?sdk_?.*");
	}

	public static String getGameVersion()
	{
		if(DarkMatter.getInstance().getActivity() != null)
		{
			try
			{
				// Flag 0 requests no extra package data. Any failure, such as a missing package,
				// falls through to the empty string.
				PackageInfo pInfo = DarkMatter.getInstance().getActivity().getPackageManager().getPackageInfo(DarkMatter.getInstance().getActivity().getPackageName(), 0);
				return pInfo.versionName;
			}
			catch (Exception e) {
			}
		}
		return "";
	}

	public static String getBundleVersion()
	{
		if(DarkMatter.getInstance().getActivity() != null)
		{
			try
			{
				PackageInfo pInfo = DarkMatter.getInstance().getActivity().getPackageManager().getPackageInfo(DarkMatter.getInstance().getActivity().getPackageName(), 0);
				// versionCode as decimal text, e.g. 42 becomes "42".
				return String.valueOf(pInfo.versionCode);
			}
			catch (Exception e)
			{
			}
		}
		return "";
	}


	public static String getApplicationName()
	{

	    // Assumes DarkMatter's activity is set.
	    final Context context = DarkMatter.getInstance().getActivity().getApplicationContext();
	    final ApplicationInfo applicationInfo = context.getApplicationInfo();
	    final int stringId = applicationInfo.labelRes;
	    // labelRes 0 means the label is stored as literal text rather than as a string resource.
	    return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	public static String getHTTPProxyHost() {
		// Null when the JVM property is unset.
		return System.getProperty("http.proxyHost");
	}
	public static String getHTTPProxyPort() {
		return System.getProperty("http.proxyPort");
	}


	/**
	 * Lower-case hex of the 16-byte digest, or an empty string if hashing failed.
	 */
	private static String MD5(String text)
	{
		String resultString = "";
		byte[] md5Bytes = MD5Bytes(text);

		if (md5Bytes != null)
		{
			StringBuilder hexString = new StringBuilder();
			for (byte b: md5Bytes)
			{
				// Masking with 0xff turns a negative byte into 0-255, e.g. (byte)-1 gives "ff".
				// Padding turns 0x0a's "a" into "0a", so each byte always takes two characters.
				String hss = Integer.toHexString(0xff & b);
				while (hss.length() < 2)
				{
					hss = "0" + hss;
				}
				hexString.append(hss);
			}
			resultString = hexString.toString();
		}

		return resultString;
	}

	public static String byteArrayToHex(byte[] a) {
		// Same hex form via "%02x", which formats a negative byte as its unsigned value, e.g. -1
		// gives "ff".
		StringBuilder sb = new StringBuilder(a.length * 2);
		for (byte b : a)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static byte[] MD5Bytes(String inputString)
	{
		// getBytes() uses the platform default charset, so for non-ASCII text the hash depends on
		// that charset.
		return MD5Bytes(inputString.getBytes());
	}

	private static byte[] MD5Bytes(byte[] data)
	{
		byte[] md5Bytes = null;

		try
		{
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(data);
			md5Bytes = m.digest();

			// Normalises the digest to HASH_SIZE bytes: shorter output is zero-filled and longer
			// output is cut to its first 16 bytes.
			if (md5Bytes.length != HASH_SIZE)
			{
				byte[] newByteData = new byte[HASH_SIZE];
				for(int x = 0; x < HASH_SIZE; x++)
				{
					if(x < md5Bytes.length)
						newByteData[x] = md5Bytes[x];
					else
						newByteData[x] = 0;
				}
				md5Bytes = newByteData;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure returns null, which MD5 turns into an empty string.
			md5Bytes = null;
		}

		return md5Bytes;
	}

	public static boolean isNullOrEmpty(String field)
	{
		return field == null || field.isEmpty();
	}

	private static final int HASH_SIZE = 16;//128 bits//16bytes

	private static final int MAX_FILE_SIZE = 10485760;//10mb in bytes

}
