/*
 * Holds one queued entry: its type, target URL, event properties and the set of EventFlags that
 * govern how it is kept. The factories build ANALYTIC events and the two marker kinds, which carry
 * no URL or properties.
 */
package com.ralvidor.darkmatter.analytics;

import java.util.EnumSet;

public final class AnalyticsEvent
{

	/**
	 * Wraps a single flag in an EnumSet.
	 */
	private AnalyticsEvent(AnalyticEventType aType, String aUrl, EventProperties anEventProps, EventFlags flag)
	{
		this(aType, aUrl, anEventProps, EnumSet.of(flag));
	}

	private AnalyticsEvent(AnalyticEventType aType, String aUrl, EventProperties anEventProps, EnumSet<EventFlags> flags)
	{
		type = aType;
		url = aUrl;
		eventProps = anEventProps;
		eventFlags = flags;
	}

	/**
	 * Leaves every field null.
	 */
	public AnalyticsEvent()
	{
	}

	public static AnalyticsEvent createBreakMarker()
	{
		// Break markers are CRITICAL; freeze markers are NORMAL.
		return new AnalyticsEvent(AnalyticEventType.BREAK_MARKER, null, null, EventFlags.CRITICAL);
	}

	public static AnalyticsEvent createAnalyticsEvent(String url, EventProperties props)
	{
		return new AnalyticsEvent(AnalyticEventType.ANALYTIC, url, props, EventFlags.NORMAL);
	}

	public static AnalyticsEvent createAnalyticsEvent(String url, EventProperties props, EventFlags flags)
	{
		return new AnalyticsEvent(AnalyticEventType.ANALYTIC, url, props, flags);
	}

	public static AnalyticsEvent createFreezeMarker()
	{
		return new AnalyticsEvent(AnalyticEventType.FREEZE_MARKER, null, null, EventFlags.NORMAL);
	}

	public AnalyticEventType type;
	public String url;
	public EventProperties eventProps;
	public EnumSet<EventFlags> eventFlags;
}
