// Stand-in in stubs/ for VolleyPlus's com.android.volley.toolbox.Volley (VolleyPlus is served by no reachable registry).
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    /**
     * @param stack the HTTP stack, or null for a plain HurlStack
     * @return a queue ready to take requests (this stand-in keeps no disk cache)
     */
    public static RequestQueue newRequestQueue(Context context, HurlStack stack) {
        return new RequestQueue(stack != null ? stack : new HurlStack());
    }
}
