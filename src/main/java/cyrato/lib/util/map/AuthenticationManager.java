/*
 * Keeps one access token for the app in a single shared instance. getAccessToken hands the cached
 * token to the listener at once while it is set, not expired and not empty; otherwise it requests
 * a new one through the oracle API. A successful reply is stored, and the instance, as a Runnable,
 * is posted to run after the token's lifetime and mark it expired, so the next request fetches
 * again.
 */
package cyrato.lib.util.map;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import cyrato.Application;
import cyrato.lib.BaseActivity;
import cyrato.lib.model.cedar.AccessToken;
import cyrato.lib.oracle.interfaces.ApiAttributes;
import cyrato.lib.oracle.interfaces.ResultInterface;

import java.util.HashMap;

class AuthenticationManager implements Runnable {

    public static final Gson GSON = Application.GSON;

    private static final AuthenticationManager instance = new AuthenticationManager();

    private AccessToken accessToken;

    /**
     * new Handler() binds to the Looper of the thread that first initializes this class, and
     * expiry callbacks run there.
     */
    private Handler handler = new Handler();

    private AuthenticationManager() {

    }

    private static AuthenticationManager getInstance() {
        return instance;
    }

    static void getAccessToken(final AuthenticationManager.AccessTokenListener completionHandler, final Context context) {
        if (getInstance().accessToken != null && !getInstance().accessToken.isExpired() && !TextUtils.isEmpty(getInstance().accessToken.getAccess_token())) {
            completionHandler.onSuccess(getInstance().accessToken.getAccess_token());
        } else {
            getInstance().fetchAccessTokenFromServer(completionHandler, context);
        }
    }

    private void fetchAccessTokenFromServer(final AuthenticationManager.AccessTokenListener completionHandler, final Context context) {

        // Cancels any pending expiry so an older timer cannot mark the new token expired early.
        handler.removeCallbacks(this);

        HashMap<String, String> args = new HashMap<>();
        args.put("client_id", "CLIENT_ID");
        args.put("client_secret", "CLIENT_SECRET");
        ResultInterface resultCallback = new ResultInterface() {

            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String json) {
                // Gson returns null for null or empty input, which is reported as a failure with
                // no message.
                AccessToken result = GSON.fromJson(json, AccessToken.class);
                if (result != null) {
                    AuthenticationManager.getInstance().accessToken = result;
                    // expires_in is in seconds and postDelayed takes milliseconds.
                    handler.postDelayed(AuthenticationManager.this, result.getExpires_in() * 1000);
                    completionHandler.onSuccess(result.getAccess_token());
                } else {
                    completionHandler.onFailure(null);
                }
            }

            @Override
            public void onError(String message) {
                completionHandler.onFailure(message);
            }

            @Override
            public void onConnection() {
                completionHandler.onFailure(null);
            }

            @Override
            public void onRetry() {
                // A retry starts the whole request again with the same listener.
                AuthenticationManager.this.fetchAccessTokenFromServer(completionHandler, context);
            }
        };
        BaseActivity.oracle(context, ApiAttributes.class).getAccessToken(resultCallback, args);
    }

    @Override
    public void run() {
        // Only flags the token; the next getAccessToken call sees isExpired and fetches again.
        if (accessToken != null) {
            accessToken.setExpired(true);
        }
    }

    interface AccessTokenListener {

        void onSuccess(String accessToken);

        void onFailure(String message);
    }
}
