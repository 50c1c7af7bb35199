// Stand-in in stubs/ for VolleyPlus's com.android.volley.error.AuthFailureError (VolleyPlus is served by no reachable registry).
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * Thrown by getHeaders()/getBody() when a request cannot be authorised; delivered as its error.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
        super((NetworkResponse) null);
    }
}
