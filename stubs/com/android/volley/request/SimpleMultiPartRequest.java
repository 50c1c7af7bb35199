// Stand-in in stubs/ for VolleyPlus's com.android.volley.request.SimpleMultiPartRequest (VolleyPlus is served by no reachable registry).
package com.android.volley.request;

import com.android.volley.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data request of string fields and files; files are streamed from their paths.
 */
public class SimpleMultiPartRequest extends StringRequest {

    private final String boundary = "volley-" + UUID.randomUUID();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addStringParam(String name, String value) {
        params.put(name, value);
    }

    public void addFile(String name, String path) {
        files.put(name, path);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public void writeBody(HttpURLConnection connection) throws IOException {
        // Parts are byte[] or File, so the length is known before any file is read.
        List<Object> parts = new ArrayList<>();
        for (Map.Entry<String, String> param : params.entrySet())
            parts.add(bytes(head(param.getKey(), null, "text/plain; charset=UTF-8") + param.getValue() + "\r\n"));
        for (Map.Entry<String, String> entry : files.entrySet()) {
            File file = new File(entry.getValue());
            String type = URLConnection.guessContentTypeFromName(file.getName());
            parts.add(bytes(head(entry.getKey(), file.getName(), type != null ? type : "application/octet-stream")));
            parts.add(file);
            parts.add(bytes("\r\n"));
        }
        parts.add(bytes("--" + boundary + "--\r\n"));
        long length = 0;
        for (Object part : parts) length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;

        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", getBodyContentType());
        connection.setFixedLengthStreamingMode(length);
        try (OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (Object part : parts) {
                if (part instanceof byte[]) {
                    out.write((byte[]) part);
                    continue;
                }
                try (InputStream in = new FileInputStream((File) part)) {
                    for (int count; (count = in.read(buffer)) != -1; ) out.write(buffer, 0, count);
                }
            }
        }
    }

    private String head(String name, String fileName, String type) {
        return "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName != null ? "; filename=\"" + fileName + "\"" : "")
                + "\r\nContent-Type: " + type + "\r\n\r\n";
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
