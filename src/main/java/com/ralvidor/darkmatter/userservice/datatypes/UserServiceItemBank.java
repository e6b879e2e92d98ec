/*
 * Bank item: an int value beside its starting value and a game config. It is built empty, from an
 * int, by copying another item, or from JSON; in the copy and JSON forms, init true starts the
 * value at the starting value. Both text forms separate lines with "\n\r".
 */
package com.ralvidor.darkmatter.userservice.datatypes;

import com.google.gson.JsonObject;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.NativeUtilities;

public class UserServiceItemBank implements IUserServiceItem {
    private static String del = "\n\r";

    private String _title;
    private int _initValue;
    private JsonObject _gameConfig;
    private int _value;

    public UserServiceItemBank(){
        _title = "";
        _initValue = 0;
        _gameConfig = null;
        _value = 0;
    }

    public UserServiceItemBank(int value){
        this();
        _value = value;
    }

    public UserServiceItemBank(UserServiceItemBank data){
        this(data, false);
    }

    /**
     * The copy shares the source's game config object rather than cloning it.
     */
    public UserServiceItemBank(UserServiceItemBank data, boolean init){
        _title = data._title;
        _initValue = data._initValue;
        _gameConfig = data._gameConfig;
        _value = (init ? _initValue : data.getValue());
    }

    public UserServiceItemBank(JsonObject data){
        this(data, false);
    }

    /**
     * Only _initValue and _gameConfig are read, so the title stays empty. A non-numeric _initValue
     * is ignored and leaves 0; with init false, {"_initValue": 7} gives starting value 7 and value
     * 0.
     */
    public UserServiceItemBank(JsonObject data, boolean init){
        this();
        if(data != null){
            if(data.has("_initValue") && data.get("_initValue").isJsonPrimitive() && data.get("_initValue").getAsJsonPrimitive().isNumber()) {
                _initValue = data.get("_initValue").getAsInt();
                if(init) {_value = _initValue;}
            }
            // getAsJsonObject throws if _gameConfig is present but is not a JSON object.
            if(data.has("_gameConfig"))   { _gameConfig = data.get("_gameConfig").getAsJsonObject();  }
            else {_gameConfig = null;}
        }
    }

    /// IUserServiceItem functons
    @Override public String getTitle(){return _title;}
    //InitValue
    public int getInitValue(){return _initValue;}

    //GameConfig
    public JsonObject getGameConfig(){return _gameConfig;}

    //Value functions
    public int getValue(){
        return _value;
    }

    public void setValue(int value){
        _value = value;
    }

    @Override
    public void setToInitValue(){
        _value = _initValue;
    }

    @Override
    public String valueToString(){
        // For title "Gold" and value 5 this yields "Gold : 5\n\r"; with an empty title it yields
        // just "5\n\r".
        String ret = "" + (NativeUtilities.isNullOrEmpty(_title)? "" : _title+" : ") + _value + del;
        return ret;
    }

    @Override
    public String toString(){
        // Reports the starting value, not the current one. When a game config is present, its JSON
        // ends the string with no trailing delimiter.
        String ret = "Title: " + (NativeUtilities.isNullOrEmpty(_title) ? "NULL" : _title) + del;
        ret += "InitValue: " + _initValue + del;
        if(_gameConfig != null){ret += "GameConfig: " + del + DarkMatter.gson().toJson(_gameConfig);}
        else {ret += "GameConfig: NULL" + del;}

        return ret;
    }
}
