package com.uservoice.uservoicesdk;

import android.content.Context;

/**
 * Stand-in for the UserVoice feedback SDK. There is no feedback portal here: launching it prints
 * the configuration it was opened with and keeps it as the one last launched.
 */
public class UserVoice {

	private static Config config;
	private static Config launched;

	public static void init(Config newConfig, Context context) {
		config = newConfig;
	}

	public static void launchUserVoice(Context context) {
		launched = config;
		System.out.println("[UserVoice] feedback opened: " + launched);
	}

	public static Config getLaunchedConfig() {
		return launched;
	}
}
