// Stand-in for the VolleyPlus library (com.android.volley): the server did not answer in time.
package com.android.volley.error;

public class TimeoutError extends VolleyError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
