// Stand-in in stubs/ for VolleyPlus's com.android.volley.request.StringRequest (VolleyPlus is served by no reachable registry).
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A request whose reply body is handed to the listener as a String.
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Decodes the body with the charset the Content-Type names, UTF-8 when it names none.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Charset charset = StandardCharsets.UTF_8;
        String type = response.headers == null ? null : response.headers.get("Content-Type");
        if (type != null)
            for (String param : type.split(";"))
                if (param.trim().toLowerCase().startsWith("charset="))
                    try {
                        charset = Charset.forName(param.trim().substring(8).replace("\"", ""));
                    } catch (IllegalArgumentException unknown) {
                        // keep UTF-8
                    }
        return Response.success(new String(response.data, charset));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) listener.onResponse(response);
    }
}
