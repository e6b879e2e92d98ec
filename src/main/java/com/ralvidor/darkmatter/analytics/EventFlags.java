package com.ralvidor.darkmatter.analytics;

import java.util.EnumSet;

/**
 * A set may combine several flags; see AnalyticsEvent.eventFlags.
 */
public enum EventFlags
{
	NORMAL,// If this flag is set, the events are never saved for dispatch.
	CRITICAL,// Queue the events and if dispatching fails always save it for dispatch at later time.
	REPLACEABLE,// Queue the events,if dispatching fails, save only the last event of this kind(with same eventTypeID) in the dispatch queue.
	DISPOSABLE;// Queue the events, never save them for dispatching.
	/**
	 * Contains every flag, including NORMAL.
	 */
	public static final EnumSet<EventFlags> ALL = EnumSet.allOf(EventFlags.class);
}
