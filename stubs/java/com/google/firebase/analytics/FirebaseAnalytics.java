/*
 * Events are printed and kept in memory, never sent anywhere, and are kept even with collection
 * off.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics: keeps and prints the events it is given and whether
 * collection is on.
 */
public class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private final List<String> events = new ArrayList<>();
	private boolean collectionEnabled;

	public static FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		String event = name + " " + params;
		events.add(event);
		System.out.println("[Firebase] event " + event);
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
		System.out.println("[Firebase] collection enabled " + enabled);
	}

	public List<String> getEvents() {
		return events;
	}

	public boolean isCollectionEnabled() {
		return collectionEnabled;
	}
}
