/*
 * Mutable request description that sends itself through an INetworkManager, the shared
 * NetworkManager unless another is given. send hands the request to the manager. It mirrors the
 * manager's promise onto a new deferred, which resolves with the same Response or rejects with the
 * same exception.
 */
package com.ralvidor.darkmatter.networking;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class Request implements IRequest {
    private int _type;
    public int getType(){
        return _type;
    }
    public void setType(int value) {
        _type = value;
    }

    private Uri _url;
    public Uri getURL() {
        return _url;
    }
    public void setURL(Uri value){
        _url = value;
    }

    private Map<String, Object> _body;
    public Map<String, Object> getBody() { return _body; }
    public void setBody(Map<String, Object> value) {
        _body = value;
    }

    private Map<String, String> _headers;
    public Map<String, String> getHeaders() { return _headers; }
    public void setHeaders(Map<String, String> value) {
        _headers = value;
    }

    private INetworkManager networkManager = null;

    public Request(int type, Uri url, Map<String, Object> body, INetworkManager manager) {
        _type = type;
        _url = url;
        _body = body;
        // Starts empty and mutable, because JsonElementRequest adds a content-type entry to this
        // very map.
        _headers = new HashMap<>();

        // A null manager falls back to the NetworkManager singleton.
        if(manager != null) {
            networkManager = manager;
        } else {
            networkManager = NetworkManager.getInstance();
        }
    }

    public Request(int type, Uri url, Map<String, Object> body) {
        // The three-argument form always uses the singleton.
        this(type, url, body, NetworkManager.getInstance());
    }

    public Promise<com.ralvidor.darkmatter.networking.Response, Exception, Void> send() {
        final DeferredObject<com.ralvidor.darkmatter.networking.Response, Exception, Void> requestPromise = new DeferredObject<>();
        // The manager queues the request right away. jdeferred still runs callbacks attached after
        // the promise has settled, so the later then/fail calls miss nothing.
        Promise<com.ralvidor.darkmatter.networking.Response, Exception, Void> promise = networkManager.send(this);
        promise.then(new DonePipe<com.ralvidor.darkmatter.networking.Response, com.ralvidor.darkmatter.networking.Response, Exception, Void>() {
            @Override
            public Promise<com.ralvidor.darkmatter.networking.Response, Exception, Void> pipeDone(com.ralvidor.darkmatter.networking.Response result) {
                // Resolves with the server's response, its data and headers.
                return requestPromise.resolve(result);
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception result) {
                // With NetworkManager the reason is a DarkMatterError carrying the code, message,
                // data and headers.
                requestPromise.reject(result);
            }
        });
        // Returned before the request completes.
        return requestPromise;
    }
}
