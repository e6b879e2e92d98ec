/*
 * Storage item whose value, starting value and game config are all JSON objects. It is built
 * empty, around a value, as a copy, or from JSON that also supplies the title; init true starts
 * the value at the starting value. setToInitValue resets the value, and the text forms print each
 * object through DarkMatter.gson().
 */
package com.ralvidor.darkmatter.userservice.datatypes;

import com.google.gson.JsonObject;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;

public class UserServiceItemStorage implements IUserServiceItem {
    private static String del = "\n\r";

    private String _title;
    private JsonObject _value;
    private JsonObject _initValue;
    private JsonObject _gameConfig;

    public UserServiceItemStorage(){
        _title = "";
        _value = null;
        _initValue = null;
        _gameConfig = null;
    }

    public UserServiceItemStorage(JsonObject value){
        this();
        _value = value;
    }

    public UserServiceItemStorage(UserServiceItemStorage data){
        this(data, false);
    }

    /**
     * The copy holds the source's own JsonObject instances, not clones, so edits made to them in
     * place show through both items.
     */
    public UserServiceItemStorage(UserServiceItemStorage data, boolean init){
        _title = data._title;
        _initValue = data._initValue;
        _gameConfig = data._gameConfig;
        _value = (init ? _initValue : data.getValue());
    }

    /**
     * getAsString and getAsJsonObject throw when a field is present but holds the wrong kind of
     * JSON.
     */
    public UserServiceItemStorage(JsonObject data, boolean init){
        this();
        if(data != null){
            if(data.has("_title")){        _title = data.get("_title").getAsString();  }
            if(data.has("_initValue")){ _initValue = data.get("_initValue").getAsJsonObject();
                // The value is then the very object held as the starting value, so editing it in
                // place also changes the starting value.
                if(init) {_value = _initValue;}
            }
            if(data.has("_gameConfig"))   { _gameConfig = data.get("_gameConfig").getAsJsonObject();  }
        }
    }

    /// IUserServiceItem functons
    @Override public String getTitle(){return _title;}
    //InitValue
    public JsonObject getInitValue(){return _initValue;}

    //GameConfig
    public JsonObject getGameConfig(){return _gameConfig;}

    //Value functions
    public JsonObject getValue(){
        return _value;
    }

    public void getValueElement(){
        // not implemented
    }

    public void setValue(JsonObject value){
        _value = value;
    }

    public void setValueElement(){
        // not implemented
    }

    @Override
    public void setToInitValue(){
        // The same sharing applies here. With no starting value, the value becomes a fresh empty
        // object rather than null.
        if(_initValue != null) {_value = _initValue;}
        else {_value = new JsonObject();}
    }

    @Override
    public String valueToString(){
        String ret = "" + (NativeUtilities.isNullOrEmpty(_title)? "" : _title+" : ") + printObjValue(_value, null);
        return ret;
    }

    @Override
    public String toString(){
        String ret = "Title: " + (NativeUtilities.isNullOrEmpty(_title) ? "NULL" : _title) + del;
        ret += printObjValue(_value, "Value");
        ret += printObjValue(_initValue, "InitValue");
        ret += printObjValue(_gameConfig, "GameConfig");

        return ret;
    }

    private String printObjValue(JsonObject obj, String key){
        String ret = "";
        // The ternary covers the whole label, so a null or empty key adds nothing, while "Value"
        // adds "Value: " and the delimiter.
        ret += NativeUtilities.isNullOrEmpty(key) ? "" : key + ": " + del;
        if(obj != null){ret += DarkMatter.gson().toJson(obj) + del;}
        else {ret += "NULL" + del;}
        return ret;
    }
}
