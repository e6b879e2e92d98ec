/*
 * Implements Volley's retry policy from a list of per-attempt delays in seconds. A status code
 * that DarkMatterError rejects for retry is rethrown at once. Otherwise each retry uses the next
 * delay to lengthen the timeout and advances the counter that indexes the list.
 */
package com.ralvidor.darkmatter.networking;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.ralvidor.darkmatter.DarkMatterError;

import java.util.List;

public class DarkMatterRetryPolicy implements RetryPolicy {

    private int _currentTimeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
    private int _currentRetryCount;
    private List<Float> _retries;

    public DarkMatterRetryPolicy(List<Float> retries) {
        _retries = retries;
    }

    @Override
    public int getCurrentTimeout() {
        return _currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return _currentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        if(error != null && error.networkResponse != null) {
            int statusCode = error.networkResponse.statusCode;
            if(!DarkMatterError.shouldRetry(statusCode)) throw error;
        }
        // Gives up once every configured delay has been used, so the list length caps the
        // retry count, also for timeouts, which have no response.
        if(_currentRetryCount >= _retries.size()) throw error;
        // Seconds become milliseconds added to the base timeout; for example, a 1.0 entry gives
        // 1000 + DEFAULT_TIMEOUT_MS for the next attempt.
        _currentTimeoutMs = (int) (_retries.get(_currentRetryCount) * 1000) + DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        _currentRetryCount++;
    }
}
