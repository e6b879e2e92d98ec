/*
 * Checks the game's file helpers under Robolectric: AndroidFileUtilities writes, reads,
 * size-limits and deletes files in the app's cache and files directories, and NativeUtilities
 * loads and saves a JSON record on external storage that holds the ralvidor id. Before each test,
 * external storage is mounted, read permission is granted, SkipBoActivity is launched and the main
 * looper is idled, so the work the launch posted has run. The record tests write the JSON directly
 * with writeRecord, call NativeUtilities.initialize to read it, and then check both what
 * getRalvidorID returns and the bytes left on disk.
 */
package com.ralvidor.darkmatter;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.ralvidor.skipBo.SkipBoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's files: cache and internal files, and the local record on external storage that keeps the ralvidor id. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * {"coins":12} is 12 bytes in UTF-8, so the size-limit checks below try a limit of 12
	 * (rejected) and 13 (accepted).
	 */
	private final byte[] data = "{\"coins\":12}".getBytes(StandardCharsets.UTF_8);

	@Before
	public void launch()
	{
		// Storage is mounted and read permission granted before the launch, so whatever the
		// activity's start-up does with external storage finds both in place.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Robolectric.buildActivity(SkipBoActivity.class).setup();
		// Advances the main looper by 100 ms, so tasks the launch posted, including ones delayed
		// within that window, run before the test body.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void cacheAndInternalFilesAreWrittenReadAndDeleted()
	{
		assertTrue(AndroidFileUtilities.writeBytesToCacheFile("save.bin", data));
		assertTrue(new File(app.getCacheDir(), "save.bin").isFile());
		assertArrayEquals(data, AndroidFileUtilities.getBytesFromCacheFile("save.bin"));
		// A file must be smaller than the limit.
		assertNull(AndroidFileUtilities.getBytesFromCacheFile("save.bin", data.length));
		assertArrayEquals(data, AndroidFileUtilities.getBytesFromCacheFile("save.bin", data.length + 1));
		// The first delete returns true; after it a read gives null, and a second delete of the
		// same name returns false.
		assertTrue(AndroidFileUtilities.deleteCacheFile("save.bin"));
		assertNull(AndroidFileUtilities.getBytesFromCacheFile("save.bin"));
		assertFalse(AndroidFileUtilities.deleteCacheFile("save.bin"));
		// An empty file name makes the write return false.
		assertFalse(AndroidFileUtilities.writeBytesToCacheFile("", data));

		// The directory argument "/users/" has both a leading and a trailing slash, and with false
		// the file ends up under getFilesDir() in a users subdirectory.
		assertTrue(AndroidFileUtilities.writeBytesToFile("profile.json", "/users/", false, data));
		assertTrue(new File(app.getFilesDir(), "users/profile.json").isFile());
		assertArrayEquals(data, AndroidFileUtilities.getBytesFromFile("profile.json", "/users/", false));
		assertNull(AndroidFileUtilities.getBytesFromFile("other.json", "/users/", false));
		// An empty directory string makes the write return false.
		assertFalse(AndroidFileUtilities.writeBytesToFile("profile.json", "", false, data));
	}

	@Test
	public void localRecordKeepsTheRalvidorId() throws Exception
	{
		// An earlier game wrote the record: the start reads it.
		writeRecord("1.0.0", "m-earlier");
		// initialize reads the record written just above, so an id left by an earlier install is
		// available without any save.
		NativeUtilities.initialize();
		assertEquals("m-earlier", NativeUtilities.getRalvidorID());

		// The save rewrites the record at fileVersion 1.0.1, replacing the 1.0.0 it was read with,
		// and also updates the id held in memory.
		NativeUtilities.saveRalvidorID("m-123");
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(record().toPath()), StandardCharsets.UTF_8));
		assertEquals("1.0.1", saved.getString("fileVersion"));
		assertEquals("m-123", saved.getJSONObject("userInfo").getString("ralvidorID"));
		assertEquals("m-123", NativeUtilities.getRalvidorID());
	}

	@Test
	public void localRecordVersionRule() throws Exception
	{
		// A record from a newer library is read but never overwritten.
		writeRecord("1.2.0", "m-newer");
		// The 1.2.0 record is newer than the 1.0.1 this code writes, so the save below changes
		// neither the file nor the id in memory.
		NativeUtilities.initialize();
		NativeUtilities.saveRalvidorID("m-mine");
		assertEquals("m-newer", NativeUtilities.getRalvidorID());
		assertTrue(new String(Files.readAllBytes(record().toPath()), StandardCharsets.UTF_8).contains("m-newer"));

		// A record at or past the maximum version is not read.
		writeRecord("2.0.0", "m-future");
		// Initializing again with a 2.0.0 record gives a null id, so the id read earlier is
		// dropped rather than kept.
		NativeUtilities.initialize();
		assertNull(NativeUtilities.getRalvidorID());
	}

	private static File record()
	{
		// The writes and reads in these tests both build this path under the external storage
		// root, so they always point at the same file.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.ralvidor.darkmatter/files/LocalRecord.dat");
	}

	private static void writeRecord(String version, String id) throws Exception
	{
		// mkdirs creates the Android/data/.../files chain on the first call; once it exists, later
		// calls return false and change nothing.
		record().getParentFile().mkdirs();
		// The record has the shape the save produces: fileVersion at the top level and ralvidorID
		// nested under userInfo.
		String json = new JSONObject().put("fileVersion", version).put("userInfo", new JSONObject().put("ralvidorID", id)).toString();
		Files.write(record().toPath(), json.getBytes(StandardCharsets.UTF_8));
	}
}
