package cyrato.lib.oracle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import cyrato.Api;
import cyrato.Application;
import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.model.Error;
import cyrato.lib.oracle.interfaces.ApiAttributes;
import cyrato.lib.oracle.interfaces.RequestInterface;
import cyrato.lib.oracle.interfaces.ResultInterface;

import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One server call: built from an ApiAttributes method's annotations and arguments, sent through
 * the shared queue, and its reply handed to the ResultInterface. It listens for its own request.
 */
public class Rest implements Response.Listener<String>, Response.ErrorListener {

    /**
     * JVM system property that replaces Api.ROUTE, e.g. "http://127.0.0.1:8080/".
     */
    public static final String ROUTE_SETTING = "cyrato.route";
    static final String JSON_TYPE = "application/json; charset=utf-8";
    /**
     * Header carrying the stored token, sent to the app's own route only.
     */
    static final String TOKEN_HEADER = "token";

    private Context context;
    private ResultInterface result;
    private RequestInterface request;
    private boolean canceled;

    int method = Request.Method.GET;
    String url;
    Map<String, String> headers = new HashMap<>();
    String body;
    String contentType;

    public Rest(Context context) {
        this.context = context;
    }

    /**
     * Reads verb and URL from the method annotation and applies the arguments in parameter order.
     * Offline it reports onConnection and sends nothing.
     */
    public void connect(ResultInterface resultInterface, Annotation[] methodAnnotations, HashMap<Binder.BinderObject, Annotation[]> params) {
        this.result = resultInterface;
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof ApiAttributes.GET) {
                method = Request.Method.GET;
                url = ((ApiAttributes.GET) annotation).value();
            } else if (annotation instanceof ApiAttributes.POST) {
                method = Request.Method.POST;
                url = ((ApiAttributes.POST) annotation).value();
            } else if (annotation instanceof ApiAttributes.PUT) {
                method = Request.Method.PUT;
                url = ((ApiAttributes.PUT) annotation).value();
            } else if (annotation instanceof ApiAttributes.DELETE) {
                method = Request.Method.DELETE;
                url = ((ApiAttributes.DELETE) annotation).value();
            }
        }

        List<Binder.BinderObject> objects = new ArrayList<>(params.keySet());
        Collections.sort(objects, new Comparator<Binder.BinderObject>() {
            @Override
            public int compare(Binder.BinderObject a, Binder.BinderObject b) {
                return a.getPosition() - b.getPosition();
            }
        });

        HashMap<String, Object> multiPart = null;
        for (Binder.BinderObject object : objects) {
            Object value = object.getObject();
            for (Annotation annotation : params.get(object)) {
                if (annotation instanceof ApiAttributes.JSON) {
                    body = Application.GSON.toJson(value);
                    contentType = JSON_TYPE;
                } else if (annotation instanceof ApiAttributes.MULTIPART) {
                    multiPart = (HashMap<String, Object>) value;
                } else if (annotation instanceof ApiAttributes.QUERYMAP && value != null) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                        addQuery(String.valueOf(entry.getKey()), entry.getValue());
                } else if (annotation instanceof ApiAttributes.QUERY) {
                    addQuery(((ApiAttributes.QUERY) annotation).value(), value);
                } else if (annotation instanceof ApiAttributes.REPLACE) {
                    url = url.replaceFirst("\\{\\}", Matcher.quoteReplacement(Uri.encode(String.valueOf(value))));
                }
            }
        }

        // Only the app's own server gets the token, and the route setting points it elsewhere.
        if (url.startsWith(Api.ROUTE)) {
            String token = UserInstance.getToken(context);
            if (token != null) headers.put(TOKEN_HEADER, token);
            String route = System.getProperty(ROUTE_SETTING);
            if (route != null && !route.isEmpty()) url = route + url.substring(Api.ROUTE.length());
        }

        if (!isConnected(context)) {
            result.onConnection();
            return;
        }
        result.onBefore();
        request = multiPart != null ? new RequestFile(this, multiPart) : new RequestForm(this);
        Instance.getInstance(context).add(request.getRequest());
    }

    private void addQuery(String key, Object value) {
        url += (url.contains("?") ? "&" : "?") + Uri.encode(key) + "=" + Uri.encode(String.valueOf(value));
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * After this no callback fires, whether or not the request was sent.
     */
    public void cancel() {
        canceled = true;
        if (request != null) request.getRequest().cancel();
    }

    @Override
    public void onResponse(String response) {
        if (!canceled) deliver(response, false);
    }

    /**
     * No network response means no connection or a timeout. Otherwise its body is read like a
     * reply, but it never counts as a result.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (canceled) return;
        if (error == null || error.networkResponse == null) {
            result.onConnection();
            return;
        }
        byte[] data = error.networkResponse.data;
        deliver(data != null ? new String(data, StandardCharsets.UTF_8) : null, true);
    }

    private void deliver(String response, boolean failed) {
        Error error = null;
        try {
            error = Application.GSON.fromJson(response, Error.class);
        } catch (Throwable ignored) {
            // Not a JSON object: no error payload.
        }
        if (error != null && error.isLogout()) {
            BaseActivity.logout(context);
        } else if (error != null && (failed || error.isError())) {
            result.onError(error.getMessage());
        } else if (failed) {
            result.onError(null);
        } else {
            result.onResult(response);
        }
    }
}
