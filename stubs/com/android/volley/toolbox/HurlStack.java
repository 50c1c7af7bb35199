// Stand-in in stubs/ for VolleyPlus's com.android.volley.toolbox.HurlStack (VolleyPlus is served by no reachable registry).
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Performs one request over HttpURLConnection.
 */
public class HurlStack {

    /**
     * Only method indices 0 to 3 map to a verb here, unlike Volley, whose HurlStack also sends
     * HEAD, OPTIONS, TRACE and PATCH.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    public NetworkResponse performRequest(Request<?> request, int timeoutMs) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setRequestMethod(METHODS[request.getMethod()]);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            request.writeBody(connection);

            int status = connection.getResponseCode();
            if (status == -1) throw new IOException("Not a valid HTTP reply");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
                if (header.getKey() != null && !header.getValue().isEmpty())
                    headers.put(header.getKey(), header.getValue().get(0));
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new NetworkResponse(status, read(in), headers);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) return out.toByteArray();
        try (InputStream stream = in) {
            byte[] buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) != -1; ) out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
