/*
 * Describes an HTTP request (Volley method code, URL, body map, headers) that can send itself as a
 * promise.
 */
package com.ralvidor.darkmatter.networking;

import android.net.Uri;

import java.util.Map;

import org.jdeferred.Promise;

public interface IRequest {
    public int getType();
    public Uri getURL();
    public Map<String, Object> getBody();
    public Map<String, String> getHeaders();
    public Promise<Response, Exception, Void> send();
}
