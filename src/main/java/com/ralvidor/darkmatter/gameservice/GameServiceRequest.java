/*
 * A game-server HTTP request that resolves its relative path against the active configuration's
 * base URL and gets its headers and authenticated body from an IGameService. The constructor
 * rejects an empty path with the URL_INVALID error and strips one leading slash, and it falls back
 * to the singleton network manager and game service when null is passed. send() swaps the body for
 * the auth-augmented map before handing this request to the network manager, then relays the
 * outcome through a new deferred.
 */
package com.ralvidor.darkmatter.gameservice;

import android.net.Uri;

import com.ralvidor.darkmatter.DarkMatterErrorService;
import com.ralvidor.darkmatter.NativeUtilities;
import com.ralvidor.darkmatter.networking.INetworkManager;
import com.ralvidor.darkmatter.networking.IRequest;
import com.ralvidor.darkmatter.networking.NetworkManager;
import com.ralvidor.darkmatter.networking.Response;

import java.util.HashMap;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class GameServiceRequest implements IRequest {

    private int _type;
    private String _url;
    private Map<String, Object> _body;
    private INetworkManager _networkManager;
    private IGameService _gameService;

    public int getType() { return _type; }
    public void setType(int t) { _type = t; }

    public Uri getURL() {
        Uri result = null;

        try {
            GameServiceConfiguration gsc = this._gameService.getActiveConfig();
            result = Uri.withAppendedPath(gsc.getBaseUrl(), this._url);
        } catch (Exception e) {
        }

        return result;
    }
    public Map<String, Object> getBody() { return _body; }
    /**
     * Headers are generated again on every call, not cached.
     */
    public Map<String, String> getHeaders() { return this._gameService.generateHeadersForRequest(this); }

    public boolean auth;

    public GameServiceRequest(int type, String url) {
        // The shorter constructors fill in an empty body, auth set to true, and the shared
        // NetworkManager and GameService instances.
        this(type, url, new HashMap<String, Object>(), true, NetworkManager.getInstance(), GameService.getInstance());
    }

    public GameServiceRequest(int type, String url, Map<String, Object> body) {
        this(type, url, body, true, NetworkManager.getInstance(), GameService.getInstance());
    }

    public GameServiceRequest(int type, String url, Map<String, Object> body, boolean auth) {
        this(type, url, body, auth, NetworkManager.getInstance(), GameService.getInstance());
    }

    public GameServiceRequest(int type, String url, Map<String, Object> body, boolean auth, INetworkManager networkManager, IGameService gameService) {
        this._type   = type;

        if (NativeUtilities.isNullOrEmpty(url)) {
            // A null or empty path throws before any field except the type is set.
            throw DarkMatterErrorService.getInstance().error(GameServiceErrorCode.URL_INVALID.toString());
        }

        this._url = url;
        // Only one leading slash is removed, so "/users/identify" becomes "users/identify" and is
        // appended below the base URL's path.
        if (!NativeUtilities.isNullOrEmpty(this._url) && this._url.charAt(0) == '/') {
            this._url = this._url.substring(1);
        }

        this._body   = body;
        this.auth    = auth;

        if (networkManager != null) {
            this._networkManager = networkManager;
        } else {
            this._networkManager = NetworkManager.getInstance();
        }

        if (gameService != null) {
            this._gameService = gameService;
        } else {
            this._gameService = GameService.getInstance();
        }

    }

    public Promise<Response, Exception, Void> send() {
        // pull user_token and add
        // The body is replaced by the map with auth values before sending, so getBody returns that
        // map from then on.
        this._body = this._gameService.getRequestBodyWithAuthValues(this);

        final DeferredObject<Response, Exception, Void> requestPromise = new DeferredObject<>();
        // The returned deferred settles with the network manager's response or error, which gives
        // callers a promise separate from the network layer's own.
        this._networkManager.send(this)
                .then(new DoneCallback<Response>() {
                    @Override
                    public void onDone(Response response) {
                        requestPromise.resolve(response);
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception error) {
                        requestPromise.reject(error);
                    }
                });

        return requestPromise;
    }
}
