/*
 * Keeps one user's bank counters and storage JSON blobs in memory and syncs them with the game
 * server. Loading and saving follow the same path: a queue of keys, given directly or looked up by
 * id in the data model's fetchConfig, becomes one request promise per key through load or save.
 * Those promises are combined with the profile manager's deferred manager, so the whole call
 * resolves when every key succeeds and rejects on the first failure. Each key's item type picks
 * the URL and the payload shape, and successful responses are written back into the maps through
 * loadFromData. Getters and setters for unknown keys log an error instead of throwing.
 */
package com.ralvidor.darkmatter.userservice;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterErrorCode;
import com.ralvidor.darkmatter.DarkMatterErrorService;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.gameservice.GameService;
import com.ralvidor.darkmatter.gameservice.GameServiceRequest;
import com.ralvidor.darkmatter.gameservice.IGameService;
import com.ralvidor.darkmatter.networking.INetworkManager;
import com.ralvidor.darkmatter.networking.NetworkManager;
import com.ralvidor.darkmatter.networking.Response;
import com.ralvidor.darkmatter.userservice.datatypes.UserServiceDataModel;
import com.ralvidor.darkmatter.userservice.datatypes.UserServiceItemBank;
import com.ralvidor.darkmatter.userservice.datatypes.UserServiceItemStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class UserServiceProfile
{
	/**
	 * Stays empty unless the three-argument constructor sets it; both queue methods reject with an
	 * error while it is empty.
	 */
	private String _userID = "";
	/**
	 * Keyed by bank item id and filled only by loadFromData or setToInitialValues, so setBankValue
	 * never adds new ids.
	 */
	private Map<String, UserServiceItemBank> bankData = new HashMap<String, UserServiceItemBank>();
	/**
	 * Keyed by the same storage key that typeUrl puts into the storage URL.
	 */
	private Map<String, UserServiceItemStorage> storageData = new HashMap<String, UserServiceItemStorage>();
	private INetworkManager _networkManager = NetworkManager.getInstance();
	private IGameService _gameService = GameService.getInstance();
	private boolean _requiresSync = true;

	public String getUserID() { return _userID; }
	public boolean requiresSync() { return _requiresSync; }

	public UserServiceProfile() { }

	/**
	 * The injected network manager and game service replace the singletons and are passed to every
	 * GameServiceRequest built here.
	 */
	public UserServiceProfile(String userId, INetworkManager networkManager, IGameService gameService)
	{
		this();
		_networkManager = networkManager;
		_gameService = gameService;
		_userID = userId;
	}

	public boolean isValidBankKey(String key)
	{
		return bankData.containsKey(key);
	}

	/**
	 * Reads the current value and asks the data model for the matching config item. An unknown key
	 * gives value 0 and logs twice: once here and possibly again in the data model.
	 */
	public UserServiceItemBank getBankObject(String key)
	{
		int itemValue = getBankValue(key);
		return (UserServiceItemBank)
				UserServiceDataModel.getInstance().getItemConfig(ItemType.bank, key, Integer.valueOf(itemValue));
	}

	/**
	 * A missing key returns 0, which looks the same as a real zero balance, so callers that care
	 * should check isValidBankKey first.
	 */
	public int getBankValue(String key)
	{
		int bankValue = 0;
		if (bankData.containsKey(key))
		{
			bankValue = bankData.get(key).getValue();
		}
		else
		{
			DarkMatter.getInstance().logDarkMatterError("_usinvgete", UserServiceErrorCode.INVALID_TYPE_ID.toString(), "bank", key);
		}
		return bankValue;
	}

	/**
	 * Only existing entries are updated; an unknown key is logged and the quantity is dropped.
	 */
	public void setBankValue(String key, int quantity)
	{
		if (bankData.containsKey(key))
		{
			bankData.get(key).setValue(quantity);
		}
		else
		{
			DarkMatter.getInstance().logDarkMatterError("_usinvsete", UserServiceErrorCode.INVALID_TYPE_ID.toString(), "bank", key);
		}

	}

	public boolean isValidStorageKey(String key)
	{
		return storageData.containsKey(key);
	}

	/**
	 * The value passed on is null when the key is unknown.
	 */
	public UserServiceItemStorage getStorage(String key)
	{
		JsonObject itemValue = getStorageValue(key);
		return (UserServiceItemStorage)
				UserServiceDataModel.getInstance().getItemConfig(ItemType.storage_data, key, itemValue);
	}

	public JsonObject getStorageValue(String key)
	{
		JsonObject value = null;
		if (storageData.containsKey(key))
			value = storageData.get(key).getValue();
		else
		 	DarkMatter.getInstance().logDarkMatterError("_usinvgete", UserServiceErrorCode.INVALID_TYPE_ID.toString(), "storage_data", key);

		return value;
	}

	/**
	 * Unlike setBankValue, an unknown key is ignored without logging.
	 */
	public void setStorage(String key, JsonObject data)
	{
		if (storageData.containsKey(key))
			storageData.get(key).setValue(data);
	}

	/**
	 * Errors come back as already-rejected promises, so callers handle every outcome through fail
	 * callbacks.
	 */
	public Promise<UserServiceProfile, Exception, Void> loadUserProfile(String fetchQueueId, boolean stopOnFail)
	{
		if (!UserServiceDataModel.getInstance().isInitialized())
		{
			return new DeferredObject<UserServiceProfile, Exception, Void>().reject(DarkMatterErrorService.getInstance().error(DarkMatterErrorCode.Uninitialized.toString()));
		}
		else if (UserServiceDataModel.getInstance().fetchConfig.containsKey(fetchQueueId))
		{
			return loadUserProfile(UserServiceDataModel.getInstance().fetchConfig.get(fetchQueueId), stopOnFail);
		}
		else
		{
			return new DeferredObject<UserServiceProfile, Exception, Void>()
				.reject(DarkMatterErrorService.getInstance().error(UserServiceErrorCode.FETCH_ID_NOT_IN_MANIFEST.toString()));
		}
	}

	/**
	 * Checks run in order: an empty user id first, then an empty queue. For example, a queue
	 * ["bank","inv"] starts two GET requests at once, and the returned promise resolves with this
	 * profile only after both are stored.
	 */
	public Promise<UserServiceProfile, Exception, Void> loadUserProfile(List<String> queue, boolean stopOnFail)
	{
		Deferred<UserServiceProfile,Exception,Void> deferred;
		if (NativeUtilities.isNullOrEmpty(_userID))
		{
			deferred = new DeferredObject<UserServiceProfile,Exception, Void>()
					.reject(DarkMatterErrorService.getInstance().errorWithEvent(UserServiceErrorCode.INVALID_USER_ID.toString(), "_usgete", "", ""));
		}
		else if (queue == null || queue.size() == 0)
		{
			deferred = new DeferredObject<UserServiceProfile,Exception, Void>()
					.reject(DarkMatterErrorService.getInstance().
							errorWithEvent(UserServiceErrorCode.FETCH_QUEUE_INVALID.toString(), "_usgete", _userID, ""));
		}
		else
		{
			// A separately typed final reference is kept because the anonymous callbacks below
			// must capture it.
			final DeferredObject<UserServiceProfile,Exception, Void> loadUserPromise = new DeferredObject<>();
			deferred = loadUserPromise;

			// A raw Promise array lets when() combine the per-key promises in one call.
			Promise[] promises = new Promise[queue.size()];
			for(int i = 0; i < promises.length; i++)
			{
				promises[i] = load(queue.get(i));
			}

			UserServiceProfileManager.getInstance().getDeferredManager().when(promises)
				.fail(new FailCallback<OneReject>()
				{
					@Override
					public void onFail(OneReject result)
					{
						// The cast holds because load only rejects with Exception values.
						loadUserPromise.reject((Exception) result.getReject());
					}
				}).done(new DoneCallback<MultipleResults>()
				{
					@Override
					public void onDone(MultipleResults result)
					{
						loadUserPromise.resolve(UserServiceProfile.this);
					}
				});
		}

		return deferred;
	}

	/**
	 * An unknown key type rejects at once and sends no request.
	 */
	public Promise<Void, Exception, Void> load(final String key)
	{
		final DeferredObject<Void,Exception,Void> loadPromise = new DeferredObject<>();

		final ItemType type = UserServiceDataModel.getInstance().getItemTypeForKey(key);
		if (type == null)
		{
			loadPromise.reject(DarkMatterErrorService.getInstance().error(UserServiceErrorCode.UNSUPPORTED_TYPE.toString()));
		}
		else
		{
			String url = typeUrl(type, key);
			// A GET with a null body; the path comes from typeUrl, so it depends on _userID being
			// set.
			GameServiceRequest loadRequest = new GameServiceRequest(Request.Method.GET, url, null, true, _networkManager, _gameService);
			loadRequest.send().fail(new FailCallback<Exception>()
			{
				@Override
				public void onFail(Exception error)
				{
					loadPromise.reject(error);
				}
			}).done(new DoneCallback<Response>()
			{
				@Override
				public void onDone(Response rsp)
				{
					// Valid only when "success" is present and true and the payload sits under a
					// field named after the item type.
					if(!(rsp.data != null && rsp.data.has(RequestKeys.success.toString()) && rsp.data.get(RequestKeys.success.toString()).isJsonPrimitive() && rsp.data.get(RequestKeys.success.toString()).getAsBoolean() && rsp.data.has(type.toString())))
					{
						loadPromise.reject(DarkMatterErrorService.getInstance().errorWithEvent(UserServiceErrorCode.PROFILE_SAVE_INVALID_SERVER_RESPONSE.toString(), "_usgete", _userID, key));
					}
					else
					{
						JsonElement ele = rsp.data.get(type.toString());
						JsonObject data = null;
						// When the payload is not a JSON object, data stays null, loadFromData
						// changes nothing, and the promise still resolves.
						if(ele.isJsonObject())
							data = ele.getAsJsonObject();
						loadFromData(type, key, data);
						loadPromise.resolve(null);
					}
				}
			});
		}
		return loadPromise;
	}

	/**
	 * Returns true only if something was stored. For bank, key is ignored and each entry in data
	 * is parsed through its string form, so {"gold":"12","gems":3} sets gold=12 and gems=3. Ids
	 * missing from data keep their old values, and a non-integer value throws
	 * NumberFormatException.
	 */
	public boolean loadFromData(ItemType type, String key, JsonObject data)
	{
		boolean didLoad = false;
		if (data != null)
		{
			switch (type)
			{
				case bank:
					for (Map.Entry<String, JsonElement> entry : data.entrySet())
					{
						bankData.put(entry.getKey(), new UserServiceItemBank(Integer.valueOf(entry.getValue().getAsString()).intValue()));
						didLoad = true;
					}
					break;

				// The storage entry is replaced as a whole, and an empty object still counts as
				// loaded.
				case storage_data:
					storageData.put(key, new UserServiceItemStorage(data));
					didLoad = true;
			}
		}
		return didLoad;
	}

	/**
	 * Same resolution as loadUserProfile, but an unknown id here logs an event under
	 * INVALID_FETCH_ID.
	 */
	public Promise<Response, Exception, Void> saveUserProfile(String fetchQueueId, boolean stopOnFail)
	{
		if (!UserServiceDataModel.getInstance().isInitialized())
		{
			return new DeferredObject<Response, Exception, Void>()
				.reject(DarkMatterErrorService.getInstance().error(DarkMatterErrorCode.Uninitialized.toString()));
		}
		else if (UserServiceDataModel.getInstance().fetchConfig.containsKey(fetchQueueId))
		{
			return saveUserProfile(UserServiceDataModel.getInstance().fetchConfig.get(fetchQueueId), stopOnFail);
		}
		else
		{
			return new DeferredObject<Response, Exception, Void>()
				.reject(DarkMatterErrorService.getInstance().errorWithEvent(UserServiceErrorCode.INVALID_FETCH_ID.toString(),"_ussete", _userID, ""));
		}
	}

	/**
	 * An empty user id and an empty queue share a single SAVE_USER_PROFILE_FAILED rejection.
	 */
	public Promise<Response, Exception, Void> saveUserProfile(List<String> queue, boolean stopOnFail)
	{
		Deferred<Response,Exception,Void> deferred;
		if (!NativeUtilities.isNullOrEmpty(_userID) && queue != null && queue.size() != 0)
		{
			final DeferredObject<Response,Exception, Void> savePromise = new DeferredObject<>();
			deferred = savePromise;

			Promise[] promises = new Promise[queue.size()];
			for(int i = 0; i < promises.length; i++)
			{
				promises[i] = save(queue.get(i));
			}
			UserServiceProfileManager.getInstance().getDeferredManager().when(promises)
				.fail(new FailCallback<OneReject>()
				{
					@Override
					public void onFail(OneReject result)
					{
						savePromise.reject((Exception)result.getReject());
					}
				}).done(new DoneCallback<MultipleResults>()
				{
					@Override
					public void onDone(MultipleResults result)
					{
						// Resolves with a fresh empty Response, not with any server reply; the
						// per-key replies have already been applied to the maps.
						savePromise.resolve(new Response());
					}
				});
		}
		else
		{
			deferred = new DeferredObject<Response,Exception, Void>()
				.reject(DarkMatterErrorService.getInstance().
				errorWithEvent(UserServiceErrorCode.SAVE_USER_PROFILE_FAILED.toString(), "_ussete", _userID, ""));
		}
		return deferred;
	}

	/**
	 * Both rejections use UNSUPPORTED_TYPE: one when the key has no type, and one when
	 * getSaveBodyForType has nothing to send.
	 */
	public Promise<Void, Exception, Void> save(final String key)
	{
		final DeferredObject<Void,Exception,Void> savePromise = new DeferredObject<>();

		final ItemType type = UserServiceDataModel.getInstance().getItemTypeForKey(key);
		if( type == null )
		{
			savePromise.reject(DarkMatterErrorService.getInstance().
				errorWithEvent(UserServiceErrorCode.UNSUPPORTED_TYPE.toString(), "_ussete", _userID, key));
		}
		else
		{
			Map<String,Object> body = getSaveBodyForType(type, key);
			if( body == null)
			{
				savePromise.reject(DarkMatterErrorService.getInstance().
					errorWithEvent(UserServiceErrorCode.UNSUPPORTED_TYPE.toString(), "_ussete", _userID, key));
			}
			else
			{
				// The token is added after the body is built, so every item type sends it.
				body.put("user_token", UserService.getInstance().getUserToken());
				String url = typeUrl(type, key);
				GameServiceRequest saveRequest = new GameServiceRequest(Request.Method.POST, url, body, true, _networkManager, _gameService);
				saveRequest.send().fail(new FailCallback<Exception>()
				{
					@Override
					public void onFail(Exception error)
					{
						savePromise.reject(error);
					}
				}).done(new DoneCallback<Response>()
				{
					@Override
					public void onDone(Response rsp)
					{
						// Same validity test as in load: "success" must be true and the payload
						// must sit under the type's name.
						if(!(rsp.data != null && rsp.data.has(RequestKeys.success.toString()) && rsp.data.get(RequestKeys.success.toString()).isJsonPrimitive() && rsp.data.get(RequestKeys.success.toString()).getAsBoolean() && rsp.data.has(type.toString())))
						{
							savePromise.reject(DarkMatterErrorService.getInstance().errorWithEvent(
									UserServiceErrorCode.PROFILE_SAVE_INVALID_SERVER_RESPONSE.toString(), "_ussete", _userID, key));
						}
						else
						{
							JsonElement ele = rsp.data.get(type.toString());
							JsonObject data = ele.isJsonObject() ? ele.getAsJsonObject() : null;
							// The server's echoed data is written back, so the server's values
							// replace local ones after a save. A payload that is not a JSON object
							// writes nothing back.
							loadFromData(type, key, data);
							savePromise.resolve(null);
						}
					}
				});
			}
		}

		return savePromise;
	}

	/**
	 * The bank case ignores key and sends every bank entry under "changes", so {gold:12} becomes
	 * {"changes":{"gold":12}}. It returns null when the bank is empty. The storage case sends only
	 * that key's JSON and returns null if the key is absent.
	 */
	private Map<String,Object> getSaveBodyForType(ItemType type, String key)
	{
		Map<String,Object> body;
		switch (type)
		{
		case bank:
			Map<String,Integer> changes = new HashMap<>();
			for(Map.Entry<String, UserServiceItemBank> item : bankData.entrySet())
			{
				changes.put(item.getKey(), item.getValue().getValue());
			}
			if(changes.size() > 0)
			{
				body = new HashMap<>();
				body.put(RequestKeys.changes.toString(), changes);
				return body;
			}
			break;
		case storage_data:
			if(storageData.containsKey(key))
			{
				body = new HashMap<>();
				body.put(RequestKeys.storage_data.toString(), storageData.get(key).getValue());
				return body;
			}
			break;
		}
		return null;
	}

	/**
	 * Both maps are replaced with new maps built from the data model's config, so any earlier
	 * entries are discarded before the push.
	 */
	public Promise<Response, Exception, Void> setToInitialValues()
	{
		//Setup Bank to initial vals
		bankData = new HashMap<>();
		for(Map.Entry<String, UserServiceItemBank> item : UserServiceDataModel.getInstance().bankConfig.entrySet())
		{
			bankData.put(item.getKey(), new UserServiceItemBank(item.getValue(), true));
		}

		//Setup Storage to initial vals
		storageData = new HashMap<>();
		for(Map.Entry<String, UserServiceItemStorage> item : UserServiceDataModel.getInstance().storageConfig.entrySet())
		{
			storageData.put(item.getKey(), new UserServiceItemStorage(item.getValue(), true));
		}

		//Init fetch queue and sync local changes
		List<String> syncList = new ArrayList<String>();
		// This entry is saved only if getItemTypeForKey maps the "bank" key to the bank type;
		// otherwise save rejects it.
		syncList.add(ItemType.bank.toString());
		syncList.addAll(storageData.keySet());
		return saveUserProfile(syncList, false);
	}

	/**
	 * The bank path has no key because the bank is saved and loaded as a whole. User "u1" with
	 * storage key "inv" gives "/users/u1/storage/inv".
	 */
	private String typeUrl(final ItemType type, String key)
	{
		String s = "";
		switch (type)
		{
			case bank:
				s = "/users/" + _userID + "/bank";
				break;

			case storage_data:
				s = "/users/" + _userID + "/storage/" + key;
				break;
		}
		return s;
	}
}
