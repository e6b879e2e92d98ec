/*
 * Adapts an IRequest to a Volley request that sends the body as JSON text and parses replies into
 * Gson trees. parseNetworkResponse stores the raw response and turns parse failures into a
 * ParseError. deliverResponse then wraps the parsed tree and the stored headers into a Response
 * for the success listener. deliverError overwrites the stored response with the error's own. It
 * hands the error listener that body, parsed the same way, or null when it cannot be parsed.
 */
package com.ralvidor.darkmatter.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralvidor.darkmatter.DarkMatter;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class JsonElementRequest extends JsonRequest<JsonElement> {

    private IRequest _request;
    private com.android.volley.Response.Listener<Response> _listener;
    private ErrorListenerWithJson _errorListener;
    private NetworkResponse _networkResponse;

    public JsonElementRequest(IRequest request, JsonElement jsonRequest, com.android.volley.Response.Listener<Response> listener, ErrorListenerWithJson errorListener) {
        super(request.getType(), request.getURL().toString(), DarkMatter.gson().toJson(jsonRequest), null, null);
        _listener = listener;
        _errorListener = errorListener;
        _request = request;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The request's own header map is modified and returned. The key test is case-sensitive,
        // so only a lowercase content-type entry suppresses the default.
        Map<String, String> headers = _request.getHeaders();
        if(!headers.containsKey("content-type"))
            headers.put("content-type", "application/json");
        return headers;
    }

    @Override
    protected com.android.volley.Response<JsonElement> parseNetworkResponse(final NetworkResponse networkResponse) {
        // Kept so deliverResponse can attach these headers to the Response.
        _networkResponse = networkResponse;
        com.android.volley.Response<JsonElement> response;
        try {
            JsonElement rsp = getJsonElementFromResponse(_networkResponse);
            response = com.android.volley.Response.success(rsp, HttpHeaderParser.parseCacheHeaders(_networkResponse));
        }  catch (Exception e) {
            // Any failure, such as invalid JSON, becomes a ParseError, which Volley passes to
            // deliverError.
            response = com.android.volley.Response.error(new ParseError(e));
        }
        return response;
    }

    @Override
    protected void deliverResponse(JsonElement response) {
        // A success body that is not a JSON object (an array, a primitive or none) counts as no
        // data.
        _listener.onResponse(new com.ralvidor.darkmatter.networking.Response(true, null, null, _networkResponse.headers, response.isJsonObject() ? response.getAsJsonObject() : null));
    }

    @Override
    public void deliverError(VolleyError error) {
        // With no HTTP response, as on a timeout or a ParseError, networkResponse is null, so
        // parsing throws and the listener gets null.
        _networkResponse = error.networkResponse;
        if(_errorListener != null) {
            try {
                JsonElement rsp = getJsonElementFromResponse(_networkResponse);
                _errorListener.onErrorResponse(error, rsp );
            } catch (Exception e) {
                _errorListener.onErrorResponse(error, null);
            }
        }
    }

    /**
     * Decodes the body with the charset from Content-Type, falling back to JsonRequest's protocol
     * charset, then parses it.
     */
    private static JsonElement getJsonElementFromResponse(NetworkResponse networkResponse) throws UnsupportedEncodingException {
        try {
            String jsonString = new String(networkResponse.data,
                HttpHeaderParser.parseCharset(networkResponse.headers, PROTOCOL_CHARSET));
            return new JsonParser().parse(jsonString);
        } catch (UnsupportedEncodingException | JsonParseException e) {
            throw e;
        }
    }
}
