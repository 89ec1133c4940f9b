// Stand-in for the VolleyPlus library (com.android.volley): the error that getHeaders/getBody may throw.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }
}
