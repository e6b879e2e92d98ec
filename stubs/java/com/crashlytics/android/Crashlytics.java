package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Crashlytics kit: keeps and prints the user id and the log lines it is given.
 */
public class Crashlytics {

	private static String userIdentifier;
	private static final List<String> logs = new ArrayList<>();

	public static void setUserIdentifier(String identifier) {
		userIdentifier = identifier;
		System.out.println("[Crashlytics] user " + identifier);
	}

	public static void log(String message) {
		logs.add(message);
		System.out.println("[Crashlytics] log " + message);
	}

	public static String getUserIdentifier() {
		return userIdentifier;
	}

	public static List<String> getLogs() {
		return logs;
	}

	@Override
	public String toString() {
		return "Crashlytics";
	}
}
