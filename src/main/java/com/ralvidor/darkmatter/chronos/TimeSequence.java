package com.ralvidor.darkmatter.chronos;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralvidor.darkmatter.DarkMatter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * Timers have some requirements:
 * A one shot has a set start and end time
 * A recurring timer has a set start and end time, then (optionally) a rate and count.
 * A multi time event has a series of start and end times, NO RATE.
 *
 *
 *
 *         Timers (same format for each one that is added):
 *         repeatCount indicates how many times this time span should repeat.
 *         -1 = endless cycle
 *
 *
 *Format:
 *"Timers":[
 *	{
 *	   "name": "timer name",
 *	   "type":"Recurring",
 *	   "repetitionSeparation": 0,
 *	   "repeatCount": -1,
 *	   "startTime": {optional}
 *	    "duration": 70 //in seconds
 *
 *  }
 *]
 *
 *Intervals should have another key: "intervals" which contains this:
 *	"intervals":[
 *   	{
 *	      "startTime":locValue,
 *	      "endTime":locValue
 *	    },
 *  ]
 */
public class TimeSequence {


	 /**
	 * Constant that indicates that a time sequence should not repeat at all
	 */
	public static final int RepeatRate_DontRepeat = 0;

	/**
	 * Constant that indicates that a time sequence should repeat once
	 */
	public static final int RepeatRate_RepeatOnce = 1;

	/**
	 * Constant that indicates that a timer should repeat indefinitely
	 */
	public static final int RepeatRate_Indefinitely = -1;


	/**
	 * A friendly name for this time sequence
	 */
	private String m_Name;

	/**
	 * The type of time sequence
	 */
	private SequenceType m_Type;

	/**
	 * The amount of time separating repetition for this sequence
	 * Only used for recurring sequences
	 */
	private long m_RepetitionSeparation = 0;

	/**
	 * The number of times to repeat this sequence
	 */
	private int m_RepeatCount = 0;

	/**
	 *
	 * If this timer was created in code, then this value is true. Else, false.
	 **/
	private boolean m_UserCreated = false;

	/**
	 * The time spans for this time sequence
	 */
	private List<TimeSpan> m_TimeSpans = new ArrayList<TimeSpan>();

	/**
	 * Instances come only from the create methods or the deserializer; only the create methods
	 * mark them as user created.
	 */
	private TimeSequence(){}

	/**
	 * Gets the name of the sequence
	 * @return The name of the time sequence
	 */
	public String getName(){
		return m_Name;
	}

	/**
	 * @return the timeSpans
	 */
	public List<TimeSpan> getTimeSpans() {
		return m_TimeSpans;
	}

	/**
	 *  Warning this does not check to see if the time span will occur during another time span.
	 * @param value the timeSpans to set
	 */
	public void setTimeSpans(List<TimeSpan> value) {
		m_TimeSpans = value;
	}

	/**
	 * Gets the repetition separation of time sequence
	 * @return the repetitionSeparation
	 */
	public long getRepetitionSeparation() {
		return m_RepetitionSeparation;
	}

	/**
	 * @param value the repetitionSeparation to set
	 */
	public void setRepetitionSeparation(long value) {
		this.m_RepetitionSeparation = value;
	}

	/**
	 * @return the repeatCount
	 */
	public int getRepeatCount() {
		return m_RepeatCount;
	}

	/**
	 * @param value the repeatCount to set
	 */
	public void setRepeatCount(int value) {
		this.m_RepeatCount = value;
	}

	/**
	 * @return the type
	 */
	public SequenceType getType() {
		return m_Type;
	}

	/**
	 * @param value the type to set
	 */
	public void setType(SequenceType value) {
		this.m_Type = value;
	}

	/**
	 * Checks to see if this time sequence was created in code
	 * @return The value of m_UserCreated
	 */
	public boolean isUserCreated(){
		return m_UserCreated;
	}

	/**
	 * Creates a new one shot sequence object at a specific time
	 * @param name The name of the sequence
	 * @param startTime The time the sequence will start
	 * @param endtime The time the sequence will end
	 * @return The time sequence object
	 */
	public static TimeSequence createOneShot(String name, long startTime, long endtime) {
		TimeSequence time = new TimeSequence();
		time.setOneShot( name, startTime, endtime );
		time.m_UserCreated = true;

		return time;
	}

	/**
	 * @param startTime
	 * @param endTime
	 * @param repetitionSeparation
	 * @param repeatCount
	 */
	public static TimeSequence createRecurring( String name, long startTime, long endTime, long repetitionSeparation,
			int repeatCount ) {
		TimeSequence time = new TimeSequence();
		time.setRecurring( name, startTime, endTime, repetitionSeparation, repeatCount );
		time.m_UserCreated = true;
		return time;
	}

	/**
	 * The start time is the first of the sequence. The endTime is used a model to create the repeatCount occurrence after
	 * the separation time. Infinite repeatCount
	 * @param name
	 * @param startTime
	 * @param endTime
	 * @param repetitionSeparation
	 */
	public static TimeSequence createRecurring( String name, long startTime, long endTime,
			long repetitionSeparation ) {
		return createRecurring( name, startTime, endTime, repetitionSeparation, RepeatRate_Indefinitely );
	}

	/**
	 * @param timeSpans
	 */
	public static TimeSequence createMultiTime( String name, TimeSpan... timeSpans ) {
		TimeSequence time = new TimeSequence();
		time.setMultiTime( name, timeSpans );
		time.m_UserCreated = true;

		return time;
	}

	/**
	 * Configures this object for a one shot
	 * @param name The name to give to the sequences
	 * @param startTime The time the sequence will be active
	 * @param endTime The time when the sequence will no longer be active
	 */
	public void setOneShot( String name, long startTime, long endTime ) {
		m_Type = SequenceType.OneShot;
		m_TimeSpans = new ArrayList<TimeSpan>();
		m_TimeSpans.add( new TimeSpan(startTime, endTime) );
		m_RepetitionSeparation = 0;
		m_RepeatCount = 0;
		m_Name = name;
	}

	/**
	 * @param startTime
	 * @param endTime
	 * @param repetitionSeparation
	 */
	public void setRecurring( String name, long startTime, long endTime, long repetitionSeparation ) {
		setRecurring( name, startTime, endTime, repetitionSeparation, RepeatRate_Indefinitely );
	}

	/**
	 * @param startTime
	 * @param endTime
	 * @param repetitionSeparation
	 */
	public void setRecurring( String name, long startTime, long endTime, long repetitionSeparation, int repeatCount ) {
		// Anything below -1 is logged and treated as 0, i.e. no repeats; -1 means repeat forever.
		if( repeatCount < RepeatRate_Indefinitely ) {
			DarkMatter.Log(Log.WARN, "TimeSequence", "Repeat rate is less then -1. Value must be -1 (Repeat Indefinitely) or higher. Repeat Count set to zero.", null);
			repeatCount = 0;
		}
		m_Type = SequenceType.Recurring;
		m_TimeSpans = new ArrayList<TimeSpan>();
		m_TimeSpans.add( new TimeSpan(startTime, endTime) );
		// A zero or negative separation makes occurrences follow back to back: start 100 and end
		// 130 give a separation of 30.
		m_RepetitionSeparation = repetitionSeparation <= 0 ? endTime - startTime : repetitionSeparation;
		m_RepeatCount = repeatCount;
		m_Name = name;
	}

	/**
	 * Sets the time sequence for multiple times
	 * @param timeSpans The timespans for this sequence to take place
	 */
	public void setMultiTime( String name, TimeSpan... timeSpans ) {
		m_Type = SequenceType.MultiTime;
		// Copied into a resizable list, so later changes to the passed array do not reach it.
		m_TimeSpans = new ArrayList<TimeSpan>( Arrays.asList(timeSpans) );
		m_RepetitionSeparation = 0;
		m_RepeatCount = 0;
		m_Name = name;
	}

	/**
	 * Gets the end time of this time sequence object
	 * @param currentTime The current time in seconds.
	 */
	public long endTime( long currentTime ) {
		// Returns -1 when there are no spans. If no span contains currentTime and no recurrence
		// applies, the last span's end time is returned.
		long endTime = -1;
		for( TimeSpan ts : m_TimeSpans ) {
			endTime = ts.endTime;
			// Both ends of a span are inclusive.
			if(currentTime >= ts.startTime && currentTime <= ts.endTime)
				break;

			// Without a separation there is nothing to project, only the listed spans.
			if( m_Type == SequenceType.Recurring && m_RepetitionSeparation != 0 ) {
				long fixedTime =  currentTime - ts.startTime; // The time since the timestamp
				long spanMod = fixedTime % m_RepetitionSeparation; // How off is the timestamp from the next interval
				long duration = ts.endTime - ts.startTime; // The length of the interval

				// Counts whole separations since the first start, moving to the next occurrence
				// once past the end of the current one. With start 100, end 130 and separation 60,
				// time 250 returns 250 because offset 30 is still inside. At 275 the offset 55 is
				// past the 30-second duration, so the next occurrence's end, 310, is returned.
				// A time before the first start counts as occurrence 0, so its end is returned.
				long iteratorCount = Math.max( 0, ( fixedTime - spanMod ) / m_RepetitionSeparation );
				if( spanMod > duration ) {
					iteratorCount += 1;
				}

				// With a repeat count of N, occurrences 0 through N are allowed, i.e. the first
				// one plus N repeats.
				if( m_RepeatCount == RepeatRate_Indefinitely || iteratorCount <= m_RepeatCount ) {
					endTime = ts.startTime + ( m_RepetitionSeparation * iteratorCount ) + duration;
					break;
				}
			}
		}

		return endTime;
	}

	/**
	 * Gets the start time of this time sequence object
	 * @param currentTime The currentTime of the game in seconds.
	 */
	public long startTime( long currentTime ) {
		// Returns -1 when there are no spans. The first span that has not yet ended, including one
		// still in the future, gives its own start time.
		long startTime = -1;
		for( TimeSpan ts : m_TimeSpans ) {
			startTime = ts.startTime;
			if( currentTime < ts.endTime ) {
				break;
			}

			// Without a separation there is nothing to project, only the listed spans.
			if( m_Type == SequenceType.Recurring && m_RepetitionSeparation != 0 ) {
				long fixedTime =  currentTime - ts.startTime; // The time since the timestamp
				long spanMod = fixedTime % m_RepetitionSeparation; // How off is the timestamp from the next interval
				long duration = ts.endTime - ts.startTime; // The length of the interval

				// Same projection as in endTime: with start 100, end 130 and separation 60, time
				// 275 gives 280, the start of the next occurrence.
				long iteratorCount = ( fixedTime - spanMod ) / m_RepetitionSeparation;
				if( spanMod > duration ) {
					iteratorCount += 1;
				}

				if( m_RepeatCount == RepeatRate_Indefinitely || iteratorCount <= m_RepeatCount ) {
					startTime = ts.startTime + ( m_RepetitionSeparation * iteratorCount );
					break;
				}
			}
		}

		return startTime;
	}

	/**
	 * Gets the total duration of this time sequence object
	 *
	 */
	public long duration(long currentTime) {
		// Both ends use the same currentTime; for the endTime example at 275 this is 310 - 280 =
		// 30.
		return endTime(currentTime) - startTime(currentTime);
	}

	/**
	 * Returns true if this time sequence object is active at the current time
	 * @param currentTime The current time in seconds
	 * @return True if this time sequence object is active at the current time; else, false
	 */
	public boolean isActive( long currentTime ) {
		boolean isActive = false;
		TimeSpan ts = null;
		// A time is active when it falls inside any listed span, ends included.
		for( int i = 0; i < m_TimeSpans.size(); ++i ) {
			ts = m_TimeSpans.get(i);
			if( currentTime >= ts.startTime && currentTime <= ts.endTime){
				isActive = true;
				break;
			}
		}

		// Recurrence is projected from the last span in the list, where the loop leaves ts, if
		// there is a span and a separation.
		// Example: start 100, end 130 and separation 60 at time 225 give offset 5 within
		// occurrence 2. That is active when the repeat count is -1 or at least 2.
		if( isActive == false && m_Type == SequenceType.Recurring && m_RepetitionSeparation != 0 && ts != null && currentTime > ts.endTime ) {
			long fixedTime =  currentTime - ts.startTime; // The time since the timestamp
			long span = m_RepetitionSeparation;
			long spanMod = fixedTime % span; // How off is the timestamp from the next interval
			long iteratorCount = ( fixedTime - spanMod ) / span;
			if( spanMod <= ts.endTime - ts.startTime ) {
				if( m_RepeatCount == RepeatRate_Indefinitely ) {
					isActive = true;
				} else if( iteratorCount <= m_RepeatCount ) {
					isActive = true;
				}
			}
		}

		if( isActive == true && ( m_RepeatCount == RepeatRate_Indefinitely || m_RepeatCount > 0 ) ) {
			isActive |= m_RepetitionSeparation == 0;
		}

		return isActive;
	}

	// Builds a time sequence from its manifest JSON; a single span comes from "startTime" with "endTime" or "duration"
	public static class TimeSequenceDeserializer implements JsonDeserializer<TimeSequence> {


		@Override
		public TimeSequence deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {

			// Sequences read here keep m_UserCreated false, which is what clearSequences(false)
			// uses to drop them.
			TimeSequence ts = new TimeSequence();
			JsonObject o  = json.getAsJsonObject();

			Gson gson = DarkMatter.gson();

			//Get the simple elements
			ts.m_Name  		= gson.fromJson(o.get("name"), String.class);
			ts.m_Type 		= gson.fromJson(o.get("type"), SequenceType.class );


			// "intervals" replaces the empty default list; a span from "startTime" is appended
			// after those intervals.
			if(o.has("intervals"))
				ts.m_TimeSpans	= gson.fromJson(o.get("intervals"), new TypeToken<ArrayList<TimeSpan>>(){}.getType() );

			// Either key may be left out; the field then keeps its default of 0.
			if(o.has("repetitionSeparation"))
				ts.m_RepetitionSeparation   = gson.fromJson(o.get("repetitionSeparation"), long.class );
			if(o.has("repeatCount"))
				ts.m_RepeatCount 			= gson.fromJson(o.get("repeatCount"), int.class );

			if(o.has("startTime")){

				long startTime = gson.fromJson(o.get("startTime"), long.class );
				long endTime = 0;

				// "endTime" takes precedence over "duration"; with neither, the end time is 0.
				if(o.has("endTime")){
					endTime = gson.fromJson(o.get("endTime"), long.class );
				} else if (o.has("duration")){
					endTime = startTime + gson.fromJson(o.get("duration"), long.class );
				}

				TimeSpan span = new TimeSpan(startTime, endTime);

				ts.m_TimeSpans.add(span);

				// Same fallback as setRecurring, but only when "startTime" is given: "startTime"
				// 100 with "duration" 70 gives a separation of 70.
				if(ts.m_Type == SequenceType.Recurring && ts.m_RepetitionSeparation <= 0)
					ts.m_RepetitionSeparation = endTime - startTime;
			}

			return ts;
		}
	}
}
