/*
 * Lazily created singleton whose static initializeFlurry forwards the key to
 * AnalyticsAPI.initializeFlurry.
 */
package com.ralvidor.darkmatter.analytics;

public class AnalyticsUnityPlugin
{
	private static AnalyticsUnityPlugin sInstance;

	public static AnalyticsUnityPlugin instance()
	{
		if(sInstance == null)
		{
			sInstance = new AnalyticsUnityPlugin();
		}

		return sInstance;
	}

	public static void initializeFlurry(String flurryApiKey)
	{
		AnalyticsAPI.initializeFlurry(flurryApiKey);
	}
}
