/*
 * Checks, under Robolectric, that the static EnvironmentAndroidInterface queries and actions
 * answer from the Android framework of a launched SkipBoActivity, and that AssetManagerAdapter
 * reads asset text. launch sets the device model, mounted external storage, the secure Android id
 * and the installer package before building the activity, so each test starts from these values.
 * restoreProxy puts the proxy system properties back as they were when the test instance was made.
 * The tests change one device condition at a time, through Robolectric shadows or system
 * properties, and compare each static call with what the framework reports.
 */
package com.ralvidor.runtimeenvironment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;

import com.ralvidor.skipBo.SkipBoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.ralvidor.runtimeenvironment.EnvironmentAndroidInterface.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device queries and actions the native game makes through EnvironmentAndroidInterface, and its asset reads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceQueriesTest
{
	/**
	 * The application Robolectric creates for the test; its directories, package manager and
	 * shadows are what the static queries are compared with.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so these two fields hold the proxy properties as
	 * they stood before that test, possibly null.
	 */
	private final String proxyHost = System.getProperty("http.proxyHost");
	private final String proxyPort = System.getProperty("http.proxyPort");
	private SkipBoActivity activity;

	@Before
	public void launch()
	{
		ShadowBuild.setModel("Test Phone");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The Android id query in queriesAnswerFromTheDevice returns a 32-digit hex string, not
		// this raw "abc", so the stored value is not returned as is.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		activity = Robolectric.buildActivity(SkipBoActivity.class).setup().get();
	}

	@After
	public void restoreProxy()
	{
		setOrClear("http.proxyHost", proxyHost);
		setOrClear("http.proxyPort", proxyPort);
	}

	private static void setOrClear(String key, String value)
	{
		// System.setProperty throws NullPointerException for a null value, so a property that was
		// absent before the test is cleared instead.
		if (value == null) System.clearProperty(key); else System.setProperty(key, value);
	}

	@Test
	public void queriesAnswerFromTheDevice()
	{
		// The display shadow comes from the activity's own window manager, and the dpi and
		// diagonal queries read these values back.
		ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
		display.setWidth(1080);
		display.setHeight(1920);
		display.setXdpi(432f);
		display.setYdpi(432f);
		assertEquals(432f, staticGetXDPI(), 0f);
		assertEquals(432f, staticGetYDPI(), 0f);
		// The expected diagonal follows from the sizes set above: 1080/432 = 2.5 in and 1920/432 ≈
		// 4.44 in, and sqrt(2.5² + 4.44²) ≈ 5.10, within the 0.01 tolerance.
		assertEquals(5.1f, staticGetScreenDiagonalInches(), 0.01f);

		assertTrue(staticIsNetworkAvailable());
		assertEquals("skipbofree", staticGetAppName());
		assertEquals("1.0", staticGetVersionNumber());
		assertEquals("1", staticGetAppBuildID());
		assertEquals("com.android.vending", staticGetInstallerPackageName());
		assertEquals("Test Phone", staticGetDeviceHardwareName());
		assertEquals(Build.VERSION.RELEASE, staticGetDeviceOSVersion());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", staticGetDeviceAndroidID());
		assertEquals("en", staticGetDeviceLanguage());
		assertEquals("US", staticGetDeviceCountry());
		// With storage mounted in launch, the download path is the external cache dir; the
		// branches test unmounts it to reach the internal fallback.
		assertEquals(app.getExternalCacheDir().getPath(), staticGetDownloadPath());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), staticGetExternalStorageDirectory());
		assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), staticGetExternalFilesDirectory());
		assertTrue(staticGetDeviceRAM() > 0);
		assertTrue(new File(staticGetAPKPath()).isFile());
		// RFC 4231, test case 2
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				staticGetHmacSha265Value("Jefe", "what do ya want for nothing?"));
	}

	@Test
	public void actionsOpenTheUrlTheMailAndVibrate()
	{
		assertTrue(staticOpenURL("https://example.com/help"));
		// Robolectric records each started intent and getNextStartedActivity hands them out in
		// start order, so the view intent is taken before the mail one.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/help", view.getDataString());

		assertEquals(EnvironmentAndroid.EMAIL_SUCCESS, staticOpenEmailClient("help@example.com", "Hi", "Body"));
		// The mail intent is not started directly: the started intent carries the ACTION_SEND
		// intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

		staticVibrate(250);
		// The vibrator shadow keeps the duration of the last vibrate call, here 250 ms.
		assertEquals(250, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void branchesWithoutProxyNetworkHandlerOrExternalStorage()
	{
		System.setProperty("http.proxyHost", "proxy.example");
		System.setProperty("http.proxyPort", "3128");
		assertEquals("proxy.example", staticGetProxyName());
		// The port query turns the string "3128" into the int 3128; with both properties cleared
		// the queries give "" and 0 instead of failing.
		assertEquals(3128, staticGetProxyPort());
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		assertEquals("", staticGetProxyName());
		assertEquals(0, staticGetProxyPort());

		// With no active network, the availability query returns false rather than throwing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(staticIsNetworkAvailable());

		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException; both actions then report failure instead of passing it on.
		shadowOf(app).checkActivities(true);
		assertFalse(staticOpenURL("https://example.com/help"));
		assertEquals(EnvironmentAndroid.EMAIL_FAILURE, staticOpenEmailClient("help@example.com", "Hi", "Body"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With external storage unmounted, the download path moves from the external cache dir to
		// the app's internal files dir.
		assertEquals(app.getFilesDir().getPath(), staticGetDownloadPath());
	}

	@Test
	public void assetIsReadAsTextOrNullWhenMissingOrEmpty() throws Exception
	{
		// The app ships no assets of its own: this test adds a package holding two.
		File zip = new File(Files.createTempDirectory("assets").toFile(), "assets.zip");
		// The stream is closed when this block ends, before addAssetPath reads the zip, so the
		// zip's central directory has been written by then.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			// Entries sit under assets/ in the zip, but the adapter is asked for them by the path
			// after that prefix.
			out.putNextEntry(new ZipEntry("assets/config/levels.txt"));
			out.write("level 1\nlevel 2\n".getBytes("UTF-8"));
			// No bytes are written after this entry, so empty.txt has zero length.
			out.putNextEntry(new ZipEntry("assets/empty.txt"));
		}
		activity.getAssets().addAssetPath(zip.getPath());

		assertEquals("level 1\nlevel 2\n", AssetManagerAdapter.getAssetManagerFileContentsAsString("config/levels.txt"));
		// A zero-length asset yields null, the same result as a missing one.
		assertNull(AssetManagerAdapter.getAssetManagerFileContentsAsString("empty.txt"));
		assertNull(AssetManagerAdapter.getAssetManagerFileContentsAsString("missing.txt"));
	}
}
