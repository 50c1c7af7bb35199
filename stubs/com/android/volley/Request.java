// Stand-in in stubs/ for VolleyPlus's com.android.volley.Request (VolleyPlus is served by no reachable registry).
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP call. The RequestQueue sends it on a worker thread and hands the parsed reply or the
 * error back on the main looper, unless it was cancelled first.
 */
public abstract class Request<T> {

    /**
     * HTTP verbs, in the order HurlStack names them.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private volatile boolean canceled;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /**
     * This stand-in keeps no response cache, so every request goes to the network.
     */
    public Request<?> setShouldCache(boolean shouldCache) {
        return this;
    }

    /**
     * After this, neither listener is called for this request.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /**
     * @return the request body, or null to send none
     */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Writes getBody() with getBodyContentType() to the connection; nothing when there is no body.
     */
    public void writeBody(HttpURLConnection connection) throws IOException, AuthFailureError {
        byte[] body = getBody();
        if (body == null) return;
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", getBodyContentType());
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
    }

    /**
     * Runs on the worker thread for a 2xx reply.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Runs on the worker thread before an error is delivered; may return a more specific error.
     */
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    /**
     * Runs on the main looper with the parsed reply.
     */
    protected abstract void deliverResponse(T response);

    /**
     * Runs on the main looper with the error.
     */
    public void deliverError(VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(error);
    }
}
