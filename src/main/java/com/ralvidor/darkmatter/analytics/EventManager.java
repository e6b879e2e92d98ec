package com.ralvidor.darkmatter.analytics;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.darkmatter.gameservice.manifest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventManager {

	// Values read from the manifest
	private static int MAX_QUEUE_SIZE;
	/**
	 * Static and shared by all instances; these stay 0 until a manifest has been applied.
	 */
	private static int NUM_EVENTS_TO_TRIGGER_FLUSH;
	private static int MAX_NUM_EVENTS_TO_SEND;
	private static int TIME_INTERVAL_TO_TRIGGER_FLUSH;
	private static int EXPONENTIAL_BACKOFF_TIMESLOT;
	private static int SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM;

	// Defaults used when the manifest has no value
	private final int MAX_QUEUE_SIZE_DEFAULT = 255;

	// Events whose JSON is longer than this are reported in debug builds
	private final int VERY_LARGE_JSON_SIZE = 1000;

	private final int NUM_EVENTS_TO_TRIGGER_FLUSH_DEFAULT = 2;
	private final int MAX_NUM_EVENTS_TO_SEND_DEFAULT = 5;
	private final int TIME_INTERVAL_TO_TRIGGER_FLUSH_DEFAULT = 300;
	private final int EXPONENTIAL_BACKOFF_TIMESLOT_DEFAULT = 10;
	/**
	 * Changing either key leaves previously saved queues unread.
	 */
	private final String SAVED_QUEUE_KEY = "Ralvidor.Libraries.DarkMatter.Analytics.PendingEvents";
	private final String SAVED_QUEUE_VERSION_KEY = "Ralvidor.Libraries.DarkMatter.Analytics.PendingEvents.Version";
	private final String LAST_BREAKING_CHANGES_INTRODUCED = "2.0.0.0";
	private final int SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM_DEFAULT = 60 * 15; // 15 minutes

	private final String ANALYTICS_URL_DEFAULT = "https://analytics.example/v2/events.php";
	private String analyticsURL;

	public static final long MILLIS_PER_SECOND = 1000L;

    // helpers
    private final Charset POST_CHARSET = Charset.forName("UTF-8");


	// For Flushing
	private boolean flushing = false;
	/**
	 * -1 means no flush has happened or been scheduled.
	 */
	private long timeOfLastFlush = -1L;
	private long timeOfNextFlush = -1;
	private int networkFailures;

	private boolean verboseLogging = false;
	private boolean dirty = false;
	

	
	private List<String> eventExcludes;
	
	private List<AnalyticsEvent> pendingEvents;

    private boolean _trackingEvents = true;

	public EventManager() {
		loadQueue();
	}

    public synchronized boolean getTrackingEvents() {
        return _trackingEvents;
    }
    public synchronized void setTrackingEvents(boolean tracking) {
        // The queue and save are wiped only on a switch from on to off. Turning tracking back on
        // does not call setCanSendEvents(true) here.
        if (_trackingEvents && !tracking) {
            pendingEvents.clear();
            clearSave();
            AnalyticsAPI.getInstance().setCanSendEvents(false);
        }
        this._trackingEvents = tracking;
    }

	public void initialize() {
		initialize(false);
	}
	
	public void initialize(boolean logVerbosely) {
        verboseLogging = logVerbosely;
		updateValuesFromManifest(com.ralvidor.darkmatter.gameservice.manifest.getInstance(), false, null, false);
	}

    /**
     *
     * @param e the event to queue
     * @return true if event was inserted successfully, false otherwise.
     */
	public synchronized boolean addEvent(AnalyticsEvent e) {
        if (!_trackingEvents) return false;

		// clear any events that may replace this one
		if (e.eventFlags.contains(EventFlags.REPLACEABLE)) {
			for (int i = 0; i < pendingEvents.size(); ++i) {
				AnalyticsEvent old = pendingEvents.get(i);
				if (old.type == e.type && old.url.equals(e.url)
						&& old.eventFlags.contains(EventFlags.REPLACEABLE)) {
					pendingEvents.remove(old);
					// Step back after removing so the element shifted into slot i is not skipped.
					--i;
				}
			}
		}

		// clear old event if we're out of max queue size
		while (pendingEvents.size() >= MAX_QUEUE_SIZE) {
			// if no max queue size set, don't purge
			if (MAX_QUEUE_SIZE <= 0) break;
			// The oldest non-critical event is dropped first; critical events go only when nothing
			// else is left.
			AnalyticsEvent eventToDelete = null;
			for (AnalyticsEvent me : pendingEvents) {
				if (!me.eventFlags.contains(EventFlags.CRITICAL)) {
					eventToDelete = me;
					break;
				}
			}
			if (eventToDelete == null) {
				// All events are critical, throw the first one out
				eventToDelete = pendingEvents.get(0);
			}
			if (verboseLogging) {
				DarkMatter.Log(Log.WARN, "DarkMatter.Analytics.EvtMgr", "Max event queue size reached, tossing event: "
						+ eventToDelete.type + "\n" + eventToDelete.eventProps, null);
			}

			pendingEvents.remove(eventToDelete);
		}

		// With MAX_QUEUE_SIZE at zero or below the purge loop stops at once and this test fails,
		// so the event is not added.
		if (pendingEvents.size() < MAX_QUEUE_SIZE) {
			if (verboseLogging) {
				String eventPropsString = "";
				if (e.eventProps != null) {
					eventPropsString = "\n" + e.eventProps.toString();
				}
				DarkMatter.Log(Log.DEBUG, "DarkMatter.Analytics.EvtMgr",
					"Adding event: " + e.type.toString() + eventPropsString, null);
			}

			pendingEvents.add(e);
			saveQueueLater();
			return true;
		} else {
			DarkMatter.Log(Log.WARN, "DarkMatter.Analytics.EvtMgr",
				"Failed to add event: " + e.type.toString() + " - queue is at critical capacity.", null);

			return false;
		}
	}

	/**
     * Add a new analytics event with normal flags.
     * @param eventProps the event's properties
	 * @return true if event was inserted successfully, false if otherwise.
     */
	public boolean addEvent(EventProperties eventProps) {
		return addEvent(eventProps, EventFlags.NORMAL);
	}

	public synchronized boolean addEvent(EventProperties eventProps, EventFlags eventFlags) {
        if (!_trackingEvents) return false;

		boolean success = false;
		if (isEventValid(eventProps)) {
			success = addEvent(AnalyticsEvent.createAnalyticsEvent(analyticsURL, eventProps, eventFlags));
		} else if (verboseLogging) {
			DarkMatter.Log(Log.DEBUG, "DarkMatter.Analytics.EvtMgr", "Event is invalid, tossing new event.", null);
		}
		return success;
	}

	public void flushEvents() {
		flushEvents(false);
	}

	public synchronized void flushEvents(boolean addBreak) {
		if (addBreak) {
			// The break marker is queued before the empty check, so it alone counts as something
			// to flush.
			addEvent(AnalyticsEvent.createBreakMarker());
		}

		// Nothing to flush!
		if (pendingEvents.size() <= 0 || !AnalyticsAPI.getInstance().getCanSendEvents()) return;

		if (flushing) {
			// remember the request so update() flushes again once the current flush is done
			timeOfNextFlush = System.currentTimeMillis();
			return;
		}

		// Can't flush until the manifest is available.
		if (!com.ralvidor.darkmatter.gameservice.manifest.getInstance().hasManifest()) return;

		flushing = true;
		timeOfNextFlush = -1L;
		timeOfLastFlush = System.currentTimeMillis();
        startCoroutine(new Runnable() {
            @Override
            public void run() {
                flushEventsRoutine();
                // Calls to flushEvents() made inside flushEventsRoutine() still see flushing as
                // true, so they only set timeOfNextFlush to now, and update() starts the next pass
                // after this flag clears.
                synchronized (EventManager.this) {
                    flushing = false;
                }
            }
        });
	}

	public synchronized void update() {
		boolean flush = false;

		// While timeOfNextFlush is set, it alone decides, so the count and interval triggers are
		// ignored until that time passes. The interval trigger only applies after a first flush
		// has set timeOfLastFlush.
		if (pendingEvents.size() > 0 && !flushing) {
			// check if we should flush under normal criteria
			if (timeOfNextFlush > 0) {
				if (System.currentTimeMillis() > timeOfNextFlush) {
					flush = true;
				}
			} else if ((pendingEvents.size() >= NUM_EVENTS_TO_TRIGGER_FLUSH)
					|| ((timeOfLastFlush > 0) && (System.currentTimeMillis()
					> timeOfLastFlush + (TIME_INTERVAL_TO_TRIGGER_FLUSH * MILLIS_PER_SECOND)))) {
				// Trigger a flush if either:
				//  a) num events reaches NUM_EVENTS_TO_TRIGGER_FLUSH
				//  b) TIME_INTERVAL_TO_TRIGGER_FLUSH seconds have passed since last flush
				//  (and there are events to flush)
				flush = true;
			}
		}

		// only flush once per update()!
		if (flush) {
			flushEvents();
		}

		// Save if dirty
		if (dirty) {
			saveQueueNow();
		}
	}

	public synchronized void saveQueueLater() {
		dirty = true;
	}

	public synchronized void saveQueueNow() {
		// When tracking is off nothing is written, but dirty is still cleared so update() stops
		// retrying.
		if (_trackingEvents) {
			List<AnalyticsEvent> eventsToSave = new ArrayList<>();

			for (AnalyticsEvent me : pendingEvents) {
				// Check for disposable events and skip
				if (me.eventFlags.contains(EventFlags.DISPOSABLE)) continue;
				eventsToSave.add(me);
			}

			PlayerPrefs.SetString(SAVED_QUEUE_KEY, DarkMatter.gson().toJson(eventsToSave));
			// This version must stay at or above LAST_BREAKING_CHANGES_INTRODUCED, or loadQueue
			// discards the saved queue.
			PlayerPrefs.SetString(SAVED_QUEUE_VERSION_KEY, "3.0.0.0");
		}

		dirty = false;
	}

	/**
	 * Sends the next batch of pending events. Runs on a background thread.
	 */
	private void flushEventsRoutine() {


		// Sort events into queues
		List<AnalyticsEvent> eventsToSend = new ArrayList<>();
		boolean flushAgain = false;
		AnalyticsEvent breakMarker = null;
		AnalyticsEvent firstEvent = null;
		AnalyticsEvent freezeMarker = null;
		int freezeLoc = 0;
		HttpURLConnection con = null;
		byte[] postData = null;
		String error = null;

		String eventDetails = null;

		synchronized (this) {
			try {
				// collect consecutive events with the same type and url as the first one
				for (AnalyticsEvent me : pendingEvents) {
					// If the queue starts with a marker, the loop stops at once with an empty batch
					// and firstEvent is that marker, which the branch below removes.
					firstEvent = (firstEvent == null) ? me : firstEvent;
					if (me.type == AnalyticEventType.BREAK_MARKER) {
						// Send what we have so far, then flush again
						flushAgain = true;
						breakMarker = me;
						break;
					} else if (me.type == AnalyticEventType.FREEZE_MARKER) {
						// More in queue, but need to wait for result from freeze marker
						flushAgain = true;
						freezeMarker = me;
						break;
					} else if ((firstEvent.type != me.type) ||
							((firstEvent.url != null)    &&  (!firstEvent.url.equals(me.url))) ||
							((firstEvent.url == null)    && (me.url != null)) ||
							   eventsToSend.size() >= MAX_NUM_EVENTS_TO_SEND) {
						// Events contain different data types or containers
						flushAgain = true;
						break;
					} else {
						eventsToSend.add(me);
						// freezeLoc ends as the index just past the batch.
						++freezeLoc;
					}
				}
			} catch (ConcurrentModificationException e) {
				// the queue changed while iterating; try the flush again
				flushEvents();
				return;
			}
			// The queue can be emptied after the flush was asked for and before this runs.
			if (firstEvent == null) return;

			// Handle Analytic Events as a single batch
			if (firstEvent.type == AnalyticEventType.ANALYTIC) {

				// Create Request Data
				List<EventProperties> analyticEvents = new ArrayList<>();
				for (AnalyticsEvent me : eventsToSend) {
					analyticEvents.add(me.eventProps);
				}
				Map<String, Object> requestData = constructRequestData(analyticEvents);
				// Serialize the request body
				String postDataString = DarkMatter.gson().toJson(requestData);
				// Content-Length is taken from this UTF-8 byte array, so both agree.
				postData = postDataString.getBytes(POST_CHARSET);
				// Construct the request

				try {
					URL url = new URL(firstEvent.url == null ? analyticsURL : firstEvent.url);
					con = (HttpURLConnection) url.openConnection();
					con.setDoOutput(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					con.setRequestProperty("Content-Length", Integer.toString(postData.length));
                } catch (Exception e) {
					error = e.toString();
					e.printStackTrace();
				}

				eventDetails = postDataString;

				// Create Freeze Marker after the batch and add it to the queue
				if (freezeMarker == null) {
					freezeMarker = AnalyticsEvent.createFreezeMarker();
					// The freeze marker goes right after the batch in flight. setRalvidorID and
					// setTimeDifference walk back from the tail and stop at it, so they only change
					// events queued after this batch.
					pendingEvents.add(freezeLoc, freezeMarker);
					saveQueueLater();
				}

			} else if (firstEvent.type == AnalyticEventType.BREAK_MARKER || firstEvent.type == AnalyticEventType.FREEZE_MARKER) {
				pendingEvents.remove(firstEvent);
				saveQueueLater();
				flushEvents();
			}
		}

		if (con != null || error != null) {
			if (con != null) {
				try {
					DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					if (postData != null) {
						wr.write(postData);
					}
					wr.flush();
					wr.close();
					// Reading the response code makes the connection complete the request before the
					// body is read. An error status is a failed post, so the batch stays queued.
					if (con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
						error = "HTTP " + con.getResponseCode() + " " + con.getResponseMessage();
					}
				} catch (Exception e) {
					error = e.toString();
					e.printStackTrace();
				}
			}

			// Check for Error
			if ((con == null) || (error != null && !error.isEmpty())) {
				DarkMatter.Log(Log.ERROR, "DarkMatter.Analytics.EvtMgr",
					"Unable to post event: " + error + "\n" +
						firstEvent.type + "\n" +
						firstEvent.url + "\n" +
						eventDetails, null);

				synchronized (this) {
					++networkFailures;

					if (timeOfNextFlush <= 0) {
						timeOfNextFlush = System.currentTimeMillis();
					}
					// The wait grows as (2^failures - 1) * EXPONENTIAL_BACKOFF_TIMESLOT seconds on top
					// of any already scheduled time. With a slot of 10, failures 1, 2, 3 add 10 s, 30
					// s, 70 s.
					timeOfNextFlush += ((long) Math.pow(2, networkFailures) - 1) *
							EXPONENTIAL_BACKOFF_TIMESLOT * MILLIS_PER_SECOND;
				}

			} else {
				String response = "";
				// Read the server response
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					StringBuilder responseBuffer = new StringBuilder();
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						responseBuffer.append(inputLine);
					}
					in.close();
					response = responseBuffer.toString().trim();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Apply the response to the sent events
				synchronized (this) {
					if (!handleResponse(eventsToSend, response)) {
						DarkMatter.Log(Log.ERROR, "DarkMatter.Analytics.EvtMgr", "Unable to handle response: " + response + "\n" +
								"Event Type: " + firstEvent.type + "\n" +
								firstEvent.url + "\n" +
								eventDetails, null);

						++networkFailures;

						if (timeOfNextFlush <= 0) {
							timeOfNextFlush = System.currentTimeMillis();
						}
						timeOfNextFlush += ((long) Math.pow(2, networkFailures) - 1) *
								EXPONENTIAL_BACKOFF_TIMESLOT * MILLIS_PER_SECOND;
					} else {
                        // Log success, if in verbose mode
                        if (verboseLogging) {
                            DarkMatter.Log(Log.DEBUG, "DarkMatter.Analytics.EvtMgr",
                                    "Successfully sent event.\n" +
										firstEvent.type + "\n" +
										eventDetails + "\n" +
										" Response:\n" +
										response, null);
                        }

                        // Remove the events that we just sent from the pendingEvents
                        pendingEvents.removeAll(eventsToSend);

                        // Also clear any markers that ended this batch
                        if (breakMarker != null) {
                            pendingEvents.remove(breakMarker);
                        }
                        if (freezeMarker != null) {
                            pendingEvents.remove(freezeMarker);
                        }

                        saveQueueLater();

                        // we succeeded at posting, reset the network failures count
                        networkFailures = 0;

                        // Chain call to flush remaining events if there are any more
                        if (flushAgain) {
                            flushEvents();
                        }
					}
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private boolean isEventValid(EventProperties eventProps) {
		boolean valid = true;

		// Filter out unwanted events
		if (eventExcludes != null
				&& eventExcludes.contains(eventProps.getName())) {
			valid = false;

			if (verboseLogging) {
				DarkMatter.Log(Log.DEBUG, "DarkMatter.Analytics.EvtMgr", "Filtering event: " + eventProps.getName(), null);
			}
		} else if (DarkMatter.getInstance().isDebugBuild()) {
			// In debug builds, warn about unusually large events
			String jsonDataString = DarkMatter.gson().toJson(eventProps);

			if (jsonDataString.length() > VERY_LARGE_JSON_SIZE) {
				DarkMatter.Log(Log.WARN, "DarkMatter.Analytics.EvtMgr",
					"Event JSON is really long!\n" +
						jsonDataString, null);
            }
        }
		return valid;
	}

	/**
	 * Creates json-serializable request data from a list of events.
	 * The data holds the game token, a 'user' section taken from the latest event,
	 * and an 'events' section with each event's fields minus the user fields.
	 * @param events the events to send
	 * @return Data as a map, or null if there are no events.
     */
	private Map<String, Object> constructRequestData(List<EventProperties> events) {
		Map<String, Object> data = null;
		if ((events != null) && (events.size() >= 1)) {
			// Pull what I know about user from the latest event
			Map<String, Object> commonUserInfo = events.get(events.size() - 1).getUserData();

			// Construct the events section without the common user info
			List<Map<String, Object>> shortenedEvents = new ArrayList<>();
			for (EventProperties props : events) {
				JsonObject jsonDump = DarkMatter.gson().toJsonTree(props).getAsJsonObject();
				if (jsonDump != null) {
					// Remove the user data from Json dump
					for (String key : commonUserInfo.keySet()) {
						jsonDump.remove(key);
					}

					// Gson reads JSON numbers into Map<String, Object> as Double, so 5 comes back
					// as 5.0.
					Map<String, Object> shortenedEvent = DarkMatter.gson().fromJson(jsonDump, new TypeToken<Map<String,Object>>() {}.getType());
					shortenedEvents.add(shortenedEvent);
				}
			}

			// Construct top-level request information
			data = new HashMap<>();
			data.put("token", DarkMatter.getInstance().getGameToken());
			data.put("user", commonUserInfo);
			data.put("events", shortenedEvents);
		}
		return data;
	}

	private boolean handleResponse(List<AnalyticsEvent> eventsSent, String response) {
		boolean retval = true;
		for (AnalyticsEvent me : eventsSent) {
			JsonObject responseJson = null;
			if (!NativeUtilities.isNullOrEmpty(response)) {
				try {
					// The same reply is parsed once per sent event; on a parse failure
					// responseJson stays null.
					responseJson = new JsonParser().parse(response).getAsJsonObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (me.type == AnalyticEventType.ANALYTIC) {
				// Check for fl event; register ralvidor_id if received
				if (me.eventProps.getName().equals("fl")
						&& NativeUtilities.isNullOrEmpty(me.eventProps.getRalvidorID())) {
					// first launch without a ralvidor id
					if (responseJson != null && responseJson.has("ralvidor_id")) {
						// pass the ralvidor id on to the queued events after the freeze marker
						try {
							setRalvidorID(responseJson.get("ralvidor_id").getAsString());
						} catch (Exception e) {
							DarkMatter.Log(Log.ERROR, "DarkMatter.Analytics.EvtMgr", "failed to set ralvidor id.", e);
						}
					} else {
						// The response to an fl event should always carry ralvidor_id
						DarkMatter.Log(Log.ERROR, "DarkMatter.Analytics.EvtMgr", "Fl event with no mid!", null);
						// indicate that we failed to pin the ralvidor id
						retval = false;
						// One failed first-launch event fails the whole response, so the other
						// events need no check.
						break;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Sets the ralvidorID.
	 * @param magID Identifier for user as per Analytics/LTV servers.
     */
	private void setRalvidorID(String magID) {
		DarkMatter.getInstance().setRalvidorID(magID);

		// Manually pass the ralvidor ID to the queued events back to the freeze marker
		for (int i = pendingEvents.size() -1 ; i >= 0; i--) {
			AnalyticsEvent me = pendingEvents.get(i);

			// Stop at the freeze marker
			if (me.type == AnalyticEventType.FREEZE_MARKER) {
				break;
			}

			if (me.type == AnalyticEventType.ANALYTIC) {
				me.eventProps.setRalvidorID(magID);
			}
		}
	}

	private void setTimeDifference(double newDiff) {
		double diffDiff = newDiff - EventProperties.getTimeDifference();
		// Any nonzero change is reported as a "_td" event, but stamps and the stored difference
		// change only at or above SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM (900 s by default).
		if (diffDiff != 0) {
			AnalyticsAPI.getInstance().sendAnalyticsEvent(
					"_td", null, null, null,
					String.format("%.2f", newDiff),
					String.format("%.2f", EventProperties.getTimeDifference()),
					String.format("%.2f", diffDiff));

			// Adjust stamps ONLY if the time difference changed by at least the threshold
			if (Math.abs(diffDiff) >= SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM) {
				// Need to manually adjust the rest of events until freeze marker
				for (int i = pendingEvents.size() -1 ; i >= 0; i--) {
					AnalyticsEvent me = pendingEvents.get(i);

					// Stop at the freeze marker
					if (me.type == AnalyticEventType.FREEZE_MARKER) {
						break;
					}

					if (me.type == AnalyticEventType.ANALYTIC) {
						// The offset is cast to long, so fractions are dropped (1000.7 adds 1000).
						// getTimeStamp() must hold a whole number or parseLong throws.
						me.eventProps.setTimeStamp(Long.toString(Long.parseLong(me.eventProps.getTimeStamp())
								+ (long) diffDiff));
					}
				}

				// Set the time difference. Done AFTER fixing the events in queue
				EventProperties.setTimeDifference(newDiff);
			}
		}
	}

	public synchronized void updateValuesFromManifest(manifest manifestData,
			boolean error, String errorReason, boolean manifestChanged) {
		if (!error && manifestData != null) {
			// Analytics stays on when the manifest has no "enabled" value.
			boolean enabled = manifestData.getValue(Boolean.class, true, "analytics","enabled");
			if (!enabled) {
				// this clears the queue.
				setTrackingEvents(false);
			} else {
				MAX_QUEUE_SIZE = manifestData.getValue(Integer.class, MAX_QUEUE_SIZE_DEFAULT, "analytics","maxqueuesize");
                NUM_EVENTS_TO_TRIGGER_FLUSH = manifestData.getValue(Integer.class, NUM_EVENTS_TO_TRIGGER_FLUSH_DEFAULT, "analytics", "numeventstriggerflush");

				MAX_NUM_EVENTS_TO_SEND = manifestData.getValue(Integer.class, MAX_NUM_EVENTS_TO_SEND_DEFAULT, "analytics", "maxnumeventstosend");
				TIME_INTERVAL_TO_TRIGGER_FLUSH = manifestData.getValue(Integer.class, TIME_INTERVAL_TO_TRIGGER_FLUSH_DEFAULT, "analytics","flushtimeinterval");
				EXPONENTIAL_BACKOFF_TIMESLOT = manifestData.getValue(Integer.class, EXPONENTIAL_BACKOFF_TIMESLOT_DEFAULT, "analytics", "expbackoffts");
				SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM = manifestData.getValue(Integer.class, SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM_DEFAULT, "analytics", "timediffmin");

				analyticsURL = manifestData.getValue(String.class, ANALYTICS_URL_DEFAULT, "analytics", "analyticsurl");

                eventExcludes = manifestData.getValue(new TypeToken<List<String>>(){}.getType(), null, "analytics","eventfilters","excludes");

				// Filter any existing Events that could be filtered
				boolean filterOldEvents = manifestData.getValue(boolean.class, false, "analytics", "eventfilters", "filteroldevents");
				if (filterOldEvents) {
					filterEventQueue();
				}

				// Sync with the server's clock
				if (manifestData.getCurrentServerTimestamp() != null) {
					// Seconds the server is ahead of the device; a server 2 minutes ahead gives
					// 120.0.
					double timeDiff = (manifestData.getCurrentServerTimestamp().getTime()
							- new Date().getTime()) / 1000.0;
					setTimeDifference(timeDiff);
				}
			}
		}
	}

	/**
	 * Removes excluded events from the event queue.
     */
	private void filterEventQueue() {
		// Only run if there are exclusions to make
		if ((eventExcludes != null) && (eventExcludes.size() > 0)) {
			List<AnalyticsEvent> eventsToRemove = new ArrayList<>();

			// Iterate through and lazy remove events
			for (AnalyticsEvent me : pendingEvents) {
				if ((me.type == AnalyticEventType.ANALYTIC) &&
						(me.eventProps != null) &&
						eventExcludes.contains(me.eventProps.getName())) {
					// Add to the remove list so I don't alter the foreach enumeration
					eventsToRemove.add(me);
				}
			}

			// Remove the events
			pendingEvents.removeAll(eventsToRemove);
		}
	}

	private void loadQueue() {
		// Determine which key to use based on previous version existing or not
		String savedVersion = null;
		String savedFileKey = null;

		if (PlayerPrefs.HasKey(SAVED_QUEUE_VERSION_KEY)) {
			savedVersion = PlayerPrefs.GetString(SAVED_QUEUE_VERSION_KEY);
			savedFileKey = SAVED_QUEUE_KEY;
		}

		// Try to load the saved version, if it's ok to do so
		if ((savedVersion != null) && (compareVersionStrings(savedVersion, LAST_BREAKING_CHANGES_INTRODUCED) >= 0)
				&& PlayerPrefs.HasKey(savedFileKey)) {
			try {
				String savedEvents = PlayerPrefs.GetString(savedFileKey);

				pendingEvents = DarkMatter.gson().fromJson(savedEvents, new TypeToken<List<AnalyticsEvent>>() {}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Saved version was nonexistent or breaking changes introduced. Start queue over
			pendingEvents = new ArrayList<>(MAX_QUEUE_SIZE);
		}

		// If loading happened, but the result was null, start the queue over
		if (pendingEvents == null) {
			DarkMatter.Log(Log.ERROR, "DarkMatter.Analytics.EvtMgr", "Failed to load event queue!", null);
			pendingEvents = new ArrayList<>(MAX_QUEUE_SIZE);
		}
	}

	private void clearSave() {
		PlayerPrefs.DeleteKey(SAVED_QUEUE_KEY);
		PlayerPrefs.DeleteKey(SAVED_QUEUE_VERSION_KEY);
	}

    // simply runs a runnable on a thread
    private void startCoroutine(Runnable routine) {
        (new Thread(routine)).start();
    }

    private static int compareVersionStrings(String v1, String v2) {
        // A null second version counts as older, so any first version compares as newer.
        if (v2 == null) {
            return 1;
        }

        String[] v1Parts = v1.split("\\.");
        String[] v2Parts = v2.split("\\.");
        int v1Part, v2Part;

        int length = Math.max(v1Parts.length, v2Parts.length);

        for (int index = 0; index < length; index++) {
            v1Part = (index < v1Parts.length) ? Integer.parseInt(v1Parts[index]) : 0;
            v2Part = (index < v2Parts.length) ? Integer.parseInt(v2Parts[index]) : 0;

            if (v1Part < v2Part) {
                return -1;
            }

            if (v1Part > v2Part) {
                return 1;
            }
        }

        // versions are equal
        return 0;
    }
}
