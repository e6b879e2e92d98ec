/*
 * Singleton that owns the Volley request queue and turns IRequests into promises. getInstance
 * builds the instance lazily and calls initialize, which creates the queue and parses the retry
 * delay list. The queue is routed through an HTTP proxy when the native layer reports a host. send
 * serializes POST bodies and queues a JsonElementRequest with a new DarkMatterRetryPolicy. It
 * resolves the deferred with the success Response, or rejects it with a DarkMatterError built from
 * the status, the body's code and message, and the headers.
 */
package com.ralvidor.darkmatter.networking;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterError;
import com.ralvidor.darkmatter.DarkMatterErrorCode;
import com.ralvidor.darkmatter.NativeUtilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class NetworkManager implements INetworkManager {
    static NetworkManager _instance;
    private RequestQueue requestQueue;
    /**
     * Retry delays in seconds, as bracketed comma-separated text that initialize parses into
     * retries.
     */
    private String retriesString = "[0.1, 1.0, 3.0]";
    /**
     * One list shared by every request's retry policy.
     */
    private List<Float> retries = new ArrayList<>();


    public static INetworkManager getInstance() {
        if(_instance == null) {
            _instance = new NetworkManager();
            // initialize takes the application context from DarkMatter's activity.
            _instance.initialize();
        }
        return _instance;
    }

    public void initialize() {
        final String proxyHost = NativeUtilities.getHTTPProxyHost();
        if(!NativeUtilities.isNullOrEmpty(proxyHost)) {
            requestQueue = Volley.newRequestQueue(DarkMatter.getInstance().getActivity().getApplicationContext(), new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException  {
                    // The port text is parsed on every connection, so a non-numeric port throws
                    // NumberFormatException here.
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, Integer.parseInt(NativeUtilities.getHTTPProxyPort())));
                    return (HttpURLConnection) url.openConnection(proxy);
                }
            });
        } else{
            requestQueue = Volley.newRequestQueue(DarkMatter.getInstance().getActivity().getApplicationContext());
        }

        // Strips the brackets, then splits: "[0.1, 1.0, 3.0]" gives "0.1", " 1.0" and " 3.0".
        // Float.parseFloat ignores the surrounding spaces, so retries becomes 0.1, 1.0, 3.0.
        retriesString = retriesString.replaceAll("^\\[+", "");
        retriesString = retriesString.replaceAll("\\]+$", "");
        String[] allRetries = retriesString.split(",");
        for(String retry : allRetries) {
            retries.add(Float.parseFloat(retry));
        }
    }

    @Override
    public Promise<com.ralvidor.darkmatter.networking.Response, Exception, Void> send(final IRequest request) {
        final DeferredObject<Response, Exception, Void> def = new DeferredObject<>();
        JsonElement requestBody = null;
        // Only POST sends a body; other methods ignore getBody.
        if(request.getType() == com.android.volley.Request.Method.POST) {
            requestBody = DarkMatter.gson().toJsonTree(request.getBody());
        }

        com.android.volley.Request<JsonElement> reqObj = new JsonElementRequest(request, requestBody, new com.android.volley.Response.Listener<com.ralvidor.darkmatter.networking.Response>() {
            @Override
            public void onResponse(final com.ralvidor.darkmatter.networking.Response response) {
                def.resolve(response);
            }
        }, new ErrorListenerWithJson() {
            @Override
            public void onErrorResponse(VolleyError error, JsonElement response) {
                JsonObject data = null;
                if(response != null && response.isJsonObject()) data = response.getAsJsonObject();

                // No HTTP response means a timeout, a connection failure, or a ParseError from an
                // unparsable success body. Each of these is rejected with the Undefined code and
                // Volley's message.
                if(error.networkResponse == null) {
                    def.reject(new DarkMatterError(DarkMatterErrorCode.Undefined.getCode(), error.getMessage(), data, null));
                } else {

                    String errorMsg = error.getMessage();
                    // Volley's message wins; the body's "message" is used only when that is null.
                    if(errorMsg == null && data != null && data.has("message")) errorMsg = data.get("message").getAsString();

                    int code = error.networkResponse.statusCode;
                    // A numeric "code" in the body replaces the HTTP status: a 400 reply with a
                    // code field rejects with that code, after it is mapped through
                    // DarkMatterErrorCode.
                    if(data != null && data.has("code")) {
                        code = DarkMatterErrorCode.getErrorForCode(data.get("code").getAsInt()).getCode();
                    }

                    if(DarkMatter.getInstance().isDebugBuild()) {
                        Log.v("NetworkManager", "Request Error on Request: " + request.getURL());
                    }
                    def.reject(new DarkMatterError(code, errorMsg, data, error.networkResponse.headers));
                }
            }
        });
        // A new policy per request, since it holds that request's timeout and retry count.
        reqObj.setRetryPolicy(new DarkMatterRetryPolicy(retries));
        requestQueue.add(reqObj);
        // Returned at once; the listeners settle it when Volley finishes.
        return def.promise();
    }
}
