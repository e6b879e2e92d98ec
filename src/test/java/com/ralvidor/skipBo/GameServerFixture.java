/*
 * Base for tests that run the activity against GameServer. The server routes start once per class,
 * while each test gets a new GameServer, whose request log covers only that test. Each test also
 * gets a newly launched activity with the service singletons reset as a new process would have
 * them. Subclasses sign in through sync and turn the services' jdeferred promises into values or
 * errors with await and failure.
 */
package com.ralvidor.skipBo;

import android.os.Looper;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterError;
import com.ralvidor.darkmatter.gameservice.GameService;
import com.ralvidor.darkmatter.gameservice.Usertypes;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.hive.HiveManager;
import com.ralvidor.darkmatter.userservice.UserService;
import com.ralvidor.darkmatter.userservice.UserServiceProfileManager;
import com.ralvidor.darkmatter.userservice.datatypes.UserServiceDataModel;

import org.jdeferred.Promise;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.GameServer;
import standin.StandInServers;
import testsupport.TestSupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game server stand-in, a launched SkipBoActivity and fresh service singletons per test. */
public abstract class GameServerFixture
{
	/**
	 * Shared by all tests of a class; only the GameServer routed to it changes per test.
	 */
	static StandInServers servers;
	GameServer server;
	SkipBoActivity activity;

	@BeforeClass
	public static void startServers() throws Exception
	{
		servers = StandInServers.start();
	}

	@AfterClass
	public static void stopServers()
	{
		servers.stop();
	}

	@Before
	public void launch()
	{
		server = new GameServer();
		servers.route(GameServer.HOST, server);
		activity = Robolectric.buildActivity(SkipBoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		relaunchServices();
	}

	/** What a new process starts with: no service singletons and no hive listener. */
	static void relaunchServices()
	{
		DarkMatter.reset();
		manifest.reset();
		GameService.reset();
		Usertypes.reset();
		UserService.reset();
		UserServiceProfileManager.getInstance();
		UserServiceProfileManager.reset();
		UserServiceDataModel.reset();
		HiveManager.getInstance().clearHiveListener();
	}

	/** The native game's syncV5ToDM, then the hive's completion. */
	void sync(SkipBoActivity target, String installId, String userId, String fbToken)
	{
		target.syncV5ToDM(installId, userId, fbToken);
		TestSupport.waitFor(() -> target.isDarkMatterInited, 20000);
	}

	List<String> requestsSince(int from)
	{
		List<String> all = new ArrayList<>(server.requests());
		// A copy, so the returned view does not follow the server's list. from must not exceed the
		// request count, or subList throws.
		return all.subList(from, all.size());
	}

	static <D> D await(Promise<D, Exception, Void> promise)
	{
		AtomicReference<D> result = new AtomicReference<>();
		// The value is captured through done. After the wait, a rejected or still-pending promise
		// fails the assertion, so a returned null means the promise resolved with null.
		promise.done(result::set);
		TestSupport.waitFor(() -> !promise.isPending(), 20000);
		assertTrue("rejected", promise.isResolved());
		return result.get();
	}

	static DarkMatterError failure(Promise<?, Exception, Void> promise)
	{
		AtomicReference<Exception> result = new AtomicReference<>();
		promise.fail(result::set);
		TestSupport.waitFor(() -> !promise.isPending(), 20000);
		assertTrue("resolved", promise.isRejected());
		// A rejection with any exception that is not a DarkMatterError fails here with
		// ClassCastException.
		return (DarkMatterError) result.get();
	}
}
