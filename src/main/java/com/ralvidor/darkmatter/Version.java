/*
 * The constructor splits on dots and parses each part, turning an unparsable part into 0, so "1.x"
 * orders like "1.0"; compareTo pads the shorter one with zeros, so "1.2" equals "1.2.0".
 */
package com.ralvidor.darkmatter;

/**
 * A dotted version such as "1.0.1", compared part by part as numbers; missing parts count as 0.
 */
public class Version implements Comparable<Version> {

	private final int[] parts;

	public Version(String version) {
		String[] items = version.split("\\.");
		parts = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			try {
				parts[i] = Integer.parseInt(items[i].trim());
			} catch (NumberFormatException e) {
				parts[i] = 0;
			}
		}
	}

	@Override
	public int compareTo(Version other) {
		int length = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < length; i++) {
			int mine = i < parts.length ? parts[i] : 0;
			int theirs = i < other.parts.length ? other.parts[i] : 0;
			if (mine != theirs) {
				// The first differing part decides: "1.10" against "1.9" compares 10 with 9 and
				// gives 1.
				return mine < theirs ? -1 : 1;
			}
		}
		return 0;
	}
}
