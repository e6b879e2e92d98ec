/*
 * Runs analytics end to end. A launched SkipBoActivity opts in, AnalyticsAPI queues events and
 * posts batches to AnalyticsServer, and the tests read event names, properties and ralvidor ids
 * back from what that server recorded. Each test starts its own servers and routes the analytics
 * and game hosts. A test may reroute the analytics host mid-test to a handler that delays, counts
 * or answers 503. launch, quit and optIn model process restarts: quit destroys the activity and
 * replaces AnalyticsAPI with an idle one, launch resets the service singletons, and optIn loads a
 * manifest from PlayerPrefs with its analytics section edited. Waiting combines real sleeps,
 * main-looper idling and polling of the server's records.
 */
package com.ralvidor.skipBo;

import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.gameanalytics.android.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvidor.analytics.AnalyticsManagerAndroid;
import com.ralvidor.darkmatter.AndroidFileUtilities;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.darkmatter.analytics.AnalyticsAPI;
import com.ralvidor.darkmatter.analytics.EventProperties;
import com.ralvidor.darkmatter.gameservice.manifest;

import io.fabric.sdk.android.Fabric;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import standin.AnalyticsServer;
import standin.GameServer;
import standin.StandInServers;
import testsupport.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Analytics as the native game starts and drives it, against the analytics server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	/**
	 * PlayerPrefs key under which unsent events are kept across a quit;
	 * disablingTrackingClearsTheQueue checks that it appears and is then removed.
	 */
	private static final String SAVED_QUEUE = "Ralvidor.Libraries.DarkMatter.Analytics.PendingEvents";
	private static final String FAILING = "{\"code\": 503, \"message\": \"unavailable\"}";

	/**
	 * Started in each test's setUp, unlike the per-class servers of GameServerFixture, so any
	 * reroute a test makes ends with that test.
	 */
	private StandInServers servers;
	/**
	 * Records every batch and event posted to it across all launches within one test.
	 */
	private final AnalyticsServer analytics = new AnalyticsServer();
	private ActivityController<SkipBoActivity> controller;

	@Before
	public void setUp() throws Exception
	{
		servers = StandInServers.start();
		servers.route(AnalyticsServer.HOST, analytics);
		servers.route(GameServer.HOST, new GameServer());
	}

	@After
	public void tearDown() throws Exception
	{
		quit();
		// Sleeps and idles so that work started by the quit can finish before the servers stop.
		pause(300);
		servers.stop();
	}

	/** The game closes and its process ends: the next process starts with a new, idle AnalyticsAPI. */
	private void quit()
	{
		// A test may already have quit, and launch also quits, so an activity that is already
		// destroyed is not driven through its lifecycle again.
		if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
		new AnalyticsAPI().preInitialize();
	}

	/** A launch, or a launch after the game closed; the device starts with no shared ralvidor id. */
	private SkipBoActivity launch()
	{
		if (controller != null)
		{
			quit();
		}
		else
		{
			// Only the first launch clears the saved id; relaunches keep it, as a device would.
			NativeUtilities.saveRalvidorID(null);
		}
		controller = Robolectric.buildActivity(SkipBoActivity.class).setup();
		// Advances the main looper's clock by 100 ms, running what setup posted, before the
		// singletons are reset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Resetting after setup means the test works with newly made services rather than any that
		// setup created.
		GameServerFixture.relaunchServices();
		return controller.get();
	}

	/** A launch that signs in through the native game's syncV5ToDM, the manifest from the game server. */
	private SkipBoActivity signIn()
	{
		SkipBoActivity activity = launch();
		activity.syncV5ToDM("", "", "");
		// Sign-in is complete once the activity sets isDarkMatterInited; the wait gives up after
		// 20 s.
		TestSupport.waitFor(() -> activity.isDarkMatterInited, 20000);
		return activity;
	}

	/** A launch with the manifest an earlier one kept, its analytics section changed, and the opt-in. */
	private SkipBoActivity optIn(String analyticsChanges) throws Exception
	{
		SkipBoActivity activity = launch();
		// Starts from the manifest file the game server serves and replaces each top-level key of
		// its analytics section with the given one. For example, "{}" keeps the section as is, and
		// "{\"expbackoffts\": 1}" changes just that value.
		JsonObject data = new JsonParser().parse(new FileReader(GameServer.MANIFEST_FILE)).getAsJsonObject();
		JsonObject changes = new JsonParser().parse(analyticsChanges).getAsJsonObject();
		for (String key : changes.keySet())
		{
			data.getAsJsonObject("analytics").add(key, changes.get(key));
		}
		PlayerPrefs.SetString("Ralvidor.Libraries.DarkMatter.Manifest.Data", data.toString());
		// preInitialize loads the saved manifest, so the analytics settings apply without a
		// sign-in.
		manifest.getInstance().preInitialize();
		// The opt-in flag has to be set before InitAnalyticNode;
		// optInStartsAnalyticsAndKeepsTheRalvidorId shows that without it the call sends nothing.
		activity.m_DidOptInGDPR = true;
		activity.InitAnalyticNode();
		return activity;
	}

	/** Answers every post with 503; counts the posts answered so. */
	private AtomicInteger failing()
	{
		AtomicInteger failed = new AtomicInteger();
		// Replaces the analytics route until a test routes the recording server back; the count
		// rises after each 503 is sent.
		servers.route(AnalyticsServer.HOST, exchange ->
		{
			StandInServers.send(exchange, 503, FAILING);
			failed.incrementAndGet();
		});
		return failed;
	}

	/** The game sends an event while every post fails and quits with it queued; the server then answers again. */
	private void queueUnsentAndQuit(Runnable send) throws Exception
	{
		AtomicInteger failed = failing();
		optIn("{}");
		// the event is made once a post has failed, while the server is down
		TestSupport.waitFor(() -> failed.get() > 0, 10000);
		send.run();
		// Gives the event time to be queued before the quit, after which the queue is found saved.
		pause(300);
		quit();
		// Later launches post to the recording server again.
		servers.route(AnalyticsServer.HOST, analytics);
	}

	private void waitForEvent(String name)
	{
		TestSupport.waitFor(() -> analytics.getEventNames().contains(name), 10000);
	}

	private void pause(long ms) throws InterruptedException
	{
		Thread.sleep(ms);
		// The real sleep lets network work progress, and idling then runs the tasks queued on the
		// main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JsonObject event(String name)
	{
		for (JsonObject event : analytics.getEvents())
		{
			// Events are kept in arrival order, so this returns the first one with that name, or
			// null if none came.
			if (name.equals(event.get("n").getAsString())) return event;
		}
		return null;
	}

	@Test
	public void optInStartsAnalyticsAndKeepsTheRalvidorId() throws Exception
	{
		SkipBoActivity activity = signIn();
		AnalyticsAPI before = AnalyticsAPI.getInstance();
		try (TestSupport.Output out = new TestSupport.Output())
		{
			activity.InitAnalyticNode();
			pause(300);
			// Without the opt-in, InitAnalyticNode neither replaces AnalyticsAPI, nor posts
			// anything, nor calls the native GDPR hook.
			assertSame(before, AnalyticsAPI.getInstance());
			assertEquals(Collections.emptyList(), analytics.getBatches());
			assertFalse(out.text().contains("nativeOnCheckAndSendGDPRInfoEvent"));

			// The server answers only once the opt-in has queued every event, as over a real
			// network.
			CountDownLatch queued = new CountDownLatch(1);
			// The handler may throw IOException but not InterruptedException, so an interrupt
			// during the wait is rethrown wrapped.
			servers.route(AnalyticsServer.HOST, exchange ->
			{
				try
				{
					queued.await();
				}
				catch (InterruptedException e)
				{
					throw new IOException(e);
				}
				analytics.handle(exchange);
			});
			activity.m_DidOptInGDPR = true;
			activity.InitAnalyticNode();
			// The latch is released only after InitAnalyticNode returns, so every event the opt-in
			// made is queued before the first answer.
			queued.countDown();
			waitForEvent("sess");
			// the clock difference to the game server's time comes first
			assertEquals(Arrays.asList("_td", "fl", "sess"), analytics.getEventNames());
			assertEquals("LAUNCH", event("sess").get("st1").getAsString());
			assertEquals(DarkMatter.getInstance().getGameToken(), analytics.getBatches().get(0).get("token").getAsString());
			// The first ralvidor id the server recorded is the one the library adopts,
			// asynchronously. It is then found in NativeUtilities, in LocalRecord.dat and as
			// user.mid of the second batch.
			String id = analytics.getRalvidorIds().get(0);
			TestSupport.waitFor(() -> id.equals(DarkMatter.getInstance().getRalvidorID()), 10000);
			assertEquals(id, NativeUtilities.getRalvidorID());
			assertTrue(new String(AndroidFileUtilities.getBytesFromFile("LocalRecord.dat", "/Android/data/com.ralvidor.darkmatter/files/", true)).contains(id));
			assertEquals(id, analytics.getBatches().get(1).getAsJsonObject("user").get("mid").getAsString());
			// The captured output shows Flurry started and the native GDPR check called.
			assertTrue(out.text().contains("[Flurry] started with key YOUR_FLURRY_APP_KEY"));
			assertTrue(out.text().contains("[native] nativeOnCheckAndSendGDPRInfoEvent()"));
		}
	}

	@Test
	public void pauseEndsTheSessionAndResumeStartsOne() throws Exception
	{
		SkipBoActivity activity = signIn();
		activity.m_DidOptInGDPR = true;
		activity.InitAnalyticNode();
		waitForEvent("sess");
		// Waiting for a session length of at least 1 is what makes the esess value at least 1.
		TestSupport.waitFor(() -> EventProperties.sessionLength >= 1, 10000);
		controller.pause();
		waitForEvent("esess");
		assertTrue(Integer.parseInt(event("esess").get("v").getAsString()) >= 1);
		controller.resume();
		// The fifth event is the sess started by resume, tagged RESUME rather than LAUNCH.
		TestSupport.waitFor(() -> analytics.getEventNames().size() == 5, 10000);
		assertEquals("RESUME", analytics.getEvents().get(4).get("st1").getAsString());

		// the session a quit ends is ended once, by the pause before it
		TestSupport.waitFor(() -> EventProperties.sessionLength >= 1, 10000);
		quit();
		TestSupport.waitFor(() -> analytics.getEventNames().size() >= 6, 10000);
		pause(300);
		assertEquals(Arrays.asList("_td", "fl", "sess", "esess", "sess", "esess"), analytics.getEventNames());
	}

	@Test
	public void gameEventsReachTheirServers() throws Exception
	{
		SkipBoActivity activity = signIn();
		activity.m_DidOptInGDPR = true;
		activity.InitAnalyticNode();
		waitForEvent("sess");
		pause(300);
		AnalyticsManagerAndroid bridge = AnalyticsManagerAndroid.getInstance();
		// An event with an empty name is not sent: only matchEnd and gdpr follow sess in the list
		// below.
		bridge.sendMagicAnalyticsEvent("", "match", "won", "", 1);
		bridge.sendMagicAnalyticsEvent("matchEnd", "match", "won", "solo", 25);
		bridge.SendGDPRInfoEvent("gdpr", "accepted", "v5id", "adid", "inid", "1700000000");
		waitForEvent("gdpr");
		assertEquals(Arrays.asList("_td", "fl", "sess", "matchEnd", "gdpr"), analytics.getEventNames());
		JsonObject end = event("matchEnd");
		assertEquals("match|won|solo|25", end.get("st1").getAsString() + "|" + end.get("st2").getAsString()
				+ "|" + end.get("st3").getAsString() + "|" + end.get("v").getAsString());
		// The GDPR event carries its last four arguments, in order, as the cp array.
		assertEquals("[\"v5id\",\"adid\",\"inid\",\"1700000000\"]", event("gdpr").get("cp").toString());

		// The bridge enables Firebase collection; the recorded event shows the label, value and
		// category packed into its bundle.
		bridge.initializeFirebase(activity);
		bridge.enableFirebaseAnalytics();
		bridge.sendGoogleAnalyticsEvent("deal", "cards", "tap", "hand", 3);
		FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
		assertTrue(firebase.isCollectionEnabled());
		assertEquals("deal Bundle[{item_label=hand, value=3, item_category=cards}]", firebase.getEvents().get(firebase.getEvents().size() - 1));
		bridge.sendGameAnalyticsGameEvent("deal", "table");
		bridge.sendGameAnalyticsBusinessEvent("coins", "USD", 99);
		// GameAnalytics records a design event with the area and zero value and position, and a
		// business event with its currency and amount.
		assertTrue(GameAnalytics.getEvents().containsAll(Arrays.asList("design deal area=table value=0.0 at 0.0,0.0,0.0", "business coins currency=USD amount=99")));
		bridge.initializeCrashlytics(activity);
		bridge.crashlyticSetUserId("player-7");
		bridge.crashlyticLog("dealt");
		// Crashlytics is registered as the latest Fabric kit and keeps the user id and log line
		// given through the bridge.
		assertTrue(Fabric.getKits().get(Fabric.getKits().size() - 1) instanceof Crashlytics);
		assertEquals("player-7", Crashlytics.getUserIdentifier());
		assertTrue(Crashlytics.getLogs().contains("dealt"));
	}

	@Test
	public void accentedPropertiesArriveIntact() throws Exception
	{
		optIn("{\"numeventstriggerflush\": 1}");
		waitForEvent("sess");
		AnalyticsManagerAndroid.getInstance().sendMagicAnalyticsEvent("matchEnd", "match", "won", "Zo\u00eb", 25);
		waitForEvent("matchEnd");
		assertEquals("Zo\u00eb", event("matchEnd").get("st3").getAsString());
	}

	@Test
	public void eventsMadeWhileBatchesArePostedAreEachSentOnceInOrder() throws Exception
	{
		// The maxqueuesize of 20000 is above the 10000 events made below.
		optIn("{\"maxnumeventstosend\": 1000, \"maxqueuesize\": 20000}");
		waitForEvent("sess");
		// enough events that the queue is saved and posted while more are made
		List<String> made = new ArrayList<>();
		for (int i = 0; i < 10000; i++)
		{
			AnalyticsManagerAndroid.getInstance().sendMagicAnalyticsEvent("move", "", "", "", i);
			made.add(Integer.toString(i));
		}
		// Waits until at least as many move values have arrived; list equality then fails on any
		// loss, duplicate or reordering.
		TestSupport.waitFor(() -> moves().size() >= made.size(), 20000);
		assertEquals(made, moves());
	}

	private List<String> moves()
	{
		List<String> values = new ArrayList<>();
		for (JsonObject event : analytics.getEvents())
		{
			if ("move".equals(event.get("n").getAsString())) values.add(event.get("v").getAsString());
		}
		return values;
	}

	@Test
	public void queuedEventsAreKeptAcrossARestartAndSentThen() throws Exception
	{
		// The queue kept from the failing launch holds its fl and sess plus matchEnd, and the next
		// launch sends them in that order before its own sess.
		queueUnsentAndQuit(() -> AnalyticsManagerAndroid.getInstance().sendMagicAnalyticsEvent("matchEnd", "match", "won", "solo", 25));
		optIn("{}");
		TestSupport.waitFor(() -> analytics.getEventNames().size() == 4, 10000);
		assertEquals(Arrays.asList("fl", "sess", "matchEnd", "sess"), analytics.getEventNames());
	}

	@Test
	public void aFailedPostBacksOffAndIsRetried() throws Exception
	{
		// A one-element array lets the lambda record when it answered.
		long[] failedAt = new long[1];
		servers.route(AnalyticsServer.HOST, exchange ->
		{
			// a slow answer, so that the session start asks for a flush while this one is on
			LockSupport.parkNanos(300_000_000L);
			// Rerouting before answering makes only this first post fail; every later post reaches
			// the recording server.
			servers.route(AnalyticsServer.HOST, analytics);
			failedAt[0] = System.currentTimeMillis();
			StandInServers.send(exchange, 503, FAILING);
		});
		optIn("{\"expbackoffts\": 1}");
		waitForEvent("fl");
		long retriedAfter = System.currentTimeMillis() - failedAt[0];
		// With expbackoffts at 1, the retry comes at least 500 ms after the failure. A zero
		// failedAt would mean the failing handler never ran.
		assertTrue("retried after " + retriedAfter + " ms", failedAt[0] > 0 && retriedAfter >= 500);
		waitForEvent("sess");
		// The retried batch still leads the library to adopt the server's ralvidor id.
		assertEquals(analytics.getRalvidorIds().get(0), DarkMatter.getInstance().getRalvidorID());
	}

	@Test
	public void aBatchAnsweredWithAnErrorIsPostedAgain() throws Exception
	{
		optIn("{\"numeventstriggerflush\": 1, \"expbackoffts\": 1}");
		waitForEvent("sess");
		AtomicInteger failed = failing();
		AnalyticsManagerAndroid.getInstance().sendMagicAnalyticsEvent("matchEnd", "match", "", "", 3);
		// The matchEnd batch got a 503, and it must still arrive after the route is restored, so
		// the batch was posted again.
		TestSupport.waitFor(() -> failed.get() > 0, 10000);
		servers.route(AnalyticsServer.HOST, analytics);
		waitForEvent("matchEnd");
	}

	@Test
	public void excludedEventsAreDropped() throws Exception
	{
		queueUnsentAndQuit(() -> AnalyticsManagerAndroid.getInstance().sendMagicAnalyticsEvent("tutorial", "step", "", "", 1));
		optIn("{\"numeventstriggerflush\": 1, \"eventfilters\": {\"excludes\": [\"tutorial\"], \"filteroldevents\": true}}");
		// With filteroldevents on, the saved tutorial event is dropped: only fl, sess and the new
		// sess arrive.
		TestSupport.waitFor(() -> analytics.getEventNames().size() == 3, 10000);
		pause(300);
		// A new tutorial event is excluded too, while matchEnd passes.
		AnalyticsManagerAndroid.getInstance().sendMagicAnalyticsEvent("tutorial", "step", "", "", 2);
		AnalyticsManagerAndroid.getInstance().sendMagicAnalyticsEvent("matchEnd", "match", "", "", 3);
		waitForEvent("matchEnd");
		assertEquals(Arrays.asList("fl", "sess", "sess", "matchEnd"), analytics.getEventNames());
	}

	@Test
	public void disablingTrackingClearsTheQueue() throws Exception
	{
		servers.route(AnalyticsServer.HOST, exchange -> StandInServers.send(exchange, 503, FAILING));
		optIn("{}");
		quit();
		// Every post failed, so quitting left the queue saved.
		assertTrue(PlayerPrefs.HasKey(SAVED_QUEUE));

		servers.route(AnalyticsServer.HOST, analytics);
		optIn("{\"enabled\": false}");
		AnalyticsManagerAndroid.getInstance().sendMagicAnalyticsEvent("matchEnd", "match", "", "", 3);
		AnalyticsManagerAndroid.getInstance().sendMagicAnalyticsEvent("matchEnd", "match", "", "", 4);
		pause(500);
		// With enabled false, the saved queue is removed and no event, old or new, is posted.
		assertFalse(PlayerPrefs.HasKey(SAVED_QUEUE));
		assertEquals(Collections.emptyList(), analytics.getBatches());
	}

	@Test
	public void libraryErrorsAreSentWhenSendingIsOn() throws Exception
	{
		optIn("{\"numeventstriggerflush\": 1}");
		waitForEvent("sess");
		// This first check runs before sending is switched on and adds no event. Only the second
		// check yields _dmerror, whose value is Uninitialized.
		manifest.getInstance().checkForUpdate();
		DarkMatter.getInstance().setSendAnalytics(true);
		manifest.getInstance().checkForUpdate();
		waitForEvent("_dmerror");
		pause(300);
		assertEquals(Arrays.asList("fl", "sess", "_dmerror"), analytics.getEventNames());
		assertEquals("Uninitialized", event("_dmerror").get("v").getAsString());
	}
}
