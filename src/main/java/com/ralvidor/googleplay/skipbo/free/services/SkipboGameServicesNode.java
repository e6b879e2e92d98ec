package com.ralvidor.googleplay.skipbo.free.services;

import com.ralvidor.darkmatter.gameservice.GameServiceConfiguration;
import com.ralvidor.darkmatter.gameservice.GameServiceNode;

/**
 * The game's GameService node: signs in to the game server with the game's configuration.
 */
public class SkipboGameServicesNode extends GameServiceNode
{
	public SkipboGameServicesNode(GameServiceConfiguration config)
	{
		super(config);
	}
}
