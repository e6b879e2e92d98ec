package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Fabric: keeps and prints the kits it is started with.
 */
public class Fabric {

	private static final List<Object> kits = new ArrayList<>();

	public static void with(Context context, Object... newKits) {
		kits.addAll(Arrays.asList(newKits));
		System.out.println("[Fabric] started with " + Arrays.toString(newKits));
	}

	public static List<Object> getKits() {
		return kits;
	}
}
