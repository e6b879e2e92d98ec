/*
 * Wraps crash reporting, Firebase Analytics, GameAnalytics and the AnalyticsAPI event service
 * behind one lazily created shared instance. Crashlytics is started through Fabric and then used
 * through its static methods. Firebase methods build a Bundle of named parameters and log it, but
 * only after initializeFirebase has stored the FirebaseAnalytics handle; until then they do
 * nothing. GameAnalytics calls go straight to its static methods. Custom and GDPR events are
 * forwarded to AnalyticsAPI with their values as strings, and a native method supplies custom
 * dimensions from native code.
 */
package com.ralvidor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.gameanalytics.android.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvidor.darkmatter.analytics.AnalyticsAPI;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class AnalyticsManagerAndroid
{
	///
	/// Game analytics configuration variables
	///
	public static enum GAConfig {
		DeveloperDebug,
		QA,
		Production
	}
	
	
	///
	/// Crashlytics
	
	public void initializeCrashlytics(Context context) 
	{
		// Registers the Crashlytics kit with Fabric for this context, which the static Crashlytics
		// calls below rely on.
		Fabric.with(context, new Crashlytics());
	}
	
	public void crashNow()
	{
		// Throws an unchecked exception on the calling thread with no catch here, so it propagates
		// and ends the app unless a caller catches it.
		throw new RuntimeException("This is a crash");
	}

	public void crashlyticSetUserId(String userID) 
	{
		Crashlytics.setUserIdentifier(userID);
	}
	
	public void crashlyticLog(String message) 
	{
		Crashlytics.log(message);
	}
	

	///
	/// Firebase analytics
	///
	
	private FirebaseAnalytics mFirebaseAnalytics;

	protected static AnalyticsManagerAndroid mInstance = null; 
	/**
	 * The first call creates the instance and later calls return the same object, so the Firebase
	 * handle stored on it persists between calls.
	 */
	public static AnalyticsManagerAndroid getInstance()
	{
		if(mInstance == null){
			mInstance = new AnalyticsManagerAndroid();  
		}
		
		return mInstance;
	}

	
	public void initializeFirebase(Context context) 
	{
		// Stores the handle that every Firebase send method checks; until this runs those methods
		// return without logging anything.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}
	
	public void sendGoogleAnalyticsEvent(String eventName, String Category, String action, String label, int value)
	{
		if(mFirebaseAnalytics != null){
			// eventName becomes the Firebase event name; the bundle carries only category, label
			// and value.
			Bundle eventBundle = new Bundle();
			eventBundle.putString("item_category", Category);
			eventBundle.putString("item_label", label);
			eventBundle.putInt("value", value);
			mFirebaseAnalytics.logEvent(eventName, eventBundle);
		}
	}
	
	public void sendMagicAnalyticsEvent(String eventName, String category, String action, String label, int value)
	{
		// An empty name skips the send, and eventName must not be null because isEmpty is called
		// on it. The int value is sent as text, so 42 becomes "42".
		if (!eventName.isEmpty())
		{	
			AnalyticsAPI.getInstance().sendAnalyticsEvent(eventName, category, action, label, Integer.toString(value));
		}
	}
	
	public void sendGoogleAnalyticsViewName(String viewName)
	{
		if(mFirebaseAnalytics != null){
			Bundle eventBundle = new Bundle();
			eventBundle.putString("value", viewName);
			// The view name goes under the "value" key of a fixed event name.
			mFirebaseAnalytics.logEvent("locen", eventBundle);
		}
	}
	
	public void sendGoogleAnalyticsEcommerceEvent(String transactionID, String affiliation, double revenue, double tax, double shipping,
											   String currencyCode, String item_name, String sku, String item_category,
											   double item_price, long item_quantity)
	{
		if(mFirebaseAnalytics != null){
			
			Bundle eventBundle = new Bundle();
			eventBundle.putString("transaction_id", transactionID);
			eventBundle.putString("affiliation", affiliation);
			eventBundle.putDouble("revenue", revenue);
			eventBundle.putDouble("tax", tax);
			eventBundle.putDouble("shipping", shipping);
			eventBundle.putString("currency", currencyCode);
			eventBundle.putString("item_name", item_name);
			eventBundle.putString("sku", sku);
			eventBundle.putString("item_category", item_category);
			eventBundle.putDouble("price", item_price);
			// quantity is a long but is stored with putDouble, so it is read back as a double, for
			// example 3 becomes 3.0.
			eventBundle.putDouble("quantity", item_quantity);
			
			mFirebaseAnalytics.logEvent("ecommerce_purchase", eventBundle);
		}
		
	}
	
	
	public void sendGoogleAnalyticsSocialInteraction(String network, String action, String target)
	{
		//Social interaction
		if(mFirebaseAnalytics != null)
		{
			Bundle eventBundle = new Bundle();
			eventBundle.putString("network", network);
			eventBundle.putString("action", action);
			eventBundle.putString("target", target);
			mFirebaseAnalytics.logEvent("social_interaction", eventBundle);
		}
	}

	//////////
	/// Game Analytics
	////
	
	
	// //
	/// custom dimensions for game analytics.
	///
	protected static native HashMap<Integer, String> gaCustomDimensions();
	
	
	public void sendGameAnalyticsGameEvent(String eventName, String area)
	{
		// Only eventName and area vary; the remaining numeric arguments are always zero.
		GameAnalytics.newDesignEvent(eventName, 0f, area, 0f, 0f, 0f);
	}
	
	public void sendGameAnalyticsBusinessEvent(String eventName, String area, int amount)
	{
		GameAnalytics.newBusinessEvent(eventName, area, amount);
	}

	///
	/// GDPR
	///
	
	public void enableFirebaseAnalytics(){
		// This has no null check, so calling it before initializeFirebase throws a
		// NullPointerException.
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
	}
	
	
	public void SendGDPRInfoEvent(String eventName, String _value, String v5id, String adid, String inid, String ts)
	{
		if (!eventName.isEmpty())
		{	
			// Unlike sendMagicAnalyticsEvent, this checks the API instance for null. Category,
			// action and label are sent as empty strings, followed by the value, the IDs and ts.
			if (AnalyticsAPI.getInstance() != null)
				AnalyticsAPI.getInstance().sendAnalyticsEvent(eventName, "", "", "", _value, v5id, adid, inid, ts);
		}
	}
	
}
