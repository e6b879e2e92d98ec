package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK: building the agent keeps and prints the API key it was
 * started with.
 */
public class FlurryAgent {

	private static String apiKey;

	public static String getApiKey() {
		return apiKey;
	}

	public static class Builder {

		private boolean logEnabled;

		public Builder withLogEnabled(boolean logEnabled) {
			this.logEnabled = logEnabled;
			return this;
		}

		public void build(Context context, String key) {
			apiKey = key;
			System.out.println("[Flurry] started with key " + key + ", log " + logEnabled);
		}
	}
}
