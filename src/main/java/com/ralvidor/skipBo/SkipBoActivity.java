/*
 * Starts the Skip-Bo game activity. delayedInit loads the native library, registers environment
 * and audio singletons, hands the activity to native code, sets up alarms and the feedback
 * manager, and schedules DarkMatter, manifest and ads setup 100 ms later. syncV5ToDM repeats that
 * setup with the user's ids and, on its first call only, runs initDarkMatter, which configures the
 * service and waits for the hive listener before telling native code to read manifest values.
 * Analytics start only after a GDPR opt-in.
 */
package com.ralvidor.skipBo;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.gameservice.GameService;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.hive.HiveManager;
import com.ralvidor.darkmatter.hive.IHiveInitializationListener;
import com.ralvidor.googleplay.skipbo.free.DarkMatterService;
import com.ralvidor.googleplay.skipbo.free.SkipBo;
import com.ralvidor.googleplay.skipbo.free.SkipboServiceConfigDefault;
import com.ralvidor.googleplay.skipbo.free.services.AdsService;
import com.ralvidor.magaudio.MagAudioEngineAndroid;
import com.ralvidor.notification.AlarmReceiver;
import com.ralvidor.runtimeenvironment.EnvironmentAndroid;
import com.ralvidor.uservoice.UserVoiceManager;

public class SkipBoActivity extends SkipBo
{
	static final String MAGIC_GAME_ID = "YOUR_MAGIC_GAME_ID";
	static final String MAGIC_TOKEN_DEV = "YOUR_MAGIC_TOKEN_DEV";
	static final String MAGIC_TOKEN_PROD = "YOUR_MAGIC_TOKEN_PROD";

	@Override
	public void delayedInit()
	{
		// The library must be loaded before the native methods called below, or those calls fail
		// with UnsatisfiedLinkError.
		System.loadLibrary("cocos2dcpp");

		// The environment singleton is set before UserVoiceManager.setActivity, which reads device
		// and app data from it.
		EnvironmentAndroid.setInstance(new EnvironmentAndroid(this, "skipbofree"));
		MagAudioEngineAndroid.setInstance(new MagAudioEngineAndroid(this));
		nativeOnActivityCreated(this, mSavedInstanceState);
		SkipBoActivity.nativeInitGPGS(this);

		// prepare alarm notifications
		AlarmReceiver alarm = new AlarmReceiver();
		alarm.setupSkipBoAlarms(this);

		// initialize uservoice manager
		UserVoiceManager.getInstance().setActivity(this);

		final Activity activity = this;
		// Handler bound to the calling thread's looper; the runnable runs no sooner than 100 ms
		// later, so super.delayedInit below runs before it.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				DarkMatter.getInstance().preInitialize(activity);
				manifest.getInstance().preInitialize();

				AdsService.setupEnhance();
			}
		}, 100);

		super.delayedInit(false);
	}

	@Override
	public void initDarkMatter()
	{
		DarkMatterService service = new DarkMatterService();
		service.init(sCurrentActivity, false, SkipboServiceConfigDefault.defaultConfigFree_debug, SkipboServiceConfigDefault.defaultConfigFree_prod);
		
		Log.i("SkipBoInit", "user data init start");
		// setup the user data
		HiveManager.getInstance().addHiveListener(new IHiveInitializationListener()
		{
			@Override
			public void hiveProcessesProgress(float currentProgress)
			{
			}

			@Override
			public void hiveInitializationComplete()
			{
				// Set only once the hive listener reports completion, after which native code is
				// asked to refresh values from the manifest.
				isDarkMatterInited = true;
				Log.i("SkipBoInit", "user data init completed");
				SkipBoActivity.nativeOnUpdateValuesFromManifest();
			}
		});
	}

	@Override
	public void syncV5ToDM(String installId, String userId, String fbToken)
	{
		DarkMatter.getInstance().preInitialize(this);
		manifest.getInstance().preInitialize();

		AdsService.setupEnhance();

		// set the user id
		DarkMatter.getInstance().setUserID(userId);

		GameService.getInstance().setInstallId(installId);
		GameService.getInstance().setFacebookToken(fbToken);

		// m_initialized makes only the first sync build the service and register the hive
		// listener; later syncs still update the ids and repeat the preinitialization.
		if (!m_initialized)
		{
			initDarkMatter();
			m_initialized = true;
		}

	}
	

	@Override
	public void InitAnalyticNode()
	{
		// Without the opt-in, neither the analytics node nor the GDPR info event is started.
		if (m_DidOptInGDPR)
		{
			DarkMatterService.initAnalytic();
			SkipBoActivity.nativeOnCheckAndSendGDPRInfoEvent();
        }
	}
}
