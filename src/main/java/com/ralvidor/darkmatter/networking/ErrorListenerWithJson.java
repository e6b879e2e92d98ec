/*
 * Error callback given the Volley error and parsed body, possibly null.
 */
package com.ralvidor.darkmatter.networking;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;

public interface ErrorListenerWithJson {
    void onErrorResponse(VolleyError error, JsonElement response);
}
