// Stand-in for the VolleyPlus library (com.android.volley): no connection to the server could be made.
package com.android.volley.error;

public class NoConnectionError extends NetworkError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
