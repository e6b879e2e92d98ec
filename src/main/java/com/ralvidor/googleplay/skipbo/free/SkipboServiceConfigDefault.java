package com.ralvidor.googleplay.skipbo.free;

import com.ralvidor.darkmatter.gameservice.GameServiceConfiguration;

/**
 * The game service configurations the game starts with, until the manifest brings its own.
 * Ids and keys are placeholders.
 */
public class SkipboServiceConfigDefault
{
	public static final GameServiceConfiguration defaultConfigFree_debug = new GameServiceConfiguration(
			"skipbofree", "skipbofree-debug", "http://gameservice.example/v1/",
			"YOUR_GAME_SERVICE_SECRET_DEV", "YOUR_GAME_SERVICE_KEY_DEV", new String[]{"1", "5", "10"});

	public static final GameServiceConfiguration defaultConfigFree_prod = new GameServiceConfiguration(
			"skipbofree", "skipbofree", "http://gameservice.example/v1/",
			"YOUR_GAME_SERVICE_SECRET_PROD", "YOUR_GAME_SERVICE_KEY_PROD", new String[]{"1", "5", "10"});
}
