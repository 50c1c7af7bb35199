/*
 * Sends a Rest's call as a Volley string request, using the body, content type, headers, method
 * and URL the Rest holds. Timeout and retry count come from ApiAttributes. The status code is
 * recorded from successful responses and from error responses too, so RequestInterface can report
 * it either way.
 */
package cyrato.lib.oracle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;

import cyrato.lib.oracle.interfaces.ApiAttributes;
import cyrato.lib.oracle.interfaces.RequestInterface;

import java.util.Map;

class RequestForm extends StringRequest implements RequestInterface {

    private Rest rest;
    private int status;
    private Map<String, String> headers;

    RequestForm(Rest rest) {
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;
        // A backoff multiplier of 0 keeps the timeout the same on every retry.
        setRetryPolicy(new DefaultRetryPolicy(ApiAttributes.TIMEOUT, ApiAttributes.RETRIES, 0));
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return rest.headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        this.status = response.statusCode;
        this.headers = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The status is taken from an error response only if it is not set yet and the code is
        // non-zero. Of this check and the same one in parseNetworkError, whichever sees the code
        // first sets it.
        if (status <= 0 && error != null && error.networkResponse != null && error.networkResponse.statusCode != 0)
            status = error.networkResponse.statusCode;
        super.deliverError(error);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (status <= 0 && volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode != 0)
            status = volleyError.networkResponse.statusCode;
        return super.parseNetworkError(volleyError);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // String.getBytes uses the platform charset, which is UTF-8 on Android. A null body means
        // no body is sent.
        if (rest.body != null)
            return rest.body.getBytes();
        return null;
    }

    @Override
    public String getBodyContentType() {
        return rest.contentType;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return headers;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public Request getRequest() {
        return this;
    }
}
