// Stand-in for the VolleyPlus library (com.android.volley): a transport failure while talking to the server.
package com.android.volley.error;

public class NetworkError extends VolleyError {

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
