// Stand-in in stubs/ for VolleyPlus's com.android.volley.DefaultRetryPolicy (VolleyPlus is served by no reachable registry).
package com.android.volley;

/**
 * Timeout of the first try, how many more tries a timed-out request gets, and how much each try's
 * timeout grows (timeout += timeout * backoffMultiplier).
 */
public class DefaultRetryPolicy {

    final int initialTimeoutMs;
    final int maxNumRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
