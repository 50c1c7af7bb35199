/*
 * Gives access to a request's settable status, its response headers and the underlying Volley
 * Request.
 */
package cyrato.lib.oracle.interfaces;

import com.android.volley.Request;

import java.util.Map;

public interface RequestInterface {

    int getStatus();

    void setStatus(int status);

    Map<String, String> getResponseHeaders();

    Request getRequest();
}
