package com.ralvidor.darkmatter.chronos;

/**
 * The Time sequence type
 *
 */
public enum SequenceType {
	/**
	 * The sequence will only occur once at a specific time
	 */
	OneShot,

	/**
	 * The sequence repeats after a set separation
	 */
	Recurring,

	/**
	 * The interval will occur during a set of specific times
	 */
	MultiTime;
}
