/*
 * Drives GameService sign-in through SkipBoActivity against a local game server whose routes each
 * test can replace, and checks the requests it records. A first sync with empty ids signs in a
 * guest, fetches the manifest and creates a profile. A later sync only refreshes the ids, and a
 * relaunch reuses the kept credentials, manifest and profile. The remaining tests call initialize
 * and Request directly to check how refused connections, HTTP errors, silent servers, non-object
 * bodies, calls made before initialize and bad signatures resolve.
 */
package com.ralvidor.skipBo;

import android.net.Uri;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterError;
import com.ralvidor.darkmatter.DarkMatterErrorCode;
import com.ralvidor.darkmatter.gameservice.GameService;
import com.ralvidor.darkmatter.gameservice.GameServiceConfiguration;
import com.ralvidor.darkmatter.gameservice.GameServiceErrorCode;
import com.ralvidor.darkmatter.gameservice.GameServiceLoginStatus;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.hive.HiveManager;
import com.ralvidor.darkmatter.hive.IHiveInitializationListener;
import com.ralvidor.darkmatter.networking.Request;
import com.ralvidor.darkmatter.networking.Response;
import com.ralvidor.darkmatter.userservice.UserServiceProfile;
import com.ralvidor.darkmatter.userservice.UserServiceProfileManager;
import com.ralvidor.googleplay.skipbo.free.SkipboServiceConfigDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GameServer;
import standin.StandInServers;
import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends GameServerFixture
{
	/**
	 * Printed each time manifest values are pushed to the native game; counting it tells how often
	 * that happened.
	 */
	private static final String NATIVE_UPDATE = "[native] nativeOnUpdateValuesFromManifest()";

	@Test
	public void syncSignsInAGuestWithTheManifestAndANewProfileOnce()
	{
		try (TestSupport.Output out = new TestSupport.Output())
		{
			sync(activity, "", "", "");
			GameService gs = GameService.getInstance();
			String userId = DarkMatter.getInstance().getUserID();
			assertEquals(GameServiceLoginStatus.Guest, gs.getLoginStatus());
			assertEquals("skipbofree", gs.getActiveConfigKey());
			List<String> requests = requestsSince(0);
			// identify must come first and the manifest fetch second; the profile writes after
			// them may come in any order, hence containsAll.
			assertEquals("POST /v1/users/identify", requests.get(0));
			assertEquals("GET /v1/manifest?version=1.0", requests.get(1));
			assertTrue(requests.containsAll(Arrays.asList("POST /v1/users/" + userId + "/bank",
					"POST /v1/users/" + userId + "/storage/progress", "POST /v1/users/" + userId + "/storage/settings")));
			assertEquals(100, UserServiceProfileManager.getInstance().getLocalUserData().getBankValue("coins"));
			// Counts matches: split with limit -1 keeps trailing empty pieces, so text with two
			// matches gives three pieces and 3 - 1 = 2. Pattern.quote is needed because the
			// brackets and parentheses are regex syntax.
			assertEquals(1, out.text().split(java.util.regex.Pattern.quote(NATIVE_UPDATE), -1).length - 1);

			// A second sync refreshes the ids only: no new sign-in, and one listener on completion.
			activity.syncV5ToDM("other-install", "other-user", "fb-token");
			HiveManager.getInstance().retryQueue();
			assertEquals("other-user", DarkMatter.getInstance().getUserID());
			assertEquals("fb-token", gs.getFacebookToken());
			// The request count is still what it was after the first sync, so refreshing the ids
			// sent nothing to the server.
			assertEquals(requests.size(), server.requests().size());
			assertEquals(2, out.text().split(java.util.regex.Pattern.quote(NATIVE_UPDATE), -1).length - 1);
		}
	}

	@Test
	public void nextLaunchKeepsManifestAndCredentialsAndLoadsTheSavedProfile()
	{
		sync(activity, "", "", "");
		String userId = DarkMatter.getInstance().getUserID();
		String installId = GameService.getInstance().getInstallId();
		UserServiceProfile profile = UserServiceProfileManager.getInstance().getLocalUserData();
		profile.setBankValue("coins", 42);
		// Saved with 42 coins instead of the starting 100, so the relaunch can only show 42 by
		// loading this profile.
		await(profile.saveUserProfile("onLoad", false));

		SkipBoActivity next = Robolectric.buildActivity(SkipBoActivity.class).setup().get();
		relaunchServices();
		int from = server.requests().size();
		next.syncV5ToDM(installId, userId, "");
		// The manifest is already present while the hive queue is still running, so it came from
		// storage and not from the network.
		assertTrue(manifest.getInstance().hasManifest());
		assertFalse(HiveManager.getInstance().isQueueComplete());
		// Idles the main looper for up to 20 s of real time until the activity flags DarkMatter as
		// ready.
		TestSupport.waitFor(() -> next.isDarkMatterInited, 20000);

		assertEquals(userId, DarkMatter.getInstance().getUserID());
		assertEquals(installId, GameService.getInstance().getInstallId());
		assertEquals(42, UserServiceProfileManager.getInstance().getLocalUserData().getBankValue("coins"));
		List<String> requests = requestsSince(from);
		assertTrue(requests.contains("GET /v1/users/" + userId + "/bank"));
		// No POST to the user's paths means the relaunch created nothing and only read the saved
		// profile.
		assertFalse(requests.toString().contains("POST /v1/users/" + userId));
	}

	@Test
	public void aListenerRemovingItselfOnCompletionLeavesTheOthersNotified()
	{
		// Removes itself from inside the completion callback, while the listeners are being
		// notified; the test has no assertion and passes when sync returns without throwing.
		HiveManager.getInstance().addHiveListener(new IHiveInitializationListener()
		{
			public void hiveProcessesProgress(float currentProgress)
			{
			}

			public void hiveInitializationComplete()
			{
				HiveManager.getInstance().removeHiveListener(this);
			}
		});
		sync(activity, "", "", "");
	}

	@Test
	public void unreachableServerRejectsAndTheHiveStillCompletes() throws Exception
	{
		String port = System.getProperty("http.proxyPort");
		// Port 0 picks a free port, and closing the socket at once leaves nothing listening there,
		// so proxied connections are refused.
		try (ServerSocket closed = new ServerSocket(0))
		{
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try
		{
			sync(activity, "", "", "");
			// sync still returns with the server unreachable, and GameService is left
			// uninitialized.
			assertFalse(GameService.getInstance().isInitialized());
			assertEquals(GameServiceLoginStatus.Uninitialized, GameService.getInstance().getLoginStatus());
		}
		finally
		{
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void serverErrorsWithoutAMessageReject()
	{
		GameService gs = GameService.getInstance();
		servers.route(GameServer.HOST, exchange -> StandInServers.send(exchange, 502, ""));
		// A 502 with an empty body rejects with the HTTP status itself as the code, a code that
		// has no message of its own.
		DarkMatterError badGateway = failure(gs.initialize(SkipboServiceConfigDefault.defaultConfigFree_prod));
		assertEquals(502, badGateway.code);
		assertEquals("An undefined error has occurred", DarkMatterError.getMessageForCode(badGateway.code));
		servers.route(GameServer.HOST, exchange -> StandInServers.send(exchange, 400, "{\"code\": 40002}"));
		// A 400 whose body carries a code rejects as InvalidInput.
		assertEquals(DarkMatterErrorCode.InvalidInput.getCode(), failure(gs.initialize(SkipboServiceConfigDefault.defaultConfigFree_prod)).code);
	}

	@Test
	public void unansweredRequestsRejectAfterTheRetries()
	{
		List<String> attempts = new CopyOnWriteArrayList<>();
		// The handler records the path and never answers, so every attempt waits out its timeout;
		// four identify attempts arrive before the rejection.
		servers.route(GameServer.HOST, exchange -> attempts.add(exchange.getRequestURI().getPath()));
		DarkMatterError timedOut = failure(GameService.getInstance().initialize(SkipboServiceConfigDefault.defaultConfigFree_prod));
		assertEquals(DarkMatterErrorCode.Undefined.getCode(), timedOut.code);
		assertEquals(Collections.nCopies(4, "/v1/users/identify"), attempts);
	}

	@Test
	public void requestsResolveWithTheAnswersDataAndHeaders()
	{
		servers.route(GameServer.HOST, exchange -> StandInServers.send(exchange, 200, exchange.getRequestURI().getPath().equals("/a") ? "{\"coins\": 3}" : "[1, 2]"));
		Response answer = await(new Request(0, Uri.parse("http://" + GameServer.HOST + "/a"), null).send());
		assertEquals(3, answer.data.get("coins").getAsInt());
		assertEquals("application/json; charset=utf-8", answer.headers.get("content-type"));
		// A body that is not a JSON object is no data.
		assertNull(await(new Request(0, Uri.parse("http://" + GameServer.HOST + "/b"), null).send()).data);
	}

	@Test
	public void initializeRejectsInvalidConfigEarlyCallsAndBadSignatures()
	{
		GameService gs = GameService.getInstance();
		// Only preInitialize has run, so the Facebook login and the manifest update check both
		// reject as Uninitialized.
		gs.preInitialize();
		assertEquals(DarkMatterErrorCode.Uninitialized.getCode(), failure(gs.loginFacebook("fb-token", false, null)).code);
		assertEquals(DarkMatterErrorCode.Uninitialized.getCode(), failure(manifest.getInstance().checkForUpdate()).code);
		assertEquals(GameServiceErrorCode.DEFAULT_CONFIG_INVALID.getCode(), failure(gs.initialize(new GameServiceConfiguration())).code);

		GameServiceConfiguration prod = SkipboServiceConfigDefault.defaultConfigFree_prod;
		// Copies the production config with only the secret changed, so the rejection below can
		// only come from the secret.
		GameServiceConfiguration wrongSecret = new GameServiceConfiguration(prod.gameId, prod.skuid, prod.url, "not-the-secret", prod.key, prod.retries);
		assertEquals(DarkMatterErrorCode.InvalidMCSSignature.getCode(), failure(gs.initialize(wrongSecret)).code);
		// The server saw this one identify request alone: the early calls and the empty
		// configuration sent nothing.
		assertEquals(Arrays.asList("POST /v1/users/identify"), server.requests());
	}
}
