/*
 * Every check goes through play, which builds the extras, chooses the interstitial adapter or the
 * rewarded-video manager from the class type, and then loads. It lets run order the show against
 * main-looper idles for the chosen Mode. It gathers MoPub's events along with the Enhance log
 * lines printed since the run started, and heard turns both into "MoPub | Enhance" text for an
 * exact string comparison. setUp gives each test a fresh activity, hands it to Enhance, and clears
 * the rewarded manager's per-name videos and its shared event list. It also opens the output
 * capture that play reads by offset, and tearDown closes it.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.fgl.enhance.Enhance;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitialAdapter;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import testsupport.TestSupport;

import static com.mopub.mobileads.MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.NETWORK_INVALID_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ten adapters as MoPub drives them: created by class name, loaded with server extras, shown.
 * Each check reads "what MoPub heard | what Enhance heard".
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest
{
	/**
	 * Class names are this package plus the short name, for example
	 * com.mopub.mobileads.enhance.CustomUnityInterstitial.
	 */
	private static final String PKG = "com.mopub.mobileads.enhance.";
	/**
	 * These names are invalidated before each test because the rewarded manager keeps its videos
	 * by class name across tests.
	 */
	private static final String[] REWARDED = {"CustomAdMobRewardedVideo", "CustomMobVistaRewardedVideo", "CustomYeahMobiRewardedVideo"};

	/** How MoPub drives the adapter: load then show; load only; show before the main looper runs (loads posted there are not yet made); load with the network off. */
	private enum Mode { SHOW, LOAD, EARLY, OFF }

	/**
	 * Rewarded videos always load with this activity, whatever context is set to.
	 */
	private Activity activity;
	/** The context interstitials are loaded with: the activity unless a test sets another. */
	private Context context;
	/**
	 * The capture of printed output starts in setUp. play and showAfterInvalidate read only the
	 * text after an offset taken before their run.
	 */
	private TestSupport.Output out;

	@Before
	public void setUp()
	{
		// Each test gets a new activity, so no adapter state tied to an earlier activity carries
		// over.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = activity;
		// Enhance is handed the new activity before any adapter runs.
		Enhance.setForegroundActivity(activity);
		for (String name : REWARDED)
		{
			// A video loaded by an earlier test would otherwise still count as available.
			MoPubRewardedVideoManager.invalidate(PKG + name);
		}
		// The event list is shared, so it is emptied here as well as after each rewarded play.
		MoPubRewardedVideoManager.getEvents().clear();
		out = new TestSupport.Output();
	}

	@After
	public void tearDown()
	{
		// The capture opened in setUp is released even when a check fails.
		out.close();
	}

	@Test
	public void eachAdapterLoadsShowsAndRewards() throws Exception
	{
		// For example, MoPub heard Loaded, Shown, Clicked and Dismissed, while Enhance logged
		// Unity's steps for placement u1.
		check("Loaded, Shown, Clicked, Dismissed | unity Loading u1, unity Ready u1, unity Showing u1, unity Clicked u1, unity Complete u1",
				"CustomUnityInterstitial", Mode.SHOW, "gameId", "g1", "placementId", "u1");
		check("Loaded, Shown, Dismissed | ogury Loading o1, ogury Ready o1, ogury Showing o1, ogury Complete o1",
				"CustomOguryInterstitial", Mode.SHOW, "api_key", "k", "ad_unit_id", "o1");
		// after the close MobVista preloads the next ad
		check("Loaded, Shown, Clicked, Dismissed, Loaded | mobvista Loading m1, mobvista Ready m1, mobvista Showing m1, mobvista Clicked m1, mobvista Complete m1, mobvista Loading m1, mobvista Ready m1",
				"CustomMobVistaInterstitial", Mode.SHOW, "adUnitId", "m1", "appId", "a", "appKey", "k");
		check("Loaded, Shown, Clicked, Dismissed | yeahmobi Loading y1, yeahmobi Ready y1, yeahmobi Showing y1, yeahmobi Clicked y1, yeahmobi Complete y1",
				"CustomYeahMobiInterstitial", Mode.SHOW, "slotId", "y1");
		check("Loaded, Shown, Clicked, Dismissed | youappi Loading c1, youappi Ready c1, youappi Showing c1, youappi Clicked c1, youappi Complete c1",
				"CustomYouAppiInterstitialAd", Mode.SHOW, "adUnitId", "c1", "accessToken", "t");
		check("Loaded, Shown, Clicked, Dismissed | youappi Loading v1, youappi Ready v1, youappi Showing v1, youappi Clicked v1, youappi Complete v1",
				"CustomYouAppiInterstitialVideo", Mode.SHOW, "adUnitId", "v1", "accessToken", "t");
		check("Loaded, Shown, LeaveApplication, Dismissed | appnext Loading p1, appnext Ready p1, appnext Showing p1, appnext Clicked p1, appnext Complete p1",
				"CustomAppnextFullScreenVideo", Mode.SHOW, "placementId", "p1");

		// AdMob is set up once, by the first load since the flag was cleared
		Field initialized = CustomAdMobRewardedVideo.class.getDeclaredField("sIsInitialized");
		initialized.setAccessible(true);
		// A fresh false flag replaces the private static one through reflection, so this load
		// performs AdMob's set-up and prints the line checked below.
		initialized.set(null, new AtomicBoolean(false));
		check("LoadSuccess a1, Started a1, Completed a1 success(coins, 1), Clicked a1, Closed a1 | admob Loading a1, admob Ready a1, admob Showing a1, admob Rewarded a1 coins 1, admob Clicked a1, admob Complete a1",
				"CustomAdMobRewardedVideo", Mode.SHOW, "adUnitID", "a1", "appID", "app1");
		// The set-up line does not start with "D/Enhance: ", so heard drops it, and it is looked
		// for in the raw output instead.
		assertTrue(out.text().contains("[AdMob] initialized with application id app1"));
		check("LoadSuccess m2, Started m2, Clicked m2, Completed m2 success(gems, 1), Closed m2, LoadSuccess m2 | mobvista Loading m2, mobvista Ready m2, mobvista Showing m2, mobvista Clicked m2, mobvista Rewarded m2 gems 1, mobvista Complete m2, mobvista Loading m2, mobvista Ready m2",
				"CustomMobVistaRewardedVideo", Mode.SHOW, "adUnitId", "m2", "rewardId", "gems", "appId", "a", "appKey", "k");
		// MoPub hears the adapter's own id, YeahMobi_id, while Enhance hears the slot, y2.
		check("LoadSuccess YeahMobi_id, Started YeahMobi_id, Completed YeahMobi_id success(coins, 1), Closed YeahMobi_id | yeahmobi Loading y2, yeahmobi Ready y2, yeahmobi Showing y2, yeahmobi Rewarded y2 coins 1, yeahmobi Complete y2",
				"CustomYeahMobiRewardedVideo", Mode.SHOW, "slotId", "y2");
	}

	@Test
	public void aDisabledNetworkFailsTheLoad() throws Exception
	{
		// Each entry holds a class suffix and the Enhance name, split on the space. For example,
		// "UnityInterstitial unity" checks CustomUnityInterstitial and expects "unity
		// NetworkDisabled".
		for (String adapter : new String[] {"UnityInterstitial unity", "OguryInterstitial ogury", "MobVistaInterstitial mobvista",
				"YeahMobiInterstitial yeahmobi", "YouAppiInterstitialAd youappi", "YouAppiInterstitialVideo youappi", "AppnextFullScreenVideo appnext"})
		{
			String[] s = adapter.split(" ");
			// OFF puts enhanceAdNetworkEnabled=false in the local extras, and no server extras are
			// needed.
			check("Failed NETWORK_NO_FILL | " + s[1] + " NetworkDisabled", "Custom" + s[0], Mode.OFF);
		}
		// MoPub asks a rewarded video to set its SDK up, then to load: each step finds the network off
		for (String adapter : new String[] {"AdMob admob admob_id", "MobVista mobvista mobvista_id", "YeahMobi yeahmobi YeahMobi_id"})
		{
			String[] s = adapter.split(" ");
			// For "AdMob admob admob_id" this expects "LoadFailure admob_id NETWORK_NO_FILL"
			// twice, then "admob NetworkDisabled" twice.
			String failure = "LoadFailure " + s[2] + " NETWORK_NO_FILL";
			check(failure + ", " + failure + " | " + s[1] + " NetworkDisabled, " + s[1] + " NetworkDisabled",
					"Custom" + s[0] + "RewardedVideo", Mode.OFF);
		}
	}

	@Test
	public void aShowBeforeTheAdIsReadyReportsItAsTheAdapterSays() throws Exception
	{
		// With EARLY and no server extras, play skips the load entirely. Only the show runs, and
		// MoPub hears nothing.
		check(" | unity Unavailable video", "CustomUnityInterstitial", Mode.EARLY);
		// an empty ad unit is not loaded: the load fails
		check("Failed ADAPTER_CONFIGURATION_ERROR, Failed NETWORK_NO_FILL | ", "CustomOguryInterstitial", Mode.EARLY, "api_key", "k", "ad_unit_id", "");
		// These cases pass extras with an empty unit, so the load still runs before the early
		// show.
		check("Failed NETWORK_NO_FILL, Failed UNSPECIFIED | mobvista Loading, mobvista Unavailable, mobvista Error no ad is loaded",
				"CustomMobVistaInterstitial", Mode.EARLY, "adUnitId", "", "appId", "a", "appKey", "k");
		check("Failed NETWORK_NO_FILL, Failed NETWORK_INVALID_STATE | yeahmobi Loading, yeahmobi Unavailable, yeahmobi Error NETWORK_INVALID_STATE",
				"CustomYeahMobiInterstitial", Mode.EARLY, "slotId", "");
		check("Failed ADAPTER_CONFIGURATION_ERROR, Failed EXPIRED | youappi Loading, youappi Unavailable, youappi Error EXPIRED",
				"CustomYouAppiInterstitialAd", Mode.EARLY, "adUnitId", "", "accessToken", "t");
		check("Failed ADAPTER_CONFIGURATION_ERROR, Failed EXPIRED | youappi Loading, youappi Unavailable, youappi Error EXPIRED",
				"CustomYouAppiInterstitialVideo", Mode.EARLY, "adUnitId", "", "accessToken", "t");
		check("Failed INTERNAL_ERROR, Failed WARMUP | appnext Loading, appnext Error INTERNAL_ERROR, appnext Error WARMUP",
				"CustomAppnextFullScreenVideo", Mode.EARLY, "placementId", "");

		// AdMob and MobVista load on the main looper, after the show here
		check("PlaybackError a3 INTERNAL_ERROR, LoadSuccess a3 | admob Loading a3, admob Ready a3",
				"CustomAdMobRewardedVideo", Mode.EARLY, "adUnitID", "a3");
		check("PlaybackError m3 VIDEO_PLAYBACK_ERROR, LoadSuccess m3 | mobvista Error m3 VIDEO_PLAYBACK_ERROR, mobvista Loading m3, mobvista Ready m3",
				"CustomMobVistaRewardedVideo", Mode.EARLY, "adUnitId", "m3", "rewardId", "gems", "appId", "a", "appKey", "k");
		// With an empty slot, the load fails synchronously, before the early show.
		check("LoadFailure YeahMobi_id ADAPTER_CONFIGURATION_ERROR, PlaybackError YeahMobi_id VIDEO_PLAYBACK_ERROR | yeahmobi Error YeahMobi_id ADAPTER_CONFIGURATION_ERROR, yeahmobi Error VIDEO_PLAYBACK_ERROR",
				"CustomYeahMobiRewardedVideo", Mode.EARLY, "slotId", "");
	}

	@Test
	public void invalidatingDetachesTheAdapter() throws Exception
	{
		// Unity and Ogury drop their SDK listener: the show reaches no one
		assertEquals(" | ", showAfterInvalidate("CustomUnityInterstitial", "gameId", "g1", "placementId", "u3"));
		assertEquals(" | ", showAfterInvalidate("CustomOguryInterstitial", "api_key", "k", "ad_unit_id", "o3"));
		// MobVista drops its ad: it must be loaded again
		assertEquals("Failed INTERNAL_ERROR | mobvista Error m4 INTERNAL_ERROR",
				showAfterInvalidate("CustomMobVistaInterstitial", "adUnitId", "m4", "appId", "a", "appKey", "k"));

		// The adapter is driven directly, without the manager, so its own availability can be read
		// before and after onInvalidate.
		CustomAdMobRewardedVideo admob = new CustomAdMobRewardedVideo();
		admob.checkAndInitializeSdk(activity, new HashMap<String, Object>(), extras("adUnitID", "a4"));
		admob.loadWithSdkInitialized(activity, new HashMap<String, Object>(), extras("adUnitID", "a4"));
		// The load runs on the main looper, so the video is available only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(admob.hasVideoAvailable());
		admob.onInvalidate();
		assertFalse(admob.hasVideoAvailable());
	}

	@Test
	public void unityRouterPassesCallbacksToTheirPlacementAndErrorsToAll() throws Exception
	{
		// Three placements under one game id register with the router at the same time.
		CustomEventInterstitialAdapter a = load("CustomUnityInterstitial", "gameId", "g1", "placementId", "ua");
		CustomEventInterstitialAdapter b = load("CustomUnityInterstitial", "gameId", "g1", "placementId", "ub");
		CustomEventInterstitialAdapter c = load("CustomUnityInterstitial", "gameId", "g1", "placementId", "uc");
		b.showInterstitial();
		// the SDK answers a show of an unknown placement with an error, which names no placement;
		// b left the router when its ad finished
		UnityAds.show(activity, "");
		// a and c each get the placement-less error, while b already left the router after its ad
		// finished and sees only its own show.
		assertEquals("[onInterstitialLoaded, onInterstitialFailed VIDEO_PLAYBACK_ERROR]", a.getEvents().toString());
		assertEquals("[onInterstitialLoaded, onInterstitialShown, onInterstitialClicked, onInterstitialDismissed]", b.getEvents().toString());
		assertEquals(a.getEvents(), c.getEvents());

		// Two cases of the router's mapping from Unity errors to MoPub error codes.
		assertEquals(NETWORK_INVALID_STATE, CustomUnityRouter.UnityAdsUtils.getMoPubErrorCode(UnityAds.UnityAdsError.NOT_INITIALIZED));
		assertEquals(ADAPTER_CONFIGURATION_ERROR, CustomUnityRouter.UnityAdsUtils.getMoPubErrorCode(UnityAds.UnityAdsError.INVALID_ARGUMENT));
		try
		{
			// The extras have no gameId, so set-up must throw. fail runs only if it returns
			// normally.
			CustomUnityRouter.initUnityAds(extras("placementId", "ua"), activity);
			fail("no game id");
		}
		catch (CustomUnityRouter.UnityAdsException e)
		{
			assertEquals(UnityAds.UnityAdsError.INVALID_ARGUMENT, e.getErrorCode());
		}
	}

	@Test
	public void mobVistaIsSetUpOnceFromTheFirstExtrasWithAppIdAndKey() throws Exception
	{
		Field configured = CustomMobVistaShared.class.getDeclaredField("sConfigured");
		configured.setAccessible(true);
		// Clearing the private flag makes the set-up run again from the extras of this test.
		configured.setBoolean(null, false);
		// appId without appKey fails with a configuration error.
		check("Failed ADAPTER_CONFIGURATION_ERROR | mobvista Error m5 ADAPTER_CONFIGURATION_ERROR",
				"CustomMobVistaInterstitial", Mode.LOAD, "adUnitId", "m5", "appId", "a");
		// appKey without appId also fails, and does so for the rewarded path too.
		check("LoadFailure m5 ADAPTER_CONFIGURATION_ERROR | mobvista Error m5 ADAPTER_CONFIGURATION_ERROR",
				"CustomMobVistaRewardedVideo", Mode.LOAD, "adUnitId", "m5", "rewardId", "gems", "appKey", "k");
		// Both ids present completes the one-time set-up, and the ad loads.
		check("Loaded | mobvista Loading m5, mobvista Ready m5", "CustomMobVistaInterstitial", Mode.LOAD, "adUnitId", "m5", "appId", "a", "appKey", "k");
		// Once set up, a later load needs neither id. Here m6 loads with only its ad unit.
		check("Loaded | mobvista Loading m6, mobvista Ready m6", "CustomMobVistaInterstitial", Mode.LOAD, "adUnitId", "m6");
	}

	@Test
	public void oguryNeedsAnApiKeyAndWithoutAdUnitLoadsTheDefaultPlacement() throws Exception
	{
		// Without api_key, the load fails before Enhance logs anything.
		check("Failed ADAPTER_CONFIGURATION_ERROR | ", "CustomOguryInterstitial", Mode.LOAD, "ad_unit_id", "o7");
		// Without ad_unit_id, the load falls back to the placement ogury_id.
		check("Loaded | ogury Loading ogury_id, ogury Ready ogury_id", "CustomOguryInterstitial", Mode.LOAD, "api_key", "k");
	}

	@Test
	public void aContextThatIsNoActivityFailsTheAdInsteadOfCrashing() throws Exception
	{
		// Unity is set up from an Activity first, so the next load skips the set-up and its Activity check
		load("CustomUnityInterstitial", "gameId", "g1", "placementId", "u5");
		// From here on, interstitials load with the Application, which is a Context but not an
		// Activity.
		context = activity.getApplication();
		// Unity loads, because it was already set up, but its show reports Unavailable.
		check("Loaded | unity Loading u6, unity Ready u6, unity Unavailable u6", "CustomUnityInterstitial", Mode.SHOW, "gameId", "g1", "placementId", "u6");
		check("Failed ADAPTER_CONFIGURATION_ERROR | ", "CustomOguryInterstitial", Mode.LOAD, "api_key", "k", "ad_unit_id", "o8");
		check("Failed ADAPTER_CONFIGURATION_ERROR | ", "CustomMobVistaInterstitial", Mode.LOAD, "adUnitId", "m7", "appId", "a", "appKey", "k");
	}

	private void check(String expected, String name, Mode mode, String... serverExtras) throws Exception
	{
		// The adapter name is the assertion message, so a mismatch names the adapter that failed.
		assertEquals(name, expected, play(name, mode, serverExtras));
	}

	/** Drives the adapter as MoPub does and returns "what MoPub heard | what Enhance heard". */
	private String play(String name, Mode mode, String... serverExtras) throws Exception
	{
		// Output printed before this run is ignored by heard, which starts reading at this offset.
		int from = out.text().length();
		Map<String, Object> local = new HashMap<>();
		if (mode == Mode.OFF)
		{
			// Only OFF mode adds this key. Every other mode loads with an empty local map.
			local.put("enhanceAdNetworkEnabled", false);
		}
		Map<String, String> extras = extras(serverExtras);
		List<String> heard = new ArrayList<>();
		// Subclasses of CustomEventInterstitial go through an adapter object. Any other class is
		// treated as a rewarded video.
		if (CustomEventInterstitial.class.isAssignableFrom(Class.forName(PKG + name)))
		{
			CustomEventInterstitialAdapter adapter = new CustomEventInterstitialAdapter(PKG + name);
			// The load is skipped only for EARLY with no server extras, which is the Unity case at
			// the top of the early-show test.
			if (serverExtras.length > 0 || mode != Mode.EARLY)
			{
				// The interstitial loads with context, which a test may have switched to the
				// Application.
				adapter.loadInterstitial(context, local, extras);
			}
			run(mode, adapter::showInterstitial);
			heard.addAll(adapter.getEvents());
		}
		else
		{
			MoPubRewardedVideoManager.loadVideo(activity, PKG + name, local, extras);
			run(mode, () -> MoPubRewardedVideoManager.showVideo(PKG + name));
			heard.addAll(MoPubRewardedVideoManager.getEvents());
			// The manager's list is shared, so it is cleared to keep this run's events out of the
			// next run.
			MoPubRewardedVideoManager.getEvents().clear();
		}
		return heard(heard, from, name);
	}

	/** MoPub's and Enhance's reports since from, without the names they repeat. */
	private String heard(List<String> mopub, int from, String name)
	{
		List<String> heard = new ArrayList<>();
		for (String event : mopub)
		{
			// This strips a leading "on", "onInterstitial" or "onRewardedVideo" and any " name"
			// inside the event. For example, "onInterstitialLoaded" becomes "Loaded".
			heard.add(event.replaceFirst("^on(Interstitial|RewardedVideo)?", "").replace(" " + name, ""));
		}
		List<String> enhance = new ArrayList<>();
		// \R splits on any kind of line break.
		for (String line : out.text().substring(from).split("\\R"))
		{
			if (line.startsWith("D/Enhance: "))
			{
				// substring(11) removes the 11-character "D/Enhance: " prefix. For a line such as
				// "unity onAdReady u1", replacing " onAd" with a space gives "unity Ready u1", and
				// repeated spaces collapse to one.
				enhance.add(line.substring(11).replaceFirst(" onAd", " ").replaceAll(" +", " ").trim());
			}
		}
		// An empty side joins to "", so a run where nothing was heard on either side gives " | ".
		return String.join(", ", heard) + " | " + String.join(", ", enhance);
	}

	/**
	 * EARLY shows and then idles. SHOW idles, shows, and idles again. LOAD and OFF only idle.
	 */
	private static void run(Mode mode, Runnable show)
	{
		if (mode == Mode.EARLY)
		{
			show.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (mode == Mode.SHOW)
		{
			show.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String showAfterInvalidate(String name, String... serverExtras)
	{
		CustomEventInterstitialAdapter adapter = load(name, serverExtras);
		adapter.invalidate();
		// The offset is taken after the invalidate, so only Enhance lines from the show are
		// compared.
		int from = out.text().length();
		adapter.showInterstitial();
		// subList(1, …) drops the onInterstitialLoaded that load already checked.
		return heard(adapter.getEvents().subList(1, adapter.getEvents().size()), from, name);
	}

	private CustomEventInterstitialAdapter load(String name, String... serverExtras)
	{
		CustomEventInterstitialAdapter adapter = new CustomEventInterstitialAdapter(PKG + name);
		adapter.loadInterstitial(activity, new HashMap<String, Object>(), extras(serverExtras));
		// The load must report exactly one onInterstitialLoaded synchronously, without any looper
		// idle.
		assertEquals("[onInterstitialLoaded]", adapter.getEvents().toString());
		return adapter;
	}

	private static Map<String, String> extras(String... keysAndValues)
	{
		Map<String, String> extras = new HashMap<>();
		// Arguments are paired as key then value, so ("slotId", "y1") becomes {slotId=y1}. A
		// repeated key keeps its last value, and an odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			extras.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return extras;
	}
}
