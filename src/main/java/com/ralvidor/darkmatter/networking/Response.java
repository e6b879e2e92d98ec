/*
 * Result handed to promise callbacks: success flag, message, optional DarkMatterError, headers and
 * a JSON object body. The map constructor converts its map into a JsonObject through Gson.
 */
package com.ralvidor.darkmatter.networking;

import com.google.gson.JsonObject;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterError;

import java.util.Map;

public class Response {
    public boolean success = true;
    public String message;
    public DarkMatterError error = null;
    public JsonObject data = null;
    public Map<String, String> headers = null;

    public Response() {
        success = true;
    }

    public Response(String aMessage) {
        this.message = aMessage;
    }

    public Response(Map<String, Object> data) {
        this.success = true;
        this.message = "";
        this.error = null;
        this.headers = null;
        // A null map becomes JsonNull, and getAsJsonObject then throws IllegalStateException.
        this.data = DarkMatter.gson().toJsonTree(data).getAsJsonObject();
    }

    public Response(final boolean success, final String message, final DarkMatterError error, final Map<String, String> headers, final JsonObject data) {
        this.success = success;
        this.message = message;
        this.error = error;
        this.headers = headers;
        this.data = data;
    }
}
