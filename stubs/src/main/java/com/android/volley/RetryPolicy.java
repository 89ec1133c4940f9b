// Stand-in for the VolleyPlus library (com.android.volley): the timeout and retry rules of a request.
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Prepares the next attempt; throws the error when no retry is left. */
    void retry(VolleyError error) throws VolleyError;
}
