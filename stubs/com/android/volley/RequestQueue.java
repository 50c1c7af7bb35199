// Stand-in in stubs/ for VolleyPlus's com.android.volley.RequestQueue (VolleyPlus is served by no reachable registry).
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on four daemon worker threads and delivers results on the main looper. A
 * cancelled request gets no callback.
 */
public class RequestQueue {

    private final HurlStack stack;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });

    public RequestQueue(HurlStack stack) {
        this.stack = stack;
    }

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(() -> perform(request));
        return request;
    }

    private <T> void perform(final Request<T> request) {
        if (request.isCanceled()) return;
        Response<T> response;
        try {
            NetworkResponse networkResponse = send(request);
            // Anything outside 2xx is an error that carries the reply.
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299)
                response = Response.error(request.parseNetworkError(new VolleyError(networkResponse)));
            else
                response = request.parseNetworkResponse(networkResponse);
        } catch (VolleyError error) {
            response = Response.error(request.parseNetworkError(error));
        } catch (IOException error) {
            // No reply at all (no connection, timeout): the error has no networkResponse.
            response = Response.error(request.parseNetworkError(new VolleyError(error)));
        }
        final Response<T> result = response;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.isCanceled()) return;
            if (result.isSuccess()) request.deliverResponse(result.result);
            else request.deliverError(result.error);
        });
    }

    /**
     * Tries once plus the policy's retries, the latter only after a timeout.
     */
    private NetworkResponse send(Request<?> request) throws IOException, VolleyError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        int timeout = policy.initialTimeoutMs;
        for (int attempt = 0; ; attempt++) {
            try {
                return stack.performRequest(request, timeout);
            } catch (SocketTimeoutException timedOut) {
                if (attempt >= policy.maxNumRetries || request.isCanceled()) throw timedOut;
                timeout += (int) (timeout * policy.backoffMultiplier);
            }
        }
    }
}
