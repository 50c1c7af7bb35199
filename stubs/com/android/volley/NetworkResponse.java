// Stand-in in stubs/ for VolleyPlus's com.android.volley.NetworkResponse (VolleyPlus is served by no reachable registry).
package com.android.volley;

import java.util.Map;

/**
 * Raw HTTP reply: status code, body bytes and headers (first value of each, names case-insensitive).
 */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
