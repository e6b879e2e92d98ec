package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK: building the agent prints the API key it was started
 * with.
 */
public class FlurryAgent {

	public static class Builder {

		private boolean logEnabled;

		public Builder withLogEnabled(boolean logEnabled) {
			this.logEnabled = logEnabled;
			return this;
		}

		public void build(Context context, String key) {
			System.out.println("[Flurry] started with key " + key + ", log " + logEnabled);
		}
	}
}
