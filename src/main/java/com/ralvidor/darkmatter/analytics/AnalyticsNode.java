/*
 * Dependency-graph node that creates the AnalyticsAPI during preInitialize and runs its initialize
 * in processNode. processNode resolves at once because that work is synchronous. The node declares
 * GameServiceNode as its dependency.
 */
package com.ralvidor.darkmatter.analytics;

import com.ralvidor.darkmatter.gameservice.GameServiceNode;
import com.ralvidor.darkmatter.hive.DependencyNode;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Node for analytics API
 *
 */
public class AnalyticsNode extends DependencyNode
{
	private AnalyticsAPI m_AnalyticsAPI;

	@Override
	public void preInitialize()
	{
		m_AnalyticsAPI = new AnalyticsAPI();
		m_AnalyticsAPI.preInitialize();
	}

	@Override
	public Promise<Void, Exception, Void> processNode(final boolean isRetrying)
	{
		m_Progress = 0.0f;

		m_AnalyticsAPI.initialize();

		m_Progress = 1.0f;

		// success will always be called:
		return new DeferredObject<Void, Exception, Void>().resolve(null);
	}

	@Override
	public Class[] getTypeDependencies()
	{
		return new Class[]{GameServiceNode.class};
	}
}
