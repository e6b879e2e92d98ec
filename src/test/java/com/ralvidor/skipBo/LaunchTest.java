/*
 * Launches SkipBoActivity under Robolectric and checks what starts at once (native calls printed
 * to System.out, the environment and audio singletons, the music volume stream, a daily alarm for
 * AlarmReceiver) and what waits for 100 ms of looper time. The other tests destroy an activity and
 * launch a new one to see what PlayerPrefs carries over: a readable kept manifest is loaded, an
 * unreadable one is dropped along with its key, and plain values stay.
 */
package com.ralvidor.skipBo;

import android.app.AlarmManager;
import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;

import com.fgl.enhance.Enhance;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.magaudio.MagAudioEngineAndroid;
import com.ralvidor.notification.AlarmReceiver;
import com.ralvidor.runtimeenvironment.EnvironmentAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's launch: what the activity starts at once and 100 ms later, and what a relaunch finds kept. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	/**
	 * PlayerPrefs key the relaunch test writes manifest JSON under, so a later launch finds it as
	 * a kept copy.
	 */
	static final String MANIFEST_KEY = "Ralvidor.Libraries.DarkMatter.Manifest.Data";

	@Before
	public void setUp()
	{
		// Both are static state that outlives a test, so a manifest or foreground activity left by
		// an earlier test could otherwise satisfy the checks.
		manifest.reset();
		Enhance.setForegroundActivity(null);
	}

	static ActivityController<SkipBoActivity> launch()
	{
		ActivityController<SkipBoActivity> controller = Robolectric.buildActivity(SkipBoActivity.class).setup();
		// Advances the paused main looper's clock by 100 ms, so runnables the launch posted with
		// that delay run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return controller;
	}

	@Test
	public void launchStartsEngineAlarmAndLaterDarkMatter()
	{
		SkipBoActivity activity;
		try (TestSupport.Output out = new TestSupport.Output())
		{
			activity = Robolectric.buildActivity(SkipBoActivity.class).setup().get();
			assertTrue(out.text().contains("[native] nativeOnActivityCreated(" + activity + ", null)"));
			assertTrue(out.text().contains("[native] nativeInitGPGS(" + activity + ")"));
		}
		assertNotEquals(null, EnvironmentAndroid.getInstance());
		assertNotEquals(null, MagAudioEngineAndroid.getInstance());
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());

		Application app = RuntimeEnvironment.getApplication();
		// Robolectric records alarms without firing them; the next scheduled one must repeat daily
		// and target AlarmReceiver through its PendingIntent.
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// DarkMatter, the manifest and Enhance wait 100 ms.
		assertFalse(Enhance.getForegroundActivity() == activity);
		// setup() ran none of the delayed work, so the foreground activity was still unset; this
		// 100 ms idle runs that work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertSame(activity, DarkMatter.getInstance().getActivity());
		assertSame(activity, Enhance.getForegroundActivity());
	}

	@Test
	public void relaunchLoadsTheKeptManifestAndDropsAnUnreadableOne()
	{
		ActivityController<SkipBoActivity> first = launch();
		// The reset before the next launch empties the in-memory manifest, so only this stored
		// copy can supply it.
		PlayerPrefs.SetString(MANIFEST_KEY, "{\"qa\":{\"usertypes\":[\"tester\"]}}");
		first.pause().stop().destroy();

		manifest.reset();
		ActivityController<SkipBoActivity> second = launch();
		assertTrue(manifest.getInstance().hasManifest());
		assertEquals("tester", manifest.getInstance().getValue(String[].class, null, "qa", "usertypes")[0]);
		// Corrupts the stored copy; the third launch must then end with no manifest and the key
		// removed, instead of failing.
		PlayerPrefs.SetString(MANIFEST_KEY, "{not json");
		second.pause().stop().destroy();

		manifest.reset();
		launch();
		assertFalse(manifest.getInstance().hasManifest());
		assertFalse(PlayerPrefs.HasKey(MANIFEST_KEY));
	}

	@Test
	public void playerPrefsSurviveARestart()
	{
		ActivityController<SkipBoActivity> first = launch();
		PlayerPrefs.SetString("best", "42");
		first.pause().stop().destroy();

		launch();
		assertEquals("42", PlayerPrefs.GetString("best"));
	}
}
