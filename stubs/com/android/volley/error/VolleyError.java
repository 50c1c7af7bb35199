// Stand-in in stubs/ for VolleyPlus's com.android.volley.error.VolleyError (VolleyPlus is served by no reachable registry).
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/**
 * A failed request. networkResponse is the server's reply, or null when none came (no connection,
 * timeout).
 */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse networkResponse) {
        this.networkResponse = networkResponse;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
