package com.gameanalytics.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GameAnalytics SDK: keeps and prints the design and business events it is
 * given.
 */
public class GameAnalytics {

	private static final List<String> events = new ArrayList<>();

	public static void newDesignEvent(String eventId, float value, String area, float x, float y, float z) {
		record("design " + eventId + " area=" + area + " value=" + value + " at " + x + "," + y + "," + z);
	}

	public static void newBusinessEvent(String eventId, String currency, int amount) {
		record("business " + eventId + " currency=" + currency + " amount=" + amount);
	}

	private static void record(String event) {
		events.add(event);
		System.out.println("[GameAnalytics] " + event);
	}

	public static List<String> getEvents() {
		return events;
	}
}
