/*
 * Holds the user service's item configuration as a process-wide singleton, filled from the
 * manifest's userService entry. initialize builds a new model through the manifest and checks that
 * its bank, storage and fetch maps are all present. Only then does it mark the model initialized
 * and resolve; each missing piece rejects with its own error code. The lookup methods throw
 * Uninitialized until that succeeds, then read the bank and storage maps, and getItemConfig also
 * writes a value into the shared item it returns. reset drops the singleton so the next
 * getInstance starts empty.
 */
package com.ralvidor.darkmatter.userservice.datatypes;

import com.google.gson.JsonObject;
import com.ralvidor.darkmatter.DarkMatterError;
import com.ralvidor.darkmatter.DarkMatterErrorCode;
import com.ralvidor.darkmatter.DarkMatterErrorService;
import com.ralvidor.darkmatter.gameservice.IManifest;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.networking.Response;
import com.ralvidor.darkmatter.userservice.ItemType;
import com.ralvidor.darkmatter.userservice.UserServiceErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class UserServiceDataModel {
    /**
     * Replaced outright by initialize, so a model obtained from getInstance before initializing is
     * not the one that ends up initialized.
     */
    private static UserServiceDataModel _instance = null;
    private boolean _initialized = false;

    public final static String KEY_TYPE_ALL_BANK = "bank";

    /**
     * The bank, storage and fetch maps are set only through the manifest; initialize rejects while
     * any of the three is null.
     */
    public Map<String, UserServiceItemBank> bankConfig = null;
    public Map<String, UserServiceItemStorage> storageConfig = null;
    public Map<String, List<String>> fetchConfig = null;

    public boolean isInitialized(){return _initialized;}
    
    private UserServiceDataModel(){}

    public static UserServiceDataModel getInstance(){
        if(_instance == null){
            _instance = new UserServiceDataModel();
        }
        return _instance;
    }

    public static void reset(){
        _instance = null;
    }

    public Promise<Response, Exception, Void> initialize(){
        return initialize(manifest.getInstance());
    }

    /**
     * Checks run in order: missing manifest, manifest without content, no model, then each map in
     * turn. The returned promise is already resolved or rejected. When the model exists but a map
     * is null, _instance still holds that partial model with _initialized false, so getInstance
     * returns it and its lookups throw Uninitialized.
     */
    public Promise<Response, Exception, Void> initialize(IManifest manifest) {
        Promise<Response, Exception, Void> ret = null;

        if(manifest == null){
            ret = new DeferredObject<Response, Exception, Void>().reject(DarkMatterErrorService.getInstance().errorWithEvent(DarkMatterErrorCode.DependenciesNull.toString(), "_usinite"));
        }
        else if(manifest.hasManifest() == false){
            ret = new DeferredObject<Response, Exception, Void>().reject(DarkMatterErrorService.getInstance().errorWithEvent(UserServiceErrorCode.MANIFEST_ERROR.toString(), "_usinite"));
        }
        else {
            _instance = manifest.getValue(UserServiceDataModel.class, null, "userService");

            if (_instance == null) {
                ret = new DeferredObject<Response, Exception, Void>().reject(DarkMatterErrorService.getInstance().errorWithEvent(UserServiceErrorCode.INITIALIZE_DATA_MODEL.toString(), "_usinite"));
            } else if (_instance.bankConfig == null) {
                ret = new DeferredObject<Response, Exception, Void>().reject(DarkMatterErrorService.getInstance().errorWithEvent(UserServiceErrorCode.INITIALIZE_DATA_MODEL_BANK.toString(), "_usinite"));
            } else if (_instance.storageConfig == null) {
                ret = new DeferredObject<Response, Exception, Void>().reject(DarkMatterErrorService.getInstance().errorWithEvent(UserServiceErrorCode.INITIALIZE_DATA_MODEL_STORAGE.toString(), "_usinite"));
            } else if (_instance.fetchConfig == null) {
                ret = new DeferredObject<Response, Exception, Void>().reject(DarkMatterErrorService.getInstance().errorWithEvent(UserServiceErrorCode.INITIALIZE_DATA_MODEL_FETCH.toString(), "_usinite"));
            } else {
                _instance._initialized = true;
                ret = new DeferredObject<Response, Exception, Void>().resolve(new Response());
            }
        }

        return ret;
    }

    public List<String> getAllItemConfigKeys(ItemType type){
        if (_initialized == false) {throw new DarkMatterError(DarkMatterErrorCode.Uninitialized.getCode(), "Library uninitialized.");}

        List<String> ret;
        switch(type){
            case bank:
                // Keys are copied into a new list, so callers may change it without touching the
                // map. Its order is the map's iteration order, and any other item type yields an
                // empty list.
                ret = new ArrayList<String>(bankConfig.keySet());
                break;
            case storage_data:
                ret = new ArrayList<String>(storageConfig.keySet());
                break;
            default:
                ret = new ArrayList<String>();
                break;
        }

        return ret;
    }

    /**
     * The _initialized check comes first, so an uninitialized model never touches storageConfig
     * here; it passes null instead, and the three-argument form then throws Uninitialized.
     */
    public IUserServiceItem getItemConfig(ItemType type, String key){
        // Reading hands a storage item its own value, so the item keeps it.
        return getItemConfig(type, key, type == ItemType.storage_data && _initialized && storageConfig.containsKey(key) ? storageConfig.get(key).getValue() : null);
    }

    /**
     * This changes the shared stored item and returns it, not a copy. A bank value changes only
     * for an Integer. A storage value is always overwritten, with null unless a JsonObject is
     * given; the two-argument form passes the item's own value. An unknown key or type returns null.
     */
    public IUserServiceItem getItemConfig(ItemType type, String key, Object value){
        if (_initialized == false) {throw new DarkMatterError(DarkMatterErrorCode.Uninitialized.getCode(), "Library uninitialized.");}

        switch(type){
            case bank:{
                if(bankConfig.containsKey(key)) {
                    // For example, a Long 5 or a String "5" leaves the bank value as it was, yet
                    // the item is still returned.
                    if(value != null && value instanceof Integer) {
                        bankConfig.get(key).setValue(((Integer)value).intValue());
                    }
                    return bankConfig.get(key);
                }
            }break;
            case storage_data:{
                if(storageConfig.containsKey(key)) {
                    if(value != null && value instanceof JsonObject) {
                        storageConfig.get(key).setValue((JsonObject)value);
                    }
                    else{
                        storageConfig.get(key).setValue(null);
                    }
                    return storageConfig.get(key);
                }
            }break;
        }

        return null;
    }

    public ItemType getItemTypeForKey(String key){
        if (_initialized == false) {throw new DarkMatterError(DarkMatterErrorCode.Uninitialized.getCode(), "Library uninitialized.");}

        ItemType type = null;
        // Bank is tested first, so a key present in both maps counts as bank. The key "bank"
        // counts as bank even with no entry of that name, and any other unknown key gives null.
        if(bankConfig.containsKey(key) || key.equals(KEY_TYPE_ALL_BANK)){type = ItemType.bank;}
        else if(storageConfig.containsKey(key)){type = ItemType.storage_data;}
        return type;
    }
}
