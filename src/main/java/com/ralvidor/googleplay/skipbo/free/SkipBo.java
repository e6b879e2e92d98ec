package com.ralvidor.googleplay.skipbo.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.analytics.AnalyticsAPI;
import com.ralvidor.inapppurchase.StoreManagerGooglePlay;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's base activity. It keeps the saved state and the current activity for the native
 * side, runs the delayed start-up, and holds the natives of the game library.
 */
public abstract class SkipBo extends Cocos2dxActivity
{
	protected static Activity sCurrentActivity = null;

	protected Bundle mSavedInstanceState = null;

	/** Set once the DarkMatter hive has completed. */
	public boolean isDarkMatterInited = false;

	/** Set by the first syncV5ToDM, so that later syncs only refresh the ids. */
	protected boolean m_initialized = false;

	/** Set by the native game when the player has opted in to analytics (GDPR). */
	public boolean m_DidOptInGDPR = false;

	/** Placeholder for the app's Google Play licence key (not kept in the source). */
	static final String GOOGLE_PLAY_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	/** Request code of the store manager's purchase flow; the StoreFront's IAP uses 10201. */
	static final int STORE_PURCHASE_REQUEST_CODE = 10001;
	private StoreManagerGooglePlay mStoreManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSavedInstanceState = savedInstanceState;
		sCurrentActivity = this;
		mStoreManager = new StoreManagerGooglePlay(this, GOOGLE_PLAY_PUBLIC_KEY, STORE_PURCHASE_REQUEST_CODE);
		StoreManagerGooglePlay.setInstance(mStoreManager);
		delayedInit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mStoreManager.handleActivityResult(requestCode, resultCode, data);
		DarkMatter.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	/** Hands the session lifecycle on to analytics and, once DarkMatter is up, the ad id lookup. */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (isDarkMatterInited)
		{
			NativeUtilities.onResume();
		}
		if (AnalyticsAPI.getInstance() != null)
		{
			AnalyticsAPI.getInstance().onResume();
		}
	}

	@Override
	protected void onPause()
	{
		if (AnalyticsAPI.getInstance() != null)
		{
			AnalyticsAPI.getInstance().onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mStoreManager.onDestroy();
		if (AnalyticsAPI.getInstance() != null)
		{
			AnalyticsAPI.getInstance().onApplicationQuit();
		}
		super.onDestroy();
	}

	public void delayedInit()
	{
		delayedInit(false);
	}

	public void delayedInit(boolean isDebug)
	{
		Log.i("SkipBo", "delayed init done, debug: " + isDebug);
	}

	public abstract void initDarkMatter();

	public abstract void syncV5ToDM(String installId, String userId, String fbToken);

	public abstract void InitAnalyticNode();

	public static native void nativeOnActivityCreated(Activity activity, Bundle savedInstanceState);

	public static native void nativeInitGPGS(Activity activity);

	public static native void nativeOnUpdateValuesFromManifest();

	public static native void nativeOnCheckAndSendGDPRInfoEvent();
}
