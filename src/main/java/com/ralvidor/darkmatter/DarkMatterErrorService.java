package com.ralvidor.darkmatter;

import android.util.Log;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides error data standardization across libraries. 
 */
public class DarkMatterErrorService {
	private final static String tag = "DarkMatterErrorService";


	/*+-----------------------------------------------------------------------+
	  |                                                                       |
	  | instance management                                                   |
	  |                                                                       |
	  | methods involved in the setup of the error service instance.          |
	  |                                                                       |
	  +-----------------------------------------------------------------------+*/
	
	/**
	 * Returns the singleton instance of this DarkMatterErrorService instance.<br/>
	 * Always guaranteed to not be null.
	 * @return DarkMatterErrorService.
	 */
	public static DarkMatterErrorService getInstance() {
		
		// Created on first call; the call takes no lock.
		if (_instance == null) {
			_instance = new DarkMatterErrorService();
		}
		
		return _instance;
	}
	
	/**
	 * Internal singleton reference
	 */
	static DarkMatterErrorService _instance = null;
	 
	/**
	 * Private constructor; use getInstance().
	 */
	private DarkMatterErrorService() {
		_errors = new HashMap<String, ErrorData>();
		// Code -1 and message of the error created for every unknown key.
		_dummyError = new DarkMatterError(-1, "Undefined error type");
	}
	private Map<String, ErrorData> _errors;
	private DarkMatterError _dummyError;


	/**
	 * Resets the instance of this object.
	 */
	public static void reset() {
		// Registered errors are discarded, and the next instance starts empty until registerErrors
		// runs. DarkMatter.reset does not call this.
		_instance = null;
	}

	
	/**
	 * To be called once for initialization in a library.
	 * Will register all the errors from a dictionary of errors.
	 * @param errors The error dictionary. 
	 */
	public void registerErrors(Map<String, ErrorData> errors) {
		for (Map.Entry<String, ErrorData> x : errors.entrySet()) {
			// Null or empty keys are skipped with a warning.
			if (NativeUtilities.isNullOrEmpty(x.getKey())) {
				DarkMatter.Log(
					Log.WARN,
					tag, 
					"error config with a null or empty key", 
					null);
				continue;
			}
			
			// The first registration of a key wins. Later duplicates are ignored with a warning.
			if (!_errors.containsKey(x.getKey())) {
				_errors.put(x.getKey(), x.getValue());
			} else {
				DarkMatter.Log(
					Log.WARN, 
					tag, 
					"error config already contains an instance for key:"+x.getKey(), 
					null);
			}
		}
	}
	
	/**
	 * Creates an error using the information provided by the configuration.
	 * @see DarkMatterError#DarkMatterError(int, String, JsonObject, Map)
	 * @param errorKey - The error key string.
	 * @return A newly instantiated DarkMatterError object.
	 */
	public DarkMatterError error(String errorKey) {
		return error(errorKey, null, null);
	}
	
	
	/**
	 * Creates an error using the information provided by the configuration.
	 * @see DarkMatterError#DarkMatterError(int, String, JsonObject, Map)
	 * @param errorKey - The error key string.
	 * @param data - The server side data object
	 * @return A newly instantiated DarkMatterError object.
	 */
	public DarkMatterError error(String errorKey, JsonObject data) {
		return error(errorKey, data, null);
	}
	
	
	/**
	 * Creates an error using the information provided by the configuration.
	 * @see DarkMatterError#DarkMatterError(int, String, JsonObject, Map)
	 * @param errorKey - The error key string.
	 * @param data - The server side data object
	 * @param headers - The associated headers
	 * @return A newly instantiated DarkMatterError object.
	 */
	public DarkMatterError error(String errorKey, JsonObject data, Map<String, String> headers) {
		return error(errorKey, data, headers, true);
	}
	
	
	/**
	 * Creates an error using the information provided by the configuration,
	 * optionally logging the error analytics event.
	 * @see DarkMatterError#DarkMatterError(int, String, JsonObject, Map)
	 * @param errorKey - The error key string.
	 * @param data - The server side data object
	 * @param headers - The associated headers
	 * @param sendEvent flag to send analytics event. 
	 * @return A newly instantiated DarkMatterError object.
	 */
	public DarkMatterError error(String errorKey, JsonObject data, Map<String, String> headers, boolean sendEvent) {
		
		// An unknown key gives a new error with the fallback's code and message.
		DarkMatterError error = new DarkMatterError(_dummyError.code, _dummyError.getMessage(), data, headers);
		if (_errors.containsKey(errorKey)) {
			error = new DarkMatterError(
				_errors.get(errorKey).code, 
				_errors.get(errorKey).msg,
				data,
				headers);
		}
		
		if (sendEvent) {
			// The event is logged under the requested key even when that key is unknown.
			DarkMatter.getInstance().logDarkMatterError(errorKey, error);
		}
		
		return error;
	}
	
	/**
	 * Creates an error using the information provided by the configuration and immediately sends an analytics event. 
	 */
	public DarkMatterError errorWithEvent(String errorKey, String eventName, String... customParameters) {
		return errorWithEvent(errorKey, null, null, eventName, customParameters);
	}
	
	/**
	 * Creates an error using the information provided by the configuration and immediately sends an analytics event. 
	 */
	public DarkMatterError errorWithEvent(String errorKey, JsonObject data, String eventName, String... customParameters) {
		return errorWithEvent(errorKey, data, null, eventName, customParameters);
	}
	
	/**
	 * Creates an error using the information provided by the configuration and immediately sends an analytics event. 
	 * @see DarkMatterError#DarkMatterError(int, String, JsonObject, Map)
	 * @param errorKey - The error key string.
	 * @param data - The server side data object
	 * @param headers - The associated headers
	 * @return A newly instantiated DarkMatterError object.
	 */
	public DarkMatterError errorWithEvent(String errorKey, JsonObject data, Map<String, String> headers, String eventName, String... customParameters) {
		
		// sendEvent is false so that only the custom event below is sent, not a second "_dmerror"
		// event.
		DarkMatterError errorObj = error(errorKey, data, headers, false);
		DarkMatter.getInstance().logDarkMatterError(eventName, errorKey, customParameters);
		
		return errorObj;
	}
	
	/**
	 * Creates an error using the provided exception.
	 * All uncaught exceptions fall back to this.
	 * @param ex - The exception to copy from   if none is provided, it will assume an undefined error. 
	 * @return The instantiated DarkMatterError object
	 */
	public DarkMatterError error(Exception ex) {
		
		DarkMatterError e;
		
		if (ex != null) {
			if (ex instanceof DarkMatterError) {
				// An existing DarkMatterError is returned unchanged and sends no event.
				e = (DarkMatterError)ex;
			} else {
				// The exception message is passed as the error key. A null or empty message sends
				// nothing.
				DarkMatter.getInstance().logDarkMatterError("_dmexe", ex.getMessage());
				e = new DarkMatterError(-1, ex);
			}
		} else {
			// A null exception is looked up under "Undefined", giving code -1 and a "_dmerror"
			// event.
			e = error(DarkMatterErrorCode.Undefined.toString());
		}
		
		return e;
	}
}
