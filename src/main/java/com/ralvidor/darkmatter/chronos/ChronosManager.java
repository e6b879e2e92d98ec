package com.ralvidor.darkmatter.chronos;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.gameservice.manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the loaded time sequences. The static methods all go through m_Instance, so preInitialize
 * must have run before any of them are used.
 */
public class ChronosManager {
	/**
	 * The SDK version string
	 */
	private static final String SDK_VERSION = "Chronos::1.0.0.0";
	
	/**
	 * The instance of the chronos manager
	 */
	private static ChronosManager m_Instance;
	
	/**
	 * The list of sequences
	 */
	private List<TimeSequence> m_Sequences = new ArrayList<TimeSequence>();
	
	/**
	 * Gets the instance of Chronos manager
	 * @return Chronos manager instance
	 */
	public static ChronosManager getInstance()
	{
		// Null until preInitialize has run.
		return m_Instance;
	}
	
	/**
	 * Prepares the instance for initialization
	 */
	public void preInitialize() {
		// Only one manager may register; a second one throws instead of replacing the first.
		if(m_Instance != null)
			throw new RuntimeException("There is already a Chronos Manager alive in this project. Please delete the other one");
		
		m_Instance = this;
		DarkMatter.getInstance().addSDKVersion(SDK_VERSION);
	}

	/**
	 * Adds time sequences
	 * @param intervals
	 */
	public static void addSequences(TimeSequence... intervals) {
		// No duplicate check: adding the same sequence or name twice keeps both.
		m_Instance.m_Sequences.addAll(Arrays.asList(intervals));
	}
	
	/**
	 * Removes a time sequence
	 * @param interval
	 */
	public static void removeSequence(TimeSequence interval) {
		// Removes only the first occurrence, matched by identity since TimeSequence does not
		// override equals.
		m_Instance.m_Sequences.remove( interval );
	}
	
	/**
	 * Clears active time sequences
	 * @param clearUserCreated - Flag determining whether or not to clear user created sequences
	 */
	public static void clearSequences( boolean clearUserCreated ) {
		if( clearUserCreated ) {
			m_Instance.m_Sequences.clear();
		} else {
			// Walks backwards so removing by index does not skip the next element. Only sequences
			// read from the manifest are removed; code-created ones stay.
			for(int i = m_Instance.m_Sequences.size() - 1; i >= 0; --i) {
				if(!m_Instance.m_Sequences.get(i).isUserCreated()) {
					m_Instance.m_Sequences.remove(i);
				}
			}
		}
	}
	
	/**
	 * Gets the current time in seconds
	 * @return The current time in seconds
	 */
	public static long getCurrentTime()
	{
		// Server time in milliseconds turned into whole seconds; 0 until a server timestamp is
		// known.
		return manifest.getInstance().getCurrentServerTimestamp() != null ? 
				manifest.getInstance().getCurrentServerTimestamp().getTime() / 1000 : 0;
	}
	
	/**
	 * Gets a time sequence with a specific name
	 * @param name
	 * @return The matching sequence, or null
	 */
	public static TimeSequence getTimeSequence(String name) {
		Iterator<TimeSequence> iterator = m_Instance.m_Sequences.iterator();
		TimeSequence sequence = null;
		while( iterator.hasNext() ) {
			TimeSequence ts = iterator.next();
			// With several sequences of the same name, the first one added wins.
			if(ts.getName().equals(name)){
				sequence = ts; 
				break;
			}
		}
		return sequence;
	}
	
	public static List<TimeSequence> getActiveTimeSequences() {
		List<TimeSequence> activeSequences = new ArrayList<TimeSequence>();
		// Read once so that every sequence is judged at the same instant.
		long currentTime = ChronosManager.getCurrentTime();
		for(TimeSequence ts : m_Instance.m_Sequences )
			if(ts.isActive(currentTime))
				activeSequences.add(ts);

		return activeSequences;
	}
}
