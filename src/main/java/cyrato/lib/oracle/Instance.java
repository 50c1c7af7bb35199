/*
 * Keeps one Volley RequestQueue for the whole process behind a lazily created singleton, and
 * callers send requests through getInstance(context).add.
 */
package cyrato.lib.oracle;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class Instance {

    private static Instance instance;
    private Context context;
    private RequestQueue queue;

    /**
     * Get Instance
     *
     * @param context - Application Context
     * @return Volley Instance
     */
    public static synchronized Instance getInstance(Context context) {
        // Only the first caller's context is stored. Later calls get the same instance whatever
        // context they pass.
        if (instance == null) {
            instance = new Instance(context);
        }
        return instance;
    }

    private Instance(Context context) {
        this.context = context;
        queue = getRequestQueue();
    }

    private RequestQueue getRequestQueue() {
        try {
            // The queue is created at most once. If creating it throws, queue stays null and
            // creation is tried again on the next add.
            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext(), addCertificate());
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
        return queue;

    }

    /**
     * Add Request to Queue
     *
     * @param req Request Object
     */
    public void add(Request req) {
        try {
            // If the queue is still null, the exception is caught and the request is dropped with
            // only a log entry.
            getRequestQueue().add(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private HurlStack addCertificate() {
        return null;
    }
}
