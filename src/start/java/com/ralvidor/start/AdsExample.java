/*
 * main hands the Run class to Start.run, which runs it with JUnit under Robolectric and exits with
 * the result. Run builds one activity, hands it to DarkMatter and then to Enhance, and does this
 * before any adapter is touched. It then pushes each adapter through interstitial or rewarded.
 * Both helpers idle the main looper after the load and again after the show, so callbacks posted
 * there are printed in order under each "== name" heading.
 */
package com.ralvidor.start;

import android.app.Activity;
import android.os.Looper;

import com.mopub.mobileads.CustomEventInterstitialAdapter;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.googleplay.skipbo.free.services.AdsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * MoPub's part for the ten ad adapters, with Robolectric as Android: for each adapter it creates
 * the class by name, loads it with server extras and shows it. The MoPub stand-ins print what the
 * adapter reported to MoPub's listener or rewarded-video manager ("[MoPub] …"), and Enhance's
 * stand-in what it reported to Enhance ("D/Enhance: …").
 */
public class AdsExample
{
	/**
	 * Adapter class names are this prefix plus the short name, for example
	 * com.mopub.mobileads.enhance.CustomUnityInterstitial.
	 */
	private static final String ADAPTERS = "com.mopub.mobileads.enhance.";

	public static void main(String[] args)
	{
		// The process exits with 0 when the run passes and 1 when it fails.
		Start.run(Run.class);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run
	{
		@Test
		public void run()
		{
			// setup() takes the activity through create, start and resume.
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// The game hands its activity to Enhance, as SkipBoActivity does.
			DarkMatter.getInstance().preInitialize(activity);
			AdsService.setupEnhance();

			// Server extras are passed as key, value pairs, so here gameId maps to unity-game and
			// placementId maps to video.
			interstitial(activity, "CustomUnityInterstitial", "gameId", "unity-game", "placementId", "video");
			interstitial(activity, "CustomOguryInterstitial", "api_key", "ogury-key", "ad_unit_id", "ogury-unit");
			interstitial(activity, "CustomMobVistaInterstitial", "adUnitId", "mv-unit", "appId", "mv-app", "appKey", "mv-key");
			interstitial(activity, "CustomYeahMobiInterstitial", "slotId", "yeahmobi-slot");
			interstitial(activity, "CustomYouAppiInterstitialAd", "adUnitId", "ya-card", "accessToken", "ya-token");
			interstitial(activity, "CustomYouAppiInterstitialVideo", "adUnitId", "ya-video", "accessToken", "ya-token");
			interstitial(activity, "CustomAppnextFullScreenVideo", "placementId", "appnext-placement");
			// Rewarded videos go through MoPubRewardedVideoManager, keyed by class name, rather
			// than through an adapter object.
			rewarded(activity, "CustomAdMobRewardedVideo", "adUnitID", "admob-unit", "appID", "admob-app");
			rewarded(activity, "CustomMobVistaRewardedVideo", "adUnitId", "mv-video", "rewardId", "gems", "appId", "mv-app", "appKey", "mv-key");
			rewarded(activity, "CustomYeahMobiRewardedVideo", "slotId", "yeahmobi-video");
		}

		private static void interstitial(Activity activity, String name, String... serverExtras)
		{
			Map<String, String> extras = extras(serverExtras);
			step(name + ": load with " + extras + ", then show");
			CustomEventInterstitialAdapter adapter = new CustomEventInterstitialAdapter(ADAPTERS + name);
			// The local extras map is empty. Only the server extras differ from one adapter to the
			// next.
			adapter.loadInterstitial(activity, new HashMap<String, Object>(), extras);
			// This runs whatever the load posted to the main looper, so the ad's load callbacks
			// arrive before the show.
			shadowOf(Looper.getMainLooper()).idle();
			adapter.showInterstitial();
			shadowOf(Looper.getMainLooper()).idle();
			// Invalidate runs only after the show's posted work has been idled through, so the
			// show's callbacks are already printed.
			adapter.invalidate();
		}

		private static void rewarded(Activity activity, String name, String... serverExtras)
		{
			Map<String, String> extras = extras(serverExtras);
			step(name + ": load with " + extras + ", then show");
			MoPubRewardedVideoManager.loadVideo(activity, ADAPTERS + name, new HashMap<String, Object>(), extras);
			shadowOf(Looper.getMainLooper()).idle();
			// This prints whether the manager holds a loaded video under this class name before
			// the show is attempted.
			System.out.println("has video: " + MoPubRewardedVideoManager.hasVideo(ADAPTERS + name));
			MoPubRewardedVideoManager.showVideo(ADAPTERS + name);
			shadowOf(Looper.getMainLooper()).idle();
			// The same class name is the key here, which leaves the next run of this name without
			// a loaded video.
			MoPubRewardedVideoManager.invalidate(ADAPTERS + name);
		}

		/**
		 * This pairs arguments as key then value, so ("slotId", "yeahmobi-slot") becomes
		 * {slotId=yeahmobi-slot}. A repeated key keeps its last value, and an odd count throws
		 * ArrayIndexOutOfBoundsException at the last key.
		 */
		private static Map<String, String> extras(String... keysAndValues)
		{
			Map<String, String> extras = new HashMap<>();
			for (int i = 0; i < keysAndValues.length; i += 2)
			{
				extras.put(keysAndValues[i], keysAndValues[i + 1]);
			}
			return extras;
		}

		/**
		 * Each step is printed as a blank line and then a "== name" heading.
		 */
		private static void step(String name)
		{
			System.out.println();
			System.out.println("== " + name);
		}
	}
}
