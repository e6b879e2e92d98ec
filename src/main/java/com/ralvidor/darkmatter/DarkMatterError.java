package com.ralvidor.darkmatter;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Error Definitions</p>
 * 
 * <p>Defines the error range for DarkMatter and the messages registered
 * for each DarkMatter error code.</p>
 */
public class DarkMatterError extends RuntimeException {
	
	
	/*+-----------------------------------------------------------------------+
	  |                                                                       |
	  | Range definition values.                                              | 
	  |                                                                       |
	  | Offset added to the DarkMatter error codes.                           |
	  |                                                                       |
	  +-----------------------------------------------------------------------+*/
	// the range of Error values.
	public static final int DARK_MATTER_ERROR_RANGE = 0;
	
	
	/**
     * Creates and initializes the error data map that we will use to look
     * up error codes 
     */
    static Map<String, ErrorData> _dmErrors = new HashMap<String, ErrorData>() {
	{
    	// Keys are enum constant names. Undefined is registered with -1 rather than its ordinal,
    	// which matches the code of the service's fallback error.
    	put(DarkMatterErrorCode.Undefined			.toString(), new ErrorData(-1,
   			"An undefined error has occurred"));
    	
        // Codes are the ordinal plus DARK_MATTER_ERROR_RANGE, which is 0. For example,
        // DependenciesNull is ordinal 4, giving code 4.
        put(DarkMatterErrorCode.NoError				.toString(),	new ErrorData(
        			DarkMatterErrorCode.NoError				.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
        			"No error."));
        
        put(DarkMatterErrorCode.Uninitialized		.toString(),	new ErrorData(
			DarkMatterErrorCode.Uninitialized		.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
			"The library has not been initialized."));
        
        put(DarkMatterErrorCode.MissingHiveInstance	.toString(),	new ErrorData(
			DarkMatterErrorCode.MissingHiveInstance	.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
			"Dark Matter requires a running instance of Hive manager in order to initialize."));
        
        put(DarkMatterErrorCode.AlreadyInitialized	.toString(),	new ErrorData(
			DarkMatterErrorCode.AlreadyInitialized	.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
			"The library has already been initialized."));
        
        put(DarkMatterErrorCode.DependenciesNull	.toString(),	new ErrorData(
			DarkMatterErrorCode.DependenciesNull	.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
			"One or more library dependencies are null."));
        
        put(DarkMatterErrorCode.DependenciesUninitialized.toString(),	new ErrorData(
			DarkMatterErrorCode.DependenciesUninitialized.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
			"One or more library dependencies have not been initialized."));
                
        put(DarkMatterErrorCode.NotImplemented	.toString(),	new ErrorData(
			DarkMatterErrorCode.NotImplemented	.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
			"This feature has not yet been implemented."));
        
        
        
        /////////////////////////////////////////////
        // game service library errors.
        /////////////////////////////////////////////
        
        put(DarkMatterErrorCode.InitNewUserManifestNodeMissing.toString(), new ErrorData(
			DarkMatterErrorCode.InitNewUserManifestNodeMissing.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
			"The GameService library node is missing from the manifest."));
    
    
        // This uses the ordinal code, 29, not the server code 40901. No other server-range
        // constant has an entry in this map, so error() with their names returns an error with
        // the fallback's code and message.
        put(DarkMatterErrorCode.AccountMergeConflict.toString(), new ErrorData(
    		DarkMatterErrorCode.AccountMergeConflict.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
    		"An account already exists for the provided facebook account."));
    
    

        /////////////////////////////////////////////
        // manifest and network library errors.
        /////////////////////////////////////////////
    
        put(DarkMatterErrorCode.ManifestNotFound.toString(), new ErrorData(
			DarkMatterErrorCode.ManifestNotFound.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
			"There was no manifest found for the give game / platfrom / version."));

        put(DarkMatterErrorCode.AlreadyCheckingForUpdate.toString(), new ErrorData(
				DarkMatterErrorCode.AlreadyCheckingForUpdate.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
				"A manifest update check is already in progress."));

        put(DarkMatterErrorCode.FailedToGetManifest.toString(), new ErrorData(
				DarkMatterErrorCode.FailedToGetManifest.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
				"An error was encountered trying to get the manifest."));
        
        put(DarkMatterErrorCode.UnableToHandleManifestResponse.toString(), new ErrorData(
				DarkMatterErrorCode.UnableToHandleManifestResponse.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
				"The library was unable to handle the game server manifest response."));

        put(DarkMatterErrorCode.ManifestResponseMissingKeys.toString(), new ErrorData(
				DarkMatterErrorCode.ManifestResponseMissingKeys.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
				"Missing required keys in JSON response."));

        put(DarkMatterErrorCode.NoNetworkConnectivity.toString(), new ErrorData(
				DarkMatterErrorCode.NoNetworkConnectivity.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
				"There is currently no network connection. Please check your network setting and try again."));

        put(DarkMatterErrorCode.ConfigInvalid.toString(), new ErrorData(
				DarkMatterErrorCode.ConfigInvalid.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
				"The current game service configuration is invalid."));

        put(DarkMatterErrorCode.SessionInvalid.toString(), new ErrorData(
				DarkMatterErrorCode.SessionInvalid.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
				"The current session is invalid."));

        put(DarkMatterErrorCode.LibraryThrottlingReqeust.toString(), new ErrorData(
				DarkMatterErrorCode.LibraryThrottlingReqeust.getCode() + DarkMatterError.DARK_MATTER_ERROR_RANGE,
				"The user is hitting the game server too quickly."));

    	}};

	
	/**
	 * The code associated with this error.
	 */
	public int code = 0;
	
	/**
	 * <p>The data map associated with this error, if it exists.</p>
	 * 
	 * <p>Will be null unless initialized by constructor.</p>
	 */
	public JsonObject data = null;
	
	/**
	 * <p>The headers map associated with this error, if it exists.</p>
	 *
	 * <p>Will be null unless initialized by constructor.</p>
	 */
	public Map<String,String> headers = null;

	/**
	 * Null constructor.
	 * Leaves code at 0 and msg null.
	 */
	public DarkMatterError() {
		super();
	}
		
	/**
	 * Copy constructor for java exception.
	 */
	public DarkMatterError(int code, Exception ex) {
		// ex must be non-null. Its message may be null, in which case toString shows only the
		// code.
		super(ex.getMessage(), ex);
		this.code = code;
	}
	
	/**
	 * The base constructor in the hope of doing the right thing everywhere.
	 * @param msg - the custom message defined for this error.
	 * @param code - The code associated with the message, if present. 
	 * @param data - The JSON map associated with the error, if present.
	 * @param headers - The headers associated with this error.
	 */
	public DarkMatterError(int code, String msg, JsonObject data, Map<String,String> headers) {
		super(msg);
		this.code = code;
		this.data = data;
		this.headers = headers;
	}
	/**
	 * Contstructs and assigns initial msg value and error code.
	 * @param code - DarkMatterError code.
	 * @see #DarkMatterError(int, String, JsonObject, Map)
	 */
	public DarkMatterError(int code) {
		// The message is empty, so toString omits it.
		this(code, "", null, null);
	}
	
	/**
	 * Constructs the error with a code and message.
	 * @param code DarkMatterError code.
	 * @param msg Optional error message.
	 * @see #DarkMatterError(int, String, JsonObject, Map)
	 */
	public DarkMatterError(int code, String msg) {
		this(code, msg, null, null);
	}
	
	/**
	 * Contstructs and assigns initial msg value and error code.
	 * @param code DarkMatterError code.
	 * @param data JSON map associated with the error.
	 * @see #DarkMatterError(int, String, JsonObject, Map)
	 */
	public DarkMatterError(int code, String msg, JsonObject data) {
		this(code, msg, data, null);
	}
	
	/**
	 * Get message for the provided error code.
	 * @param errorCode int error code to query message for if available.
	 * @return String message. Generic undefined error message if the error message was not found. 
	 */
	public static String getMessageForCode(int errorCode) {
		// Codes outside the ordinals, such as -1 or the server code 40901, are taken as Undefined.
		DarkMatterErrorCode enumVal = errorCode >= 0 && errorCode < DarkMatterErrorCode.values().length
				? DarkMatterErrorCode.values()[errorCode] : DarkMatterErrorCode.Undefined;
		String msg;
		// DependenciesNull has its own text here; other codes take the message registered in
		// _dmErrors under their name.
		switch (enumVal) {
			case DependenciesNull:
				msg = "Library dependencies are null.";
				break;
			default: 
				ErrorData registered = _dmErrors.get(enumVal.toString());
				msg = registered != null ? registered.msg : "Undefined error";
		}
		return msg;
	}

	public static boolean shouldRetry(int code) {
		// This covers the HTTP 5xx range, 500 to 599 inclusive. Five-digit server codes such as
		// 50003 return false.
		return (code >= 500 && code <= 599);
	}
	

	/**
	 * Override of the toString method to provide consistent logs within the library.<br/>
	 * This method will only provide the error code and msg.
	 * @see #toStringVerbose()
	 * 
	 */
	@Override
	public String toString() {
		String errorString = "DarkMatterError - code: " + code;
		
		// An empty message is left out: code 4 with "" gives "DarkMatterError - code: 4".
		if (!NativeUtilities.isNullOrEmpty(getMessage())) {
			errorString += " msg: " + getMessage();
		}
		
		return errorString;
	}
	
	/**
	 * Extended string form to provide consistent logs within the library.<br/>
	 * This method will provide code, message, data and headers.
	 * @see #toString()
	 */
	public String toStringVerbose() {
		String errorVerbose = toString();
		
		if (data != null && data.size() > 0) {
			// This goes through the shared gson(), which rebuilds itself first if the builder was
			// fetched since the last build.
			errorVerbose += "\ndata: " + DarkMatter.gson().toJson(data);
		}
		
		if (headers != null && headers.size() > 0) {
			errorVerbose += "\nheaders: " + headers.toString();
		}
		return errorVerbose;
	}
}
