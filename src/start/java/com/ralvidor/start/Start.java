/*
 * Launch starts loopback servers, routes the game host and the analytics host to them, and then
 * calls launch twice. The first launch uses empty ids, like a fresh install. Between the two, the
 * library singletons are reset by hand, because Robolectric keeps one JVM, so the second launch
 * rebuilds them the way a new process would and is handed the ids the first one returned. Each
 * launch creates the activity, lets the delayed start-up run, calls syncV5ToDM, and waits for the
 * hive. It then opts in, starts analytics, waits for a "sess" event, and closes the activity. The
 * AnalyticsServer instance lives across both launches, so each launch looks only at the events
 * received after its own starting count.
 */
package com.ralvidor.start;

import android.os.Looper;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.darkmatter.analytics.AnalyticsAPI;
import com.ralvidor.darkmatter.gameservice.GameService;
import com.ralvidor.darkmatter.gameservice.Usertypes;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.hive.HiveManager;
import com.ralvidor.darkmatter.userservice.UserService;
import com.ralvidor.darkmatter.userservice.UserServiceProfileManager;
import com.ralvidor.darkmatter.userservice.datatypes.UserServiceDataModel;
import com.ralvidor.skipBo.SkipBoActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.AnalyticsServer;
import standin.GameServer;
import standin.StandInServers;
import testsupport.TestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start. Android itself is not here: Robolectric is the host. This does the host's
 * part only: it launches SkipBoActivity through its real lifecycle and makes the calls that the
 * native game makes into Java, printing what comes back.
 */
public class Start
{
	public static void main(String[] args)
	{
		// Exits with 0 when every check passes, otherwise 1.
		run(Launch.class);
	}

	/** Runs a host class under Robolectric and exits with its outcome. */
	static void run(Class<?> host)
	{
		// runClasses runs every @Test method of the host class and collects the failures instead
		// of throwing them.
		Result result = JUnitCore.runClasses(host);
		for (Failure failure : result.getFailures())
		{
			// Each failure's full stack trace is printed before the exit.
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch
	{
		/**
		 * The field is static and shared by both launches, so the event list keeps growing across
		 * them.
		 */
		private static final AnalyticsServer analytics = new AnalyticsServer();

		@Test
		public void run() throws Exception
		{
			step("stand-in servers on loopback, the app's HTTP proxy setting pointed at them");
			StandInServers servers = StandInServers.start();
			servers.route(GameServer.HOST, new GameServer());
			servers.route(AnalyticsServer.HOST, analytics);
			// The proxy properties are printed so the output shows where the app's HTTP traffic
			// goes.
			System.out.println("http.proxyHost=" + System.getProperty("http.proxyHost") + " http.proxyPort=" + System.getProperty("http.proxyPort"));

			// Empty install id, user id and token stand for a first install where the native game
			// has kept nothing.
			String[] ids = launch("", "", "");

			step("next launch: the process starts again and the native game hands over the ids it kept");
			// Robolectric keeps one JVM, so each library singleton is reset by hand to act like a
			// process restart before the second launch.
			DarkMatter.reset();
			manifest.reset();
			GameService.reset();
			Usertypes.reset();
			UserService.reset();
			UserServiceProfileManager.reset();
			UserServiceDataModel.reset();
			HiveManager.getInstance().clearHiveListener();
			new AnalyticsAPI().preInitialize(); // the new process's AnalyticsAPI, idle until InitAnalyticNode
			// ids[0] is the install id and ids[1] is the user id from the first launch. The token
			// stays empty.
			launch(ids[0], ids[1], "");
			servers.stop();
		}

		/** One launch of the game; returns the install id and user id it ends with. */
		private static String[] launch(String installId, String userId, String fbToken)
		{
			step("launch SkipBoActivity");
			// setup() runs onCreate, onStart and onResume, so the activity's delayedInit call has
			// already happened.
			ActivityController<SkipBoActivity> controller = Robolectric.buildActivity(SkipBoActivity.class).setup();
			SkipBoActivity activity = controller.get();

			step("100 ms later: DarkMatter, manifest and Enhance pre-initialized");
			// Robolectric's main looper is paused, and idleFor advances its clock by 100 ms to run
			// tasks posted with delays up to that.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			System.out.println("DarkMatter activity: " + DarkMatter.getInstance().getActivity());
			System.out.println("PlayerPrefs ready, user id kept: " + PlayerPrefs.HasKey(DarkMatter.PREFSKEY_USERID));

			step("native game: syncV5ToDM(\"" + installId + "\", \"" + userId + "\", \"" + fbToken + "\")");
			// This is called directly on the activity, as the native game would call it over JNI.
			activity.syncV5ToDM(installId, userId, fbToken);
			System.out.println("kept manifest: " + manifest.getInstance().hasManifest() + ", kept install id: " + GameService.getInstance().getInstallId());
			// The hive completes asynchronously. This polls the flag with a 30000 ms limit before
			// reading any state.
			TestSupport.waitFor(() -> activity.isDarkMatterInited, 30000);
			manifest m = manifest.getInstance();
			System.out.println("hive complete, isDarkMatterInited: " + activity.isDarkMatterInited);
			System.out.println("user id: " + DarkMatter.getInstance().getUserID());
			System.out.println("install id: " + GameService.getInstance().getInstallId());
			System.out.println("login status: " + GameService.getInstance().getLoginStatus());
			// getValue walks nested manifest keys by path, for example gameService and then
			// activeConfigurationKey.
			System.out.println("manifest: active configuration " + m.getValue(String.class, null, "gameService", "activeConfigurationKey")
					+ ", analyticsurl " + m.getValue(String.class, null, "analytics", "analyticsurl")
					+ ", usertypes " + m.getValue(Object.class, null, "qa", "usertypes", "values")
					+ ", server time " + m.getLastServerTimestamp());
			System.out.println("local profile: coins " + UserServiceProfileManager.getInstance().getLocalUserData().getBankValue("coins")
					+ ", progress " + UserServiceProfileManager.getInstance().getLocalUserData().getStorageValue("progress"));

			step("native game: the player opts in to analytics (GDPR), then InitAnalyticNode()");
			// This counts the events seen so far, so the wait and the print below cover only this
			// launch.
			int before = analytics.getEventNames().size();
			// The opt-in is set before InitAnalyticNode, matching the order the native game uses.
			activity.m_DidOptInGDPR = true;
			activity.InitAnalyticNode();
			// This waits for a "sess" event at or after index before. For example, if the first
			// launch left 5 events with "sess" at index 2, the second launch waits until a new
			// "sess" appears at index 5 or later.
			TestSupport.waitFor(() -> analytics.getEventNames().lastIndexOf("sess") >= before, 30000);
			System.out.println("analytics server received: " + analytics.getEventNames().subList(before, analytics.getEventNames().size()));
			System.out.println("ralvidor id kept: " + DarkMatter.getInstance().getRalvidorID() + " (shared local record: " + NativeUtilities.getRalvidorID()
					+ "), handed out by the analytics server: " + analytics.getRalvidorIds());

			step("the game closes");
			// Pause, stop and destroy run the activity's remaining lifecycle callbacks.
			controller.pause().stop().destroy();
			// Both ids are read after the close. They are what the next launch hands back in.
			return new String[]{GameService.getInstance().getInstallId(), DarkMatter.getInstance().getUserID()};
		}

		private static void step(String name)
		{
			System.out.println();
			System.out.println("== " + name);
		}
	}
}
