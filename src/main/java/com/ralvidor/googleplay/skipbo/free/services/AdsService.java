package com.ralvidor.googleplay.skipbo.free.services;

import com.fgl.enhance.Enhance;
import com.ralvidor.darkmatter.DarkMatter;

/**
 * Sets up the ad mediation layer (Enhance) with the game's activity.
 */
public class AdsService
{
	public static void setupEnhance()
	{
		Enhance.setForegroundActivity(DarkMatter.getInstance().getActivity());
	}
}
