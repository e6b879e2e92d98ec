/*
 * Tracks app sessions and game events and hands them to an EventManager for queueing and dispatch.
 * preInitialize must run first: it publishes the singleton and creates the event manager that
 * initialize and every send method use. initialize reads settings from the manifest, starts
 * Flurry, closes any session left over in PlayerPrefs, and sends a one-time first-launch event. It
 * then opens a session and starts a single-thread loop that calls update every 100 ms. Pause and
 * resume end and start sessions, and update feeds elapsed seconds to EventProperties before
 * letting the event manager process its queue.
 */
package com.ralvidor.darkmatter.analytics;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.IAnalyticsTracker;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.darkmatter.gameservice.manifest;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AnalyticsAPI implements IAnalyticsTracker
{
	public static final String ANALYTICS_VERSION = "3.0.0.0";
	private static final String SDK_VERSION = "Analytics::"+ANALYTICS_VERSION;
    private final static int MAX_CUSTOM_PARAMETERS = 10;
	public AnalyticsAPI()
	{
		// _freshLaunch is static, so constructing a new instance marks the next session start as
		// LAUNCH again.
		_freshLaunch = true;
	}
	
	public boolean getCanSendEvents()
	{
		return _canSendEvents;
	}

	public void setCanSendEvents(boolean canSend)
	{
		_canSendEvents = canSend;
	}

	static public AnalyticsAPI getInstance()
	{
		return _instance;
	}
	
	public boolean isInitialized()
	{
		return _initialized;
	}


	public void preInitialize()
	{
		// getInstance returns null until this runs.
		_instance = this;
		eventManager = new EventManager();
		_freshLaunch = true;
		DarkMatter.getInstance().addSDKVersion(SDK_VERSION);
	}

	public void initialize()
	{
		manifest manif = manifest.getInstance();
		if(manif != null)
		{
			flurryAppKey = manif.getValue(String.class, flurryAppKey, "analytics", "flurryAppKey");
			logEvents    = manif.getValue(java.lang.Boolean.class, logEvents, "analytics", "logEvents");
			_canSendEvents  = manif.getValue(boolean.class, _canSendEvents, "analytics", "canSendEvents");
		}

		if(logEvents && !DarkMatter.getInstance().isDebugBuild())
		{
			DarkMatter.Log(Log.WARN, "DarkMatter.AnalyticsAPI", "Analytics Event Logging is ON in a non-development build!", null);
		}

		initializeFlurry(flurryAppKey);
		eventManager.initialize();

		DarkMatter.getInstance().setAnalytics(_instance);

		// A nonzero stored session length is read before EventProperties.initializeProperties
		// runs, and is reported below as an end event.
		int oldSessionLength = 0;
		if(PlayerPrefs.HasKey(EventProperties.PREFSKEY_SESSION_LENGTH))
		{
			oldSessionLength = PlayerPrefs.GetInt(EventProperties.PREFSKEY_SESSION_LENGTH);
		}

		EventProperties.initializeProperties();
		// clean up after previous session;

		//if  length of previous section was significant, then do session end event.
		if(oldSessionLength != 0)
		{
			sendSessionEndEvent(oldSessionLength);
		}

		// The first-launch event goes out only when neither the current key nor the deprecated key
		// is stored. sendFirstLaunchEvent stores the current key, so later launches skip it.
		if(!PlayerPrefs.HasKey(EventProperties.PREFSKEY_FIRSTLAUNCH)&&
				!PlayerPrefs.HasKey(EventProperties.PREFSKEY_FIRSTLAUNCH_DEPRECATED))
		{
			sendFirstLaunchEvent();
		}

		// _initialized must be true before onApplicationPause(false), which does nothing
		// otherwise; that call sends the LAUNCH session start.
		_initialized = true;

		onApplicationPause(false);



		Runnable updateLoop = new Runnable() {

			@Override
			public void run()
			{
				update();
			}
		};

		// scheduler is static, so a repeated initialize shuts the previous loop down instead of
		// running two.
		if (scheduler != null) {
			// kill the old scheduler:
			scheduler.shutdown();
		}

		scheduler = Executors.newScheduledThreadPool(1);
		// The first run comes 100 ms after scheduling, then one runs every 100 ms on a single
		// thread.
		scheduler.scheduleAtFixedRate(updateLoop, UPDATE_LOOP_TIME, UPDATE_LOOP_TIME, TimeUnit.MILLISECONDS);

		// Sets the baseline that the first update measures from.
		_lastUpdateTimerTime = System.currentTimeMillis();

		DarkMatter.Log(Log.DEBUG, "DarkMatter.AnalyticsAPI", " version : " + ANALYTICS_VERSION, null);
	}

	public void setABGroup(int groupID)
	{
		EventProperties.abGroup = String.valueOf(groupID);
	}

	@Override
	public void sendAnalyticsEvent(String eventName, String category, String subcategory1, String subcategory2, String value, String... customParameters)
	{
		if(DarkMatter.getInstance().isDebugBuild() && "iap".equals(eventName))
		{
			DarkMatter.Log(Log.ERROR, "DarkMatter.Analytics", "IAP_SUCCESS events must use the AnalyticsAPI.sendPurchaseEvent(...) method instead!", null);
		}

		EventProperties e = EventProperties.createEvent(eventName, category, subcategory1, subcategory2, value);

		if(customParameters != null && customParameters.length > 0)
		{
			// Extra parameters are only warned about, and only in debug builds; all of them are
			// still passed on.
			if(DarkMatter.getInstance().isDebugBuild() && customParameters.length > MAX_CUSTOM_PARAMETERS)
			{
				DarkMatter.Log(Log.ERROR, "DarkMatter.Analytics", "Too many custom parameters send on "+eventName+" event!  Some might be lost!", null);
			}

			e.setCustomParameters(customParameters);
		}
		
		if(eventManager != null)
		{
			eventManager.addEvent(e);
		}
		else
		{
			DarkMatter.Log(Log.ERROR, "DarkMatter.Analytics", "EventManager is null!", null);
		}
	}

	/**
	 * Sends iap event
	 * @param productID Product ID
	 * @param usdPrice USD price of item
	 * @param transactionTimeInMillis transaction time in milliseconds
	 * @param transactionID transaction ID
	 */
	@Override
	public void sendPurchaseEvent(final String productID, final float usdPrice,final String transactionTimeInMillis, final String transactionID, final String... customParameters)
	{
		if(NativeUtilities.isNullOrEmpty(transactionID))
		{
			DarkMatter.Log(Log.WARN, "DarkMatter.Analytics", "Purchase event transactionID is invalid.", null);
		}

		// The value field carries the price as text, e.g. 0.99f becomes "0.99".
		EventProperties e = EventProperties.createEvent("iap", productID, null, null, String.valueOf(usdPrice));

		// The layout is [time, transactionID, custom...]: with two custom parameters, allParams
		// has length 4 and custom[0] lands at index 2.
		int additionalParams = (customParameters == null ? 0 : customParameters.length);

		String allParams[] = new String[2 + additionalParams];

		allParams[0] = transactionTimeInMillis;
		allParams[1] = transactionID;

		for(int i = 2; i < allParams.length; i++)
		{
			allParams[i] = customParameters[i-2];
		}

		e.setCustomParameters(allParams);

		if(eventManager != null)
		{
			eventManager.addEvent(e, EventFlags.CRITICAL);///critical purchase data.
		}
		else
		{
			DarkMatter.Log(Log.ERROR, "DarkMatter.Analytics", "EventManager is null!", null);
		}
	}

	/**
	 * Send events that only includes fbid
	 * @param fbid
	 * @param params
	 */
	public void sendFacebookUserInfoEvent(String fbid, String params[])
	{
		sendAnalyticsEvent("fbuser", null, null, null, fbid, params);
	}
	
	public synchronized void onPause()
	{
		// The isPaused guard keeps repeated pause calls from ending the session twice.
		if (!isPaused)
		{
			isPaused = true;
			onApplicationPause(true);
		}
	}

	public synchronized void onResume()
	{
		if (isPaused)
		{
			isPaused = false;
			// Resetting the timer keeps time spent paused out of the next update's span.
			_lastUpdateTimerTime = System.currentTimeMillis();
			onApplicationPause(false);
		}
	}

	private void onApplicationPause(boolean pauseStatus)
	{
		if(_initialized)
		{
			if(pauseStatus)
			{//just paused
				sendSessionEndEvent();
			}
			else
			{
				// A leftover nonzero session length is closed out before the new session starts.
				if(PlayerPrefs.HasKey(EventProperties.PREFSKEY_SESSION_LENGTH))
				{
					int oldSessionLength = PlayerPrefs.GetInt(EventProperties.PREFSKEY_SESSION_LENGTH);

					if(oldSessionLength != 0)
					{
						sendSessionEndEvent(oldSessionLength);
					}
				}

				// Only the first start after construction is LAUNCH; later ones are RESUME.
				sendSessionStartEvent(_freshLaunch);
				_freshLaunch = false;
			}
		}
	}

	public void onApplicationQuit()
	{

		if(_initialized)
		{
			sendSessionEndEvent();
			// save the event queue now
			eventManager.saveQueueNow();
		}
	}

	/**
	 * Elapsed time is measured between ticks, e.g. 103 ms becomes 0.103 s. Nothing happens while
	 * paused or before initialize.
	 */
	private synchronized void update()
	{
		if(!_initialized || isPaused) return;
		long tmp = _lastUpdateTimerTime;
		_lastUpdateTimerTime = System.currentTimeMillis();//return millis
		long msSpan = _lastUpdateTimerTime - tmp;
		double sSpan = (msSpan/1000.0);
		
		EventProperties.updateTimeSpans(sSpan);

		eventManager.update();
	}

	private boolean _initialized;
	private static boolean _freshLaunch;
	private boolean isPaused = false;
	private long _lastUpdateTimerTime;//milliseconds

	private EventManager eventManager = null;

	public String flurryAppKey = null;
	public boolean logEvents = false;//only send in dev builds.

	private static ScheduledExecutorService scheduler = null;
	private boolean _canSendEvents = true;//allow event emitting.
	private final static int UPDATE_LOOP_TIME = 100;//milliseconds
	// event callbacks

	private static AnalyticsAPI _instance = null;
	private void sendFirstLaunchEvent()
	{
		// The first-launch key is stored before the event is queued as CRITICAL and flushed.
		PlayerPrefs.SetString(EventProperties.PREFSKEY_FIRSTLAUNCH, "firstlaunch");

		EventProperties e = EventProperties.createEvent("fl", null, null,null, null);

		eventManager.addEvent(e, EventFlags.CRITICAL);
		eventManager.flushEvents(true);
	}

	private void sendSessionStartEvent(boolean launch)
	{
		String status = "LAUNCH";
		if (!launch)
			status = "RESUME";

		// you need to reset the session length to 0 when a new session starts...
		EventProperties.resetSessionLength();

		EventProperties e = EventProperties.createEvent("sess", status, null, null, null);

		eventManager.addEvent(e);

		eventManager.flushEvents();
	}

	private void sendSessionEndEvent()
	{
		// The cast truncates, e.g. 12.7 seconds is reported as 12.
		sendSessionEndEvent((int) EventProperties.sessionLength);
	}

	private void sendSessionEndEvent(int sessionLength)
	{
		// A zero length sends nothing and leaves the stored length as it is.
		if (sessionLength == 0)
			return;
		EventProperties e = EventProperties.createEvent("esess", null, null, null, Integer.toString(sessionLength));

		eventManager.addEvent(e);

		eventManager.flushEvents(true);

		// ok turn off the session length flag.
		EventProperties.deleteSessionLength();
	}

	/**
	 * Static, and also called from AnalyticsUnityPlugin. A null or empty key only logs a debug
	 * message.
	 */
	public static void initializeFlurry(String flurryKey)
	{
		// flurry is on, initialize it
		if(!NativeUtilities.isNullOrEmpty(flurryKey))
		{
			new FlurryAgent.Builder().withLogEnabled(false).build(DarkMatter.getInstance().getActivity(), flurryKey);
		}else
		{
			DarkMatter.Log(Log.DEBUG, "DarkMatter.AnalyticsAPI", "Flurry disabled because the flurry api key is null or empty!", null);
		}
	}

}
