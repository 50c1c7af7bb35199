/*
 * Sends a Rest's call as a multipart Volley request, using its method, URL and headers. The Rest
 * is both listener and error listener. The response status and headers are recorded during parsing
 * so the RequestInterface getters can report them.
 */
package cyrato.lib.oracle;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.request.SimpleMultiPartRequest;

import cyrato.lib.oracle.interfaces.RequestInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class RequestFile extends SimpleMultiPartRequest implements RequestInterface {

    private Rest rest;
    private int status;
    private Map<String, String> headers;

    RequestFile(Rest rest, HashMap<String, Object> multiPart) {
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;

        // File values become file parts by absolute path. Any other value is sent as
        // String.valueOf, so null goes out as "null".
        for (String key : multiPart.keySet()) {
            Object value = multiPart.get(key);
            if (value instanceof File)
                addFile(key, ((File) value).getAbsolutePath());
            else
                addStringParam(key, String.valueOf(value));
        }
        // Caching is turned off so every upload reaches the server.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        return rest.headers;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Volley parses on its network thread before delivery, so status and headers are set by
        // the time the listener runs. An error leaves status at 0 unless setStatus is called.
        this.status = response.statusCode;
        this.headers = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return headers;
    }

    @Override
    public Request getRequest() {
        return this;
    }
}
