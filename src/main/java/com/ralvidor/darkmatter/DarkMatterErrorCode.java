package com.ralvidor.darkmatter;

/**
 * Defined Error codes for further parsing by C#
 * Error codes should be defined and incremented omitting gaps in values to ensure validation in C#
 * Error 0 will always be NoError and indicates successful operation.
 */
public enum DarkMatterErrorCode {
	/**
	 * No error, operation successful.
	 */
	NoError,
	
	/**
	 * Library functions were called before initialization.
	 */
	Uninitialized,
	
	/**
	 * Hive manager node is missing. 
	 */
	MissingHiveInstance,
	
	/**
	 * Library has already been initialized.
	 */
	AlreadyInitialized,
	
	/**
	 * Null dependency in library. i.e. manifest from network library is null if network was not initialized. 
	 */
	DependenciesNull,
	
	/**
	 * One or more library dependencies have not been initialized.
	 */
	DependenciesUninitialized,
	
	/**
	 * Requested code path is not part of the current implementation.
	 */
	NotImplemented,
	
	/**
	 * Missing node for game service library initialization.
	 */
	InitNewUserManifestNodeMissing,

	/**
	 * There was no manifest found for the give game / platform / version.
	 */
	ManifestNotFound,
	
	/**
	 * A manifest update check is already in progress. 
	 */
	AlreadyCheckingForUpdate,
	

	/**
	 * Failed to get the manifest from the game service web api.
	 */
	FailedToGetManifest,

	/**
	 * Unable to parse the json response into a manifest for the requested game.
	 */
	UnableToHandleManifestResponse,

	/**
	 * Missing required keys in JSON response.
	 */
	ManifestResponseMissingKeys,
	
	/**
	 * There is currently no network connection. Please check your network setting and try again.
	 */
	NoNetworkConnectivity,
	
	/**
	 * The current game server configuration is invalid.
	 */
	ConfigInvalid,
	
	/**
	 * The current session is invalid. 
	 */
	SessionInvalid,
	
	/**
	 * The user is hitting the game server too quickly.
	 */
	LibraryThrottlingReqeust,
	
	// End manifest and network library error codes
	
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Server Error codes
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * General request error.
	 */
	NetworkRequestError,
	/**
	 * Invalid input in request.
	 */
	InvalidInput,
	/**
	 * Requested third party is not supported.
	 */
	ThirdPartyNotSupported,
	/**
	 * Invalid tournament id.
	 */
	InvalidTournamentId,
	/**
	 * MCS Key is invalid.
	 */
	InvalideMCSKey,
	/**
	 * Invalid MCS build id.
	 */
	InvalidMCSBuildId,
	/**
	 * Invalid user session token.
	 */
	InvalidUserSessionToken,
	/**
	 * Invalid MCS signature.
	 */
	InvalidMCSSignature,
	/**
	 * Invalid third party token.
	 */
	InvalidThirdPartyToken,
	/**
	 * Invalid user credentials.
	 */
	InvalidUserCredentials,
	/**
	 * Invalid MCS Install Id.
	 */
	InvalidMCSInstallId,
	/**
	 * Invalid JSON response.
	 */
	InvalidJSONResponse,
	/**
	 * User account merge conflict.
	 */
	AccountMergeConflict,
	/**
	 * The system time is not set or is invalid.
	 */
	InvalidMCS_Timestamp,
	/**
	 * Access is prohibited for the request.
	 */
	AccessProhibited,
	
	/**
	 * Maps to server code 50003.
	 */
	DatabaseError,
// End server Error codes
	
	/**
	 * An undefined error.
	 */
	Undefined;
	
	/**
	 * Constant used to map code key
	 */
	public final static String GAMESERVICE_RESPONSE_KEY_CODE = "code";

	/**
	 * The code is the ordinal. Inserting or reordering constants shifts every later code,
	 * including those registered in DarkMatterError. The file header requires no gaps and NoError
	 * at 0.
	 */
	private int code = 0 + this.ordinal();

	/**
	 * Returns the assigned code value, regardless of native/rpc.
	 */
	public int getCode() {
		return this.code;
	} 

	/**
	 * Returns -1 for constants with no server counterpart, including Undefined and
	 * InvalidJSONResponse.
	 */
	public int getServerCode() {
		int code = -1;

		switch (this) {
			case NetworkRequestError:
				code = 40001;
				break;
			case InvalidInput:
				code = 40002;
				break;
			case ThirdPartyNotSupported:
				code = 40003;
				break;
			case InvalidTournamentId:
				code = 40004;
				break;
			case InvalideMCSKey:
				code = 40101;
				break;
			case InvalidMCSBuildId:
				code = 40102;
				break;
			case InvalidUserSessionToken:
				code = 40103;
				break;
			case InvalidMCSSignature:
				code = 40104;
				break;
			case InvalidThirdPartyToken:
				code = 40105;
				break;
			case InvalidUserCredentials:
				code = 40106;
				break;
			case InvalidMCSInstallId:
				code = 40107;
				break;
			case InvalidMCS_Timestamp:
				code = 40108;
				break;
			case AccessProhibited:
				code = 40501;
				break;
			case AccountMergeConflict:
				code = 40901;
				break;
			case NotImplemented:
				code = 50002;
				break;
			case DatabaseError:
				code = 50003;
				break;
			default:
				code = -1;
				break;
		}

		return code;
	}

	/**
	 * Converts a server code into the enum.
	 * @param code the server error code
	 * @return the matching error, or Undefined
	 */
	public static DarkMatterErrorCode getErrorForCode(int code) {

		DarkMatterErrorCode error;
		// This is the inverse of getServerCode for every mapped constant. -1 and any unknown code
		// become Undefined.
		switch (code) {
			// Server Error Codes
			case 40001:
				error = DarkMatterErrorCode.NetworkRequestError;
				break;
			case 40002:
				error = DarkMatterErrorCode.InvalidInput;
				break;
			case 40003:
				error = DarkMatterErrorCode.ThirdPartyNotSupported;
				break;
			case 40004:
				error = DarkMatterErrorCode.InvalidTournamentId;
				break;
			case 40101:
				error = DarkMatterErrorCode.InvalideMCSKey;
				break;
			case 40102:
				error = DarkMatterErrorCode.InvalidMCSBuildId;
				break;
			case 40103:
				error = DarkMatterErrorCode.InvalidUserSessionToken;
				break;
			case 40104:
				error = DarkMatterErrorCode.InvalidMCSSignature;
				break;
			case 40105:
				error = DarkMatterErrorCode.InvalidThirdPartyToken;
				break;
			case 40106:
				error = DarkMatterErrorCode.InvalidUserCredentials;
				break;
			case 40107:
				error = DarkMatterErrorCode.InvalidMCSInstallId;
				break;
			case 40108:
				error = DarkMatterErrorCode.InvalidMCS_Timestamp;
				break;
			case 40501:
				error = DarkMatterErrorCode.AccessProhibited;
				break;
			case 40901:
				error = DarkMatterErrorCode.AccountMergeConflict;
				break;
			case 50002:
				error = DarkMatterErrorCode.NotImplemented;
				break;
			case 50003:
				error = DarkMatterErrorCode.DatabaseError;
				break;
			default:
				error = DarkMatterErrorCode.Undefined;
				break;
		}

		return error;
	}
}
