package com.ralvidor.darkmatter.chronos;

/**
 * The time span of a time sequence
 *
 */
public class TimeSpan {
	/**
	 * The start time for this time span
	 */
	public long startTime;
	/**
	 * The end time of this time span
	 */
	public long endTime;
	
	/**
	 * No-argument constructor used when Gson builds spans from "intervals"; fields the JSON leaves
	 * out stay 0.
	 */
	private TimeSpan(){
		startTime = 0;
		endTime = 0;
	}
	
	/**
	 * Constructor parameterized
	 * @param startTime The start time of this time span
	 * @param endTime The end time of this time span
	 */
	public TimeSpan(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
